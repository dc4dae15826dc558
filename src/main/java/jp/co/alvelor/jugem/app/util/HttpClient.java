package jp.co.alvelor.jugem.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.alvelor.jugem.api.util.ImageUtil;

public class HttpClient {

  /**
   * Downloads and decodes an image; null when it cannot be fetched or decoded.
   */
  public static Bitmap getImage(String url) {
    byte[] data = ImageUtil.requestImageBytes(url);
    // Null data is passed on as null, and decodeByteArray also returns null for bytes it cannot
    // decode.
    return (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
  }
}
