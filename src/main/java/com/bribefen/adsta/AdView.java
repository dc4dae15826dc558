/*
 * Shows a rotating banner ad: a background loop repeatedly fetches a short ad description from a
 * server, pulls out its fields by plain string splitting, draws an image or text banner into a
 * bitmap and flips it into view. Construction reads app metadata and device details and builds a
 * two-page ViewFlipper. Attaching to a window starts the loop thread, and detaching clears the
 * thread field so the loop exits at its next check. The loop sends all view updates and listener
 * callbacks through a Handler made on the constructing thread. Releasing a touch opens the current
 * ad's link in a browser.
 */
package com.bribefen.adsta;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.jalreza.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdView extends RelativeLayout {
    private boolean debug = false;
    private boolean testMode = false;

    /**
     * Identity token for the loop: run() continues only while this field equals the running
     * thread, so replacing or nulling it stops an older loop, and volatile makes that write
     * visible to it.
     */
    private volatile Thread thread;
    private Paint text;
    private Bitmap bmp;
    private ViewFlipper adFlipper;

    private AdListener adListener = null;
    private Handler mHandler;

    /**
     * Opacity applied to both flipper pages; metadata values below 128 are reset to 255 in _init.
     */
    private int alpha = 255;

    /**
     * Seconds between fetches; the loop sleeps them one second at a time, so a stop is noticed
     * within about a second.
     */
    private int adInterval = 15;

    private String mediaId = "test";
    private String slotId = "1";

    private String uid = "test";
    private String mccmnc = "test";
    /**
     * Click target of the ad now shown; the loop thread writes it just before posting the new
     * bitmap, and onTouchEvent reads it.
     */
    private String link_url = "";
    private String ipAddress = "";

    private static final String LOG_TAG = "adsta";

    private static final String TEXT_BANNER_URL
            = "http://banner-server.example/htdocs/image/txt_bg.gif";
    /**
     * Placeholders are filled in order with mediaId, json_ua, mccmnc, ipAddress, slotId and uid,
     * so the url parameter carries mccmnc.
     */
    private static final String JSON_URL
            = "http://banner-server.example/s/l/?id=%s&ua=%s&url=%s&ip=%s&enc=utf8&slot=%s&uid=%s";
    /**
     * Filled with the URL-encoded model and the SDK integer, e.g. model "Pixel 5" on SDK 30 gives
     * "Android_app_Pixel+5_30".
     */
    private static final String JSON_UA
            = "Android_app_%s_%d";

    private static final int CONN_TIMEOUT = 7 * 1000;//mili seconds.
    private static final int READ_TIMEOUT = 10 * 1000;//mili seconds.

    // LRUキャッシュ
    private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new ImageCacheHash());
    /**
     * Access-ordered map (third constructor argument true), so each get moves an entry to the end
     * and the eldest is the least recently used. It is static and wrapped synchronized because the
     * loop threads of several views share it.
     */
    private static class ImageCacheHash
      extends LinkedHashMap<String, Bitmap> {
        private static final int MAX_ENTRIES = 20;

        private static final long serialVersionUID = 5496763123086476981L;

        ImageCacheHash(){
            super(MAX_ENTRIES, 0.75f, true);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest){
            // Inserting the 21st entry makes size 21 > 20, which evicts the least recently used
            // bitmap.
            return size() > MAX_ENTRIES;
        }
    };

    /**
     * recycle[i] is the bitmap now set on flipper child i; the UI post recycles it when a new ad
     * replaces that page.
     */
    private Bitmap[] recycle = {null, null};
    private String json_ua = "Android_app";

    public AdView(Context context){
        super(context);
        _init(context);
    }

    public AdView(Context context, AttributeSet attrs){
        super(context, attrs);
        _init(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        _init(context);
    }

    /**
     * Does nothing; all setup runs in _init from the constructors.
     */
    public void init(Context context){
    }

    /**
     * The loop reads these fields on every fetch, so a call takes effect at the next request.
     */
    public void setParam(String mediaid, String slotid, boolean debugFlag){
        mediaId  = mediaid;
        slotId   = slotid;
        debug    = debugFlag;
    }

    private ConnectivityManager cm;
    /**
     * Each metadata key is read in its own try, so a missing metaData bundle or a bad key leaves
     * that field's default and the other keys are still read.
     */
    private void _init(Context context){
        try {
            cm = (ConnectivityManager)getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            try {
                mediaId = info.metaData.getString("ADSTA_MEDIA_ID");
            } catch(Exception e){
            }
            // getString returns null when the key is absent, so the default is restored here.
            if (mediaId == null) {
                mediaId = "test";
            }
            try {
                slotId = "" + info.metaData.getInt("ADSTA_SLOT_ID", 1);
            } catch(Exception e){
            }
            try {
                alpha = info.metaData.getInt("ADSTA_IMAGE_ALPHA",255);
            } catch(Exception e){
            }
            if (alpha < 128) {
                alpha = 255;
            }
            try {
                debug = info.metaData.getInt("ADSTA_DEBUG_OUTPUT",0) != 0;
            } catch(Exception e){
            }

            try {
                testMode = info.metaData.getInt("ADSTA_TEST_MODE", 0) != 0;
            } catch (Exception e) {
            }

            Configuration cfg = getContext().getResources().getConfiguration();
            // MCC is padded to three digits and MNC to two, e.g. mcc 440 with mnc 1 gives "44001".
            mccmnc = String.format("%03d%02d", cfg.mcc, cfg.mnc);
        } catch(Exception e){
        }
    // A separate try, so a failure reading metadata does not skip the uid, user-agent and address
    // lookups.
    try {
        uid = AdstirUtil.getUIID(context);
        json_ua = String.format(JSON_UA,
                URLEncoder.encode(Build.MODEL, "UTF-8"),
                Build.VERSION.SDK_INT);
        ipAddress = AdstirUtil.getIPv4();
    } catch(Exception e){
    }




        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // Minimum page height is 48 px per 320 px of the shorter screen side, e.g. a 720x1280
        // display gives 48*720/320 = 108.
        int height = 48 * Math.min(disp.getWidth(), disp.getHeight()) / 320;

        // Bound to the constructing thread's looper; the loop posts all view changes through it.
        mHandler = new Handler();

        adFlipper = new ViewFlipper(context);
        this.addView(adFlipper, 0, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        adFlipper.setInAnimation(context, android.R.anim.fade_in);
        adFlipper.setOutAnimation(context, android.R.anim.fade_out);

        // 1x1 placeholders give each page a bitmap and fill recycle before the first ad, so the
        // first post has something to recycle.
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        ImageView iv = new ImageView(context);
        iv.setImageBitmap(b);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setAlpha(alpha);
        iv.setMinimumHeight(height);
        adFlipper.addView(iv, 0, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        recycle[0] = b;

        b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        iv = new ImageView(context);
        iv.setImageBitmap(b);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setAlpha(alpha);
        iv.setMinimumHeight(height);
        adFlipper.addView(iv, 1, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        recycle[1] = b;

        text = new Paint();
        text.setColor(Color.WHITE);
        text.setAntiAlias(true);
        text.setTextSize(15);
    }

    private void startTimers(){
        // A new thread is created on each attach; assigning the field makes any earlier loop exit
        // at its next token check.
        thread = new Thread(rotateAdsTask);
        thread.start();
    }

    private void stopTimers(){
        // The thread is not interrupted, so a blocked network read finishes (up to the timeouts)
        // before the loop sees the null and exits.
        thread = null;
    }

    private void getBackGround(){
        // The text background is downloaded once per view and kept; if the load fails it is
        // retried for the next text ad.
        if (bmp == null) {
            bmp = loadImageFromUrl(TEXT_BANNER_URL);
        }
    }

    /**
     * Returns a cached bitmap or downloads and decodes one. Cached bitmaps are shared, so callers
     * copy them before drawing on them or handing them to the flipper.
     */
    private Bitmap loadImageFromUrl(String url){
        Bitmap b;

        try{
            if (imageCache.containsKey(url)) {
                debug("use cache:" + url);
                b = imageCache.get(url);
            } else {
                URL url_value = new URL(url);

                URLConnection conn = url_value.openConnection();
                conn.setConnectTimeout(CONN_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);

                InputStream in = conn.getInputStream();
                b = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream returns null for undecodable data; null is not cached, so the next
                // request tries again.
                if (b != null) {
                    imageCache.put(url, b);
                    debug("set cache(" + imageCache.size() +"):" + url);
                }
            }
        }catch (Exception e) {
            debug(e);
            b = null;
        }
        return b;
    }

    /**
     * Reads the whole body as UTF-8 line by line, appending "\n" after each line. It returns null
     * on any failure, which makes the later split throw and be handled as a parse error.
     */
    private String loadStringFromUrl(String url){

        try{
            URL url_value = new URL(url);

            URLConnection conn = url_value.openConnection();
            conn.setConnectTimeout(CONN_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer buf = new StringBuffer();
            for(;;){
                String str = reader.readLine();
                if (str == null) break;
                buf.append(str);
                buf.append("\n");
            }
            reader.close();

            return buf.toString();
        }catch (Exception e) {
            debug(e);
            return null;
        }
    }

    /**
     * Returns false when there is no manager or no active network; an exception while asking is
     * treated as connected.
     */
    private boolean isConnected(){
        try {
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    return ni.isConnected();
                }
            }
        }catch(Exception e){
            // state unknown: treat as connected
            return true;
        }

        return false;
    }

    private Runnable rotateAdsTask = new Runnable() {
        public void run() {
            while(thread == Thread.currentThread()) {
                Bitmap b = null;
                boolean result = false;

                if (isConnected()) {
                    // adType 0 matches no case, so if parsing fails before the type is read, no
                    // bitmap is built and the cycle counts as a failure.
                    int adType = 0;
                    int adExType = 0;
                    String image_url = "";
                    String link_url_ = "";
                    String fulltext = "";
                    String adex_id = "";

                    try {
                        try{
                            // JSONを取得
                            String url = String.format(JSON_URL, mediaId, json_ua, mccmnc, ipAddress, slotId, uid);
                            String resp;
                            if (testMode) {
                                // テスト用固定表示用JSON
                                String[] json_test = {
                                        "{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.banner-server.example/\", \"text\": \"[TEST]\u3053\u3053\u306b\u5e83\u544a\u304c\u8868\u793a\u3055\u308c\u307e\u3059\"}",
                                        "{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.banner-server.example/\", \"text\": \"[TEST]\u30af\u30ea\u30c3\u30af\u3059\u308b\u3068\u30d6\u30e9\u30a6\u30b6\u30fc\u304c\n\u958b\u304d\u307e\u3059\"}",};
                                // Test mode cycles through the two fixed responses with idx: 0, 1,
                                // 0, 1 and so on.
                                resp = json_test[idx ++ % json_test.length];
                            } else {
                                // 広告取得
                                resp = loadStringFromUrl(url);
                                // Checked right after the network call, because it can block up to
                                // the timeouts while the view is detached.
                                if (thread != Thread.currentThread()) {
                                    break;
                                }
                            }

                            debug(url);
                            debug(resp);

                            // Parse response JSON fields
                            String[] w = resp.split(", \"", 10);
                            for(String s: w){
                                String x = s.replaceAll("[{}\"]","");
                                x = x.trim();
                                String y;
                                int p = x.indexOf(':')+1+1;
                                // An empty value leaves nothing after the colon, e.g. "image_url:"
                                // has length 10 and p = 11, so y is "".
                                if (p < x.length()) {

                                    y = x.substring(p);
                                } else {
                                    y = "";
                                }
                                debug(y);
                                if (x.startsWith("type")) {
                                    adType = Integer.parseInt(y);
                                } else if (x.startsWith("image_url")) {
                                    image_url = y;
                                } else if (x.startsWith("link_url")) {
                                    link_url_ = y;
                                } else if (x.startsWith("text")) {
                                    fulltext = jsonUnescape(y);
                                } else if (x.startsWith("adex_type")) {
                                    adExType = Integer.parseInt(y);
                                } else if (x.startsWith("adex_id")) {
                                    adex_id = y;
                                }
                            }
                            debug(String.format("type=[%d], image_url=[%s], link_url=[%s], fulltext=[%s], extype=[%d], exid=[%s]", adType, image_url, link_url, fulltext, adExType, adex_id));

                        }catch(Exception e){
                            Log.w("ADSTA", "invalid JSON error.");
                            debug("JSON parse error!!");
                            debug(e);
                            // JSON取得エラー
                        }

                        // 画像を取得
                        switch(adType){
                        // The cached image is copied to a mutable ARGB_8888 bitmap, so recycling
                        // the displayed bitmap later never recycles the shared cache entry.
                        case 1: // Image Type
                            {
                                Bitmap t = loadImageFromUrl(image_url);
                                if (t != null) {
                                    b = t.copy(Bitmap.Config.ARGB_8888,true);
                                }
                            }
                            break;
                        case 2: // Text Type
                            {
                                getBackGround();
                                if (bmp != null) {
                                    b = bmp.copy(Bitmap.Config.ARGB_8888,true);
                                    if (b != null) {
                                        Canvas c = new Canvas(b);
                                        // With one line the baseline is -ascent + 12; with two
                                        // lines the first is at -ascent and the second at -ascent
                                        // + 17, both 24 px from the left.
                                        String[] t = fulltext.split("\n");
                                        String disp = t[0];
                                        c.drawText(disp, 24, -text.getFontMetrics().ascent + ((t.length > 1)?0:12), text);
                                        if (t.length > 1) {
                                            disp = t[1];
                                            c.drawText(disp, 24, -text.getFontMetrics().ascent + 17, text);
                                        }
                                    }
                                }
                            }
                            break;
                        // Draws the image at (4,4) and the text from x = 48; if either bitmap is
                        // missing, b becomes null and nothing is shown.
                        case 5: // Text, Image Type
                            {
                                getBackGround();
                                if (bmp != null) {
                                    b = bmp.copy(Bitmap.Config.ARGB_8888,true);
                                    Bitmap b2 = loadImageFromUrl(image_url);
                                    if ((b2 != null) && (b != null)) {
                                        Canvas c = new Canvas(b);
                                        // draw image
                                        c.drawBitmap(b2, 4, 4, null);
                                        // draw text
                                        String[] t = fulltext.split("\n");
                                        String disp = t[0];
                                        c.drawText(disp, 48, -text.getFontMetrics().ascent + ((t.length > 1)?0:12), text);
                                        if (t.length > 1) {
                                            disp = t[1];
                                            c.drawText(disp, 48, -text.getFontMetrics().ascent + 17, text);
                                        }
                                    } else {
                                        b = null;
                                    }
                                }
                            }
                            break;
                        }
                        if (thread != Thread.currentThread()) {
                            break;
                        }
                        // Type 6 and null bitmaps are never shown and leave result false, so the
                        // listener gets onFailed.
                        if ((adType != 6) && (b != null)) {
                            link_url = link_url_;
                            final Bitmap bb = b;
                            mHandler.post(new Runnable(){
                                    public void run(){
                                        // pos is the hidden page (1 - 0 = 1, 1 - 1 = 0): the new
                                        // bitmap goes there, the bitmap it replaces is recycled,
                                        // and showNext reveals it. This runs on the Handler's
                                        // thread, so recycle is only touched there.
                                        int pos = 1 - adFlipper.getDisplayedChild();
                                        ImageView iv = (ImageView)adFlipper.getChildAt(pos);
                                        iv.setImageBitmap(bb);
                                        recycle[pos].recycle();
                                        recycle[pos] = bb;
                                        adFlipper.showNext();
                                        adFlipper.setVisibility(VISIBLE);
                                    }
                                });
                            result = true;
                        }
                    } catch (java.lang.OutOfMemoryError e) {
                        // 読み込めなかった場合は、処理しない。
                    }
                } else {
                    debug("inactive network!!");
                }
                if (thread != Thread.currentThread()) {
                    break;
                }
                // A callback is posted every cycle; the null check is repeated on the Handler's
                // thread because setListener may change the listener in between.
                if (adListener != null) {
                    if (result) {
                        mHandler.post(new Runnable(){
                                public void run(){
                                    if (adListener != null) {
                                        adListener.onReceived();
                                    }
                                }
                            });
                    } else {
                        mHandler.post(new Runnable(){
                                public void run(){
                                    if (adListener != null) {
                                        adListener.onFailed();
                                    }
                                }
                            });
                    }
                }
                for(int i=0; i< adInterval; i++) {
                    if (thread != Thread.currentThread()) break;
                    try {
                        Thread.sleep(1000l);
                    } catch(Exception e){
                    }
                }
            }
        }
    };

    /**
     * Starting on attach pairs with stopping on detach, so the loop runs only while the view is in
     * a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimers();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimers();
    }

    /**
     * Only used to rotate the test-mode responses; only the loop thread touches it.
     */
    private int idx = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
          // Consuming ACTION_DOWN is needed for this view to receive the matching ACTION_UP.
          if (event.getAction() == MotionEvent.ACTION_DOWN)
          {
              return true;
          }
          else if (event.getAction() == MotionEvent.ACTION_UP)
          {
              try{
                  String url = String.format("%s?uid=%s", link_url,uid);
                  debug("click:" + url);
                  Uri uri = Uri.parse(url);
                  String scheme = uri.getScheme();
                  if (scheme == null
                          || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                      debug("ignored click:" + url);
                      return true;
                  }
                  Intent i = new Intent(Intent.ACTION_VIEW, uri);
                  i.addCategory(Intent.CATEGORY_BROWSABLE);
                  // If starting the activity throws, the exception is swallowed and the event
                  // falls through to the superclass.
                  getContext().startActivity(i);
                  return true;
              }catch(Exception e){
              }
          }
          return super.onTouchEvent(event);
    }

    /**
     * "\n" becomes a real newline, which the text renderers split on for two lines; "\b", "\f",
     * "\r" and "\t" are dropped, and escaped quotes and backslashes are unescaped.
     */
    private String jsonUnescape(String str){
        return   str.replaceAll("\\\\b","")
                .replaceAll("\\\\f","")
                .replaceAll("\\\\n","\n")
                .replaceAll("\\\\r","")
                    .replaceAll("\\\\t","")
                .replaceAll("\\\\\"","\"")
                .replaceAll("\\\\\\\\","\\\\");
    }

    /**
     * Logs only when debug is on, from metadata or setParam.
     */
    private void debug(String str){
        if (debug) {
            if (str != null) {
                Log.d(LOG_TAG, str);
            }
        }
    }

    private void debug(Throwable ex){
        if (debug) {
            if (ex != null) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces the listener read by the loop on every cycle; null stops callbacks.
     */
    public void setListener(AdListener listener){
        adListener = listener;
    }
}
