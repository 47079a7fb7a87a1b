/*
 * Describes one news channel: id, display name, an en value, a picture and a URL. All fields
 * default to empty strings.
 */
package com.alriRo.items;

/**
 * 栏目
 */
public class WebChannelList {
	private String channelId="";
	private String channelName="";
	private String channelEn="";
	/**
	 * DBManager neither stores nor reads channelPic or channelUrl, so channels loaded from the
	 * database leave both empty.
	 */
	private String channelPic="";
	private String channelUrl="";

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelEn() {
		return channelEn;
	}

	public void setChannelEn(String channelEn) {
		this.channelEn = channelEn;
	}

	public String getChannelPic() {
		return channelPic;
	}

	public void setChannelPic(String channelPic) {
		this.channelPic = channelPic;
	}

	public String getChannelUrl() {
		return channelUrl;
	}

	public void setChannelUrl(String channelUrl) {
		this.channelUrl = channelUrl;
	}
}
