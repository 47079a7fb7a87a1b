/*
 * Holds one album list entry: an id, caption text and image URL, plus optional raw image bytes.
 * The string fields start as empty strings, so their getters return "" until set.
 */
package com.alriRo.items;

/**
 * 图片列表条目
 */
public class AlbumImage {
	private String imageId="";
	private String imageTxt="";
	private String imageUrl="";
	/**
	 * Stays null unless set. DBManager.getAlbumImages fills it from a joined image row, and leaves
	 * it null when no cached cover exists.
	 */
	private byte[] imageData;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageTxt() {
		return imageTxt;
	}

	public void setImageTxt(String imageTxt) {
		this.imageTxt = imageTxt;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}
}
