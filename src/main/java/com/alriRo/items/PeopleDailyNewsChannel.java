/*
 * Describes one newspaper page as parsed from the page list: date, page number, page name, article
 * count and picture URL. All are kept as strings and default to empty.
 */
package com.alriRo.items;

/**
 * 报纸版面
 */
public class PeopleDailyNewsChannel {
	private String date="";
	private String pageNum="";
	private String pageName="";
	/**
	 * The count stays a string, so a caller must parse it before doing arithmetic. An absent value
	 * arrives as "" rather than "0".
	 */
	private String articleNum="";
	private String imageUrl="";

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getArticleNum() {
		return articleNum;
	}

	public void setArticleNum(String articleNum) {
		this.articleNum = articleNum;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
