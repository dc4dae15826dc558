/*
 * Fetches the user's recent media from the Instagram API with an access token and turns each entry
 * into an InstagramData holding three image URLs. run appends the token to the request URL and
 * parses the JSON body only on a 200 status. It walks the "data" array up to a cap kept in
 * InstagramSelectImageActivity. Whatever list results, possibly empty, goes to the Handler under
 * "instagram_image_list". No error object is sent, so the receiver must read an empty list as
 * either a failure or no media.
 */
package jp.co.alvelor.jugem.app.workers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.alvelor.jugem.api.bean.InstagramData;
import jp.co.alvelor.jugem.app.InstagramSelectImageActivity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramImageRequestThread extends Thread{
    
    private String token = null;
    private Handler handler = null;
    private Context context = null;
    
    /**
     * The token is appended directly after this prefix, so the URL ends with "access_token="
     * followed by the token text.
     */
    public static final String INSTAGRAM_IMAGE_REQUEST_URL = "https://api.instagram.com/v1/users/self/media/recent?access_token=";
    
    public InstagramImageRequestThread(String token, Handler handler,Context context) {
        this.token = token;
        this.handler = handler;
        this.context = context;
    }
    
    public void run() {
            Message message = new Message();
            Bundle bundle = new Bundle();
            List<InstagramData> imageList = new ArrayList<InstagramData>();
            try {
                // The token is added with no encoding, so any reserved character in it would
                // change the query string.
                HttpUriRequest request = new HttpGet(new StringBuilder(INSTAGRAM_IMAGE_REQUEST_URL).append(token).toString());
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(request);
                // Any status other than 200 skips parsing and leaves the list empty; the client is
                // still shut down below.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    try {
                        JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
                        JSONArray dataArray = json.getJSONArray("data");
                        String imagesText = null;
                        // at most INSTAGRAM_IMAGE_MAX images are taken
                        for(int i=0; i<dataArray.length() && i!=InstagramSelectImageActivity.INSTAGRAM_IMAGE_MAX; i++) {
                            // The "images" value is read as text and parsed again as its own
                            // object. Each entry needs low_resolution, thumbnail and
                            // standard_resolution, each with a url, or the loop ends at that
                            // entry.
                            imagesText = dataArray.getJSONObject(i).getString("images");
                            JSONObject imageUrls = new JSONObject(imagesText);
                            InstagramData data = new InstagramData();
                            data.setLowUrl(imageUrls.getJSONObject("low_resolution").getString("url"));
                            data.setThumbUrl(imageUrls.getJSONObject("thumbnail").getString("url"));
                            data.setStandardUrl(imageUrls.getJSONObject("standard_resolution").getString("url"));
                            imageList.add(data);
                        }
                    } catch (JSONException e) {
                        // the images parsed so far are still sent
                    }
                }
                client.getConnectionManager().shutdown();
            }catch (IOException e) {
                // an empty list is sent on connection failure
            }
            // The cast is needed because putSerializable takes a Serializable and List is only an
            // interface; the list built here is an ArrayList, which is serializable.
            bundle.putSerializable("instagram_image_list", (Serializable)imageList);
            message.setData(bundle);
            handler.sendMessage(message);
        
    }
}
