/*
 * Downloads an image over HTTP into a byte array and decodes it into a bitmap, either scaled to a
 * target size or cropped to a square. Both decoding methods fetch through requestImageBytes and
 * return null when the download or the decode fails.
 */
package jp.co.alvelor.jugem.api.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	/**
	 * Decodes with the given inSampleSize, then scales so the shorter side matches its target: a
	 * 200x400 bitmap with width 100 gives scale 0.5 and 100x200, while a 400x200 bitmap with
	 * height 100 gives 200x100.
	 */
	public static Bitmap requestImage(String uriStr, float width, float height, int sampleSize) {
		Bitmap ret = null;

		byte[] data = requestImageBytes(uriStr);
		if (data != null) {
			BitmapFactory.Options factory = new BitmapFactory.Options();
			factory.inSampleSize = sampleSize;
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, factory);

			if (bmp == null) {
				ret = null;
			} else {
				int bmpWidth = bmp.getWidth();
				int bmpHeight = bmp.getHeight();
				float scale = 1.0f;
				if (bmpWidth <= bmpHeight) {
					scale = (width / bmpWidth);
				} else {
					scale = (height / bmpHeight);
				}

				float scaledWidth = scale * bmpWidth;
				float scaledHeight = scale * bmpHeight;
				ret = Bitmap.createScaledBitmap(bmp, (int)scaledWidth, (int)scaledHeight, true);
			}
		}

		return ret;
	}

	public static Bitmap requestListImage(String uriStr) {
		Bitmap ret = null;

		byte[] data = requestImageBytes(uriStr);
		if (data != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

			if (bmp == null) {
				ret = null;
			} else {
				// Crops a square from the top-left using the shorter side for both sides.
				int side = Math.min(bmp.getWidth(), bmp.getHeight());
				ret = Bitmap.createBitmap(bmp, 0, 0, side, side);
			}
		}

		return ret;
	}

	/**
	 * Reads the response body in 1024-byte chunks until end of stream. Any IOException, including
	 * one from opening or connecting, yields null, and the stream is closed whenever it was
	 * opened.
	 */
	public static byte[] requestImageBytes(String uriStr) {
		byte[] ret = null;

		InputStream in = null;
		try {
			URL url = new URL(uriStr);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setDoInput(true);
			con.connect();
			in = con.getInputStream();

			byte[] tmp = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			while ((len = in.read(tmp, 0, tmp.length)) != -1) {
				baos.write(tmp, 0, len);
			}
			ret = baos.toByteArray();
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return ret;
	}

}
