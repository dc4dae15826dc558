package jp.co.alvelor.jugem.app.bean;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * One video search result: thumbnail, title and watch URL. A Movie with no URL is the "more" row. Android Bitmap does not
 * implement Serializable, so serializing an instance with image set fails.
 */
public class Movie implements Serializable {

	private static final long serialVersionUID = 4869595492234227641L;

	/**
	 * Stays null when the thumbnail fails to load, and the adapter then shows a placeholder.
	 */
	private Bitmap image = null;
	private String title = null;
	/**
	 * Null marks the "more" row, and MovieAdapter picks the row type on this alone.
	 */
	private String url   = null;

	public void setImage(Bitmap image) {
		this.image = image;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	
}
