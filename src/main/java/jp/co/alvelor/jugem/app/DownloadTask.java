/*
 * Loads the image for a URL on a background thread and shows it as a square thumbnail in the given
 * ImageView. doInBackground checks ImageCache first and fetches through HttpClient only on a miss,
 * storing the result in the cache. The activity's progress dialog is shown in onPreExecute and
 * closed in onPostExecute.
 */
package jp.co.alvelor.jugem.app;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import jp.co.alvelor.jugem.app.util.HttpClient;
import jp.co.alvelor.jugem.app.util.ImageCache;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

/**
 * AsyncTask for download.
 *
 */
class DownloadTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView = null;
	
	private InstagramSelectImageActivity activity = null;
	
	private int thumbSize = 0;

	/**
	 * Constructor.
	 */
	public DownloadTask(InstagramSelectImageActivity activity, ImageView imageView, int thumbSize) {
		this.activity = activity;
		this.imageView = imageView;
		this.thumbSize = thumbSize;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		JUGEMUtil.showProgressDialog(R.string.message_please_wait, true, activity);
	}

	@Override
	protected Bitmap doInBackground(String... param) {
		// param[0] is the key for both the cache lookup and the download.
		Bitmap image = ImageCache.getCacheImage(param[0]);
		if(image == null) {
			image = HttpClient.getImage(param[0]);
			ImageCache.putCacheImage(param[0], image);
		}
		return image;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A failed download returns null and leaves the view as it is; the dialog is closed either
		// way.
		if (result != null) {
			// Scaled to thumbSize in both directions with filtering, so the aspect ratio is not
			// preserved.
			imageView.setImageBitmap(
					Bitmap.createScaledBitmap(result, 
											  thumbSize, 
											  thumbSize, 
											  true)
			);
		}
		JUGEMUtil.closeProgressDialog(activity);
	}
}
