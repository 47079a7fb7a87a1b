/*
 * Holds one newspaper article as parsed from a page's article list: id, title, date, source,
 * author, body text and picture URL. Every field is a string that defaults to empty, and
 * SaxManager stores "" for any node the item lacks.
 */
package com.alriRo.items;

/**
 * 报纸文章
 */
public class PeopleDailyNewsDetail {
	private String id="";
	private String title="";
	private String date="";
	private String source="";
	private String author="";
	private String content="";
	private String imageUrl="";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
