/*
 * Pairs a thumbnail URL with a full image URL for one picture in a gallery. Both default to empty
 * strings.
 */
package com.alriRo.items;

/**
 * 图集中的一张图片
 */
public class GalleryImages {
	private String thumbUrl="";
	private String imageUrl="";

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
