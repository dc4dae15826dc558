/*
 * Serializable holder for one image: an in-memory Bitmap plus low, thumb and standard URL strings.
 * All four fields start null and are set and read through plain accessors, with no checks.
 */
package jp.co.alvelor.jugem.api.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class InstagramData  implements Serializable {

	private static final long serialVersionUID = 7477847970463082467L;
	
	/**
	 * Null until setImage is called; the URL fields can be filled without a decoded image.
	 */
	private Bitmap image         = null;
	private String lowUrl        = null;
	private String thumbUrl      = null;
	private String standardUrl   = null;
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setLowUrl(String lowUrl) {
		this.lowUrl = lowUrl;
	}
	public String getLowUrl() {
		return lowUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setStandardUrl(String standardUrl) {
		this.standardUrl = standardUrl;
	}
	public String getStandardUrl() {
		return standardUrl;
	}
	
}
