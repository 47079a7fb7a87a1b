/*
 * Plain holder for one blog message. It is built either from parsed server items or from rows read
 * back from the local blog table. Every field starts as an empty string rather than null.
 */
package com.alriRo.items;

/**
 * 微访谈消息
 */
public class BlogArticle {
	private String id="";
	private String nickName="";
	private String contentText="";
	/**
	 * A string reference to the message image, not image bytes.
	 */
	private String msgImage="";
	private String showTime="";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getMsgImage() {
		return msgImage;
	}

	public void setMsgImage(String msgImage) {
		this.msgImage = msgImage;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
}
