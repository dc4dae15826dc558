/*
 * Keeps one bitmap cache for the whole process in a static HashMap keyed by string, with no
 * removal or size limit.
 */
package jp.co.alvelor.jugem.app.util;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCache {
  private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

  public static Bitmap getCacheImage(String key){
    // Gives null both for a missing key and for a key stored with a null bitmap.
    if(cache.containsKey(key)){
      return cache.get(key);
    }
    return null;
  }
  public static void putCacheImage(String key, Bitmap image){
    cache.put(key, image);
  }
}
