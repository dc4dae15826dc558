/*
 * Searches YouTube for videos matching a word and builds a list of Movie objects with a thumbnail
 * bitmap, a title and a watch URL. run encodes the search word, requests one page of results from
 * startIndex, and reads data.items only on a 200 status. For each item it loads the thumbnail from
 * ImageCache or downloads it and caches it. The list, possibly empty, goes to the caller's Handler
 * under "youtube_video_list", so the receiver must read an empty list as a failure or as no
 * results.
 */
package jp.co.alvelor.jugem.app.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.alvelor.jugem.app.bean.Movie;
import jp.co.alvelor.jugem.app.util.HttpClient;
import jp.co.alvelor.jugem.app.util.ImageCache;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeMovieRequestThread extends Thread{
    
    private String searchWord = null;
    /**
     * The offset of the first result wanted, passed through unchanged; see the page note on the
     * URL constant.
     */
    private int startIndex = 0;
    private Handler handler = null;
    /**
     * Held but not read by run.
     */
    private Context context = null;
    
    /**
     * The request asks for at most 20 results from startIndex, so pages begin at 1, 21, 41 and so
     * on.
     */
    public static final String YOUTUBE_REQUEST_URL = "http://gdata.youtube.com/feeds/api/videos?v=2&alt=jsonc&max-results=20";
    
    public YoutubeMovieRequestThread(String searchWord, int startIndex, Handler handler,Context context) {
        this.searchWord = searchWord;
        this.startIndex = startIndex;
        this.handler = handler;
        this.context = context;
    }

    public void run() {
        Message message = new Message();
        Bundle bundle = new Bundle();
        
        // half-width and full-width spaces both become "+"
        searchWord = Uri.encode(searchWord.replaceAll("\u3000", " ")).replaceAll("%20", "+");
        // For example, "cat video" becomes "cat+video". Other reserved characters are
        // percent-encoded, so "100%" is sent as "100%25".
        StringBuilder requestUrlSB = new StringBuilder(YOUTUBE_REQUEST_URL);
        // With startIndex 21 and the word "cat video", the URL ends "&start-index=21&q=cat+video".
        requestUrlSB.append("&start-index=").append(startIndex).append("&q=").append(searchWord);
        List<Movie> videoList = new ArrayList<Movie>();
        try {
            HttpUriRequest request = new HttpGet(requestUrlSB.toString());
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            // Any status other than 200 skips parsing, so the list stays empty; the client is
            // still shut down afterwards.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    JSONObject json = new JSONObject(EntityUtils.toString(response
                            .getEntity()));
                    JSONArray items = json.getJSONObject("data")
                            .getJSONArray("items");
                    Movie data;
                    for (int i = 0; i < items.length(); i++) {
                        data = new Movie();
                        // The thumbnail URL is built from the item's id, which is read again below
                        // to form the watch URL.
                        String url = new StringBuilder("http://i.ytimg.com/vi/")
                        .append(items.getJSONObject(i).getString("id")).append("/default.jpg").toString();
                        // A cache hit avoids a download; on a miss the image is fetched and stored
                        // under the same URL, so later searches reuse it.
                        Bitmap image = ImageCache.getCacheImage(url);
                        if(image == null){
                            // This download happens on the worker thread, once for each item
                            // missing from the cache, so a page of 20 can mean 20 sequential
                            // requests.
                            image = HttpClient.getImage(url);
                            ImageCache.putCacheImage(url, image);
                        }
                        data.setImage(image);
                        data.setTitle(items.getJSONObject(i).getString("title"));
                        // Logs each parsed title at verbose level.
                        Log.v("videoTitle", data.getTitle());
                        data.setUrl(new StringBuilder("http://www.youtube.com/watch?v=").append(items.getJSONObject(i).getString("id")).toString());
                        videoList.add(data);
                    }
                } catch (JSONException e) {
                    // the videos parsed so far are still sent
                }
            }
            client.getConnectionManager().shutdown();
        } catch (IOException e) {
            // an empty list is sent on connection failure
        }
        // The cast is needed because putSerializable takes a Serializable; the list built here is
        // an ArrayList, which is serializable.
        bundle.putSerializable("youtube_video_list", (Serializable) videoList);
        message.setData(bundle);
        handler.sendMessage(message);
        
    }
}
