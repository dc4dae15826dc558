/*
 * Serializable record of one image's file name, URL, byte size, pixel width and height and MIME
 * type; each setter stores its value as given and each getter returns it unchanged.
 */
package jp.co.alvelor.jugem.api.bean;

import java.io.Serializable;

/**
 * An uploaded image as the service describes it: file name, URL, size in bytes, width, height and MIME type.
 */
public class ImageInformation implements Serializable {

	private static final long serialVersionUID = 6238260210558049944L;

	private String fileName = null;
	private String url      = null;
	/**
	 * An int, so the byte count tops out near 2 GB; it stays 0 until set.
	 */
	private int    size     = 0;
	private int    width    = 0;
	private int    height   = 0;
	/**
	 * Stays null until set, like every String field here.
	 */
	private String mimeType = null;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getSize() {
		return size;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth() {
		return width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getHeight() {
		return height;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public String getMimeType() {
		return mimeType;
	}
	
}
