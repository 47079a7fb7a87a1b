/*
 * One entry of a channel's news list or headline list. SaxManager sets newsChannel to the
 * requested channel id instead of a value from the feed, and DBManager groups stored rows by that
 * channel.
 */
package com.alriRo.items;

/**
 * 新闻列表条目
 */
public class WebNewsList {
	private String newsId="";
	/**
	 * DBManager.saveNews takes the channel of the first entry to decide which stored rows to
	 * replace. Every entry in a saved list should therefore carry the same value.
	 */
	private String newsChannel="";
	private String newsTitle="";
	private String newsDescription="";
	private String newsPic="";
	private String newsUrl="";
	private String newsPubDate="";

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsChannel() {
		return newsChannel;
	}

	public void setNewsChannel(String newsChannel) {
		this.newsChannel = newsChannel;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsDescription() {
		return newsDescription;
	}

	public void setNewsDescription(String newsDescription) {
		this.newsDescription = newsDescription;
	}

	public String getNewsPic() {
		return newsPic;
	}

	public void setNewsPic(String newsPic) {
		this.newsPic = newsPic;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getNewsPubDate() {
		return newsPubDate;
	}

	public void setNewsPubDate(String newsPubDate) {
		this.newsPubDate = newsPubDate;
	}
}
