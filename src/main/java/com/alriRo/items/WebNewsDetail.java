/*
 * Holds the full text of one news article together with its channel, title, date, source and
 * picture. SaxManager fills it from the first parsed item, and DBManager caches it keyed by
 * detailId.
 */
package com.alriRo.items;

/**
 * 新闻详细
 */
public class WebNewsDetail {
	private String detailId="";
	/**
	 * The channel is saved with the detail row so that DBManager.clearWeb can delete that
	 * channel's details that are not in the kept list.
	 */
	private String detailChannel="";
	private String detailTitle="";
	private String detailDate="";
	private String detailSource="";
	private String detailContent="";
	/**
	 * Filled from the picture node, or "" when the item has none.
	 */
	private String detailPic="";

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getDetailChannel() {
		return detailChannel;
	}

	public void setDetailChannel(String detailChannel) {
		this.detailChannel = detailChannel;
	}

	public String getDetailTitle() {
		return detailTitle;
	}

	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	public String getDetailDate() {
		return detailDate;
	}

	public void setDetailDate(String detailDate) {
		this.detailDate = detailDate;
	}

	public String getDetailSource() {
		return detailSource;
	}

	public void setDetailSource(String detailSource) {
		this.detailSource = detailSource;
	}

	public String getDetailContent() {
		return detailContent;
	}

	public void setDetailContent(String detailContent) {
		this.detailContent = detailContent;
	}

	public String getDetailPic() {
		return detailPic;
	}

	public void setDetailPic(String detailPic) {
		this.detailPic = detailPic;
	}
}
