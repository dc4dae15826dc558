/*
 * A RelativeLayout that fetches one banner ad over HTTP on a background thread each time it is
 * attached to a window. It picks fields out of the response by string splitting, builds an image
 * or text banner bitmap, and cross-fades it into a two-slot ViewFlipper on the UI thread.
 * Detaching clears the volatile isRunning flag. The worker checks that flag after the network call
 * and before posting, so a detached view posts no swap or callback. Images are held in a static
 * 20-entry LRU cache shared by all instances. Each attempt ends with onReceived or onFailed on the
 * listener, and a tap opens the last shown ad's link.
 */
package com.jalreza.adserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * <p>AdServerViewクラスです。</p>
 *
 */
public class AdServerView extends RelativeLayout {
    private static final String LOG_TAG = "adserver";

    private static final String REQ_URL = "http://dist.ad-stir.com/ad?";
    private static final String TEXT_BANNER_URL = "http://ad-stir.com/images/sdkimg/txt_bg_2.gif";

    private static final boolean TESTMODE = false;

    /**
     * Both timeouts apply to every connection opened by loadImageFromUrl and loadStringFromUrl.
     */
    private static final int CONN_TIMEOUT = 7000; // ms
    private static final int READ_TIMEOUT = 10000; // ms

    private Context context;
    /**
     * Bound to the thread that constructs the view; banner swaps and listener callbacks are posted
     * through it.
     */
    private Handler mHandler;
    /**
     * Background for text banners, loaded once per view; it is only copied, never drawn on or
     * recycled.
     */
    private Bitmap bmp;
    private Paint text;
    /**
     * Full opacity, applied to both flipper slots.
     */
    private int alpha = 0xff;
    private ViewFlipper adFlipper;
    /**
     * Static, so every AdServerView shares it; the synchronized wrapper serializes each single
     * call from the worker threads.
     */
    private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new ImageCacheHash());

    private String uid = null;
    private String mediaId = "test";
    private int spotNo = 0;
    /**
     * Target of a tap. It stays empty until a banner is shown and is replaced only when a new
     * banner is posted.
     */
    private String link_url = "";
    private String ipAddress = "";
    /**
     * Filled with the URL-encoded device model and the SDK level; for example, model "AB 12" on
     * level 30 gives "Android_app_AB+12_30".
     */
    private static final String JSON_UA = "Android_app_%s_%d";
    /**
     * Holds the bitmap currently in each flipper slot, indexed like the slots, so it can be
     * recycled when that slot receives a new banner.
     */
    private Bitmap[] recycle = new Bitmap[2];
    /**
     * Default used when formatting in _init throws.
     */
    private String json_ua = "Android_app";
    private AdServerListener adListener = null;

    private Thread thread;
    /**
     * Volatile because the UI thread writes it in start and stop while the worker thread reads it.
     */
    private volatile boolean isRunning = false;

    public AdServerView(final Context context) {
        super(context);
        _init(context);
    }

    public AdServerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public AdServerView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        _init(context);
    }


    /**
     * <p>パラメータを設定します。</p>
     *
     * @param mediaId
     * @param spotNo
     */
    public void setParam(final String mediaId, final int spotNo) {
        // These values are only read when the worker builds its request, so they affect the next
        // attach. A null mediaId or a spotNo of 0 leaves that query parameter out.
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    private void _init(final Context context) {
        this.context = context;

        uid = AdstirUtil.getUIID(context);
        // Both calls share one try block, so if encoding throws, getIPv4 is skipped and ipAddress
        // stays empty; failures are silently ignored.
        try {
			json_ua = String.format(JSON_UA, URLEncoder.encode(Build.MODEL,"UTF-8") , Build.VERSION.SDK_INT);
			ipAddress = AdstirUtil.getIPv4();
		} catch (Exception e) {}

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // Height scales 50 pixels per 320 of the screen's shorter side; for example, a 720x1280
        // display gives 50*720/320 = 112.
        final int height = 50 * Math.min(disp.getWidth(), disp.getHeight()) / 320;
        mHandler = new Handler();
        adFlipper = new ViewFlipper(context);
        addView(adFlipper, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
                ));
        adFlipper.setInAnimation(context, android.R.anim.fade_in);
        adFlipper.setOutAnimation(context, android.R.anim.fade_out);

        // Each slot starts with its own 1x1 placeholder bitmap so that the first swap into that
        // slot has something to recycle.
        Bitmap blank = Bitmap.createBitmap(1, 1 , Bitmap.Config.ARGB_4444);
        ImageView view = new ImageView(context);
        view.setImageBitmap(blank);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setAlpha(alpha);
        view.setMinimumHeight(height);
        adFlipper.addView(view, 0,
                new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT
                        ));

        recycle[0] = blank;
        blank = Bitmap.createBitmap(1, 1 , Bitmap.Config.ARGB_4444);
        view = new ImageView(context);
        view.setImageBitmap(blank);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setAlpha(alpha);
        view.setMinimumHeight(height);
        adFlipper.addView(view, 1,
                new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT
                        ));
        recycle[1] = blank;

        text = new Paint();
        text.setColor(Color.WHITE);
        text.setAntiAlias(true);
        // Size is in pixels; the text banner layout below offsets lines by fixed pixel amounts
        // that assume this size.
        text.setTextSize(15);
    }

    /**
     * Each attach starts a new thread that runs rotateAdsTask once; the flag is raised before
     * start so the task's first check passes.
     */
    private void startTimers() {
        isRunning = true;

        thread = new Thread(rotateAdsTask);
        thread.start();
    }

    /**
     * The thread is not interrupted. An in-flight request finishes, and the worker then sees
     * isRunning false and returns without posting.
     */
    private void stopTimers() {
        if (thread != null) {
            isRunning = false;
            thread = null;
        }
    }

    /**
     * If the download fails, bmp stays null and the next text banner tries again.
     */
    private void getBackGround() {
        if (bmp == null) bmp = loadImageFromUrl(TEXT_BANNER_URL);
    }

    /**
     * A cache hit returns the shared bitmap without network access. A miss downloads and decodes
     * the image, and only a non-null result is cached. Any exception yields null.
     */
    private Bitmap loadImageFromUrl(final String url) {
        debug("loadImageFromUrl: " + url);

        Bitmap bmp = null;
        try {
            if (imageCache.containsKey(url)) {
                debug("use cache:" + url);
                bmp = imageCache.get(url);
            } else {
                URL u = new URL(url);
                URLConnection con = u.openConnection();
                con.setConnectTimeout(CONN_TIMEOUT);
                con.setReadTimeout(READ_TIMEOUT);
                InputStream in = con.getInputStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
                if (bmp != null) {
                    imageCache.put(url, bmp);
                    debug("set cache(" + imageCache.size() + "):" + url);
                }
            }
        } catch (Exception e) {
            debug(e);
        }

        return bmp;
    }

    /**
     * Every line, including the last, is followed by "\n". Any exception, including a timeout,
     * returns null.
     */
    private String loadStringFromUrl(final String url) {
        String str = null;

        try {
            URL u = new URL(url);
            URLConnection con = u.openConnection();
            con.setConnectTimeout(CONN_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream(), "UTF-8"));

            StringBuffer body = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                body.append(line);
                body.append("\n");
            }
            in.close();
            str = body.toString();

        } catch (Exception e) {
            debug(e);
        }

        return str;
    }

    /**
     * Runs once per thread and makes one request. The banner is built on this worker thread, and
     * only the view swap and listener calls are posted to mHandler.
     */
    private Runnable rotateAdsTask = new Runnable() {
        public void run() {

            if (!isRunning) {
                return;
            }

            boolean bAdServerResult = false;

            // With no network, nothing is fetched and bAdServerResult stays false, so the listener
            // receives onFailed.
            if (!AdstirUtil.networkStateCheck(context)) {
                debug("inactive network!!");
            } else {
                int type = 0;
                String image_url = "";
                String link_url = "";
                String fulltext = "";

                Bitmap banner = null;
                Bitmap header = null;
                try {
                    try {
                        // Query parameters are added only for non-null values, and the spot number
                        // only when it is non-zero.
                        StringBuilder requestURL = new StringBuilder(REQ_URL);
                        requestURL.append("enc=utf8");
                        if (mediaId != null) {
                            requestURL.append("&app_id=").append(mediaId);
                        }
                        if (ipAddress != null) {
                            requestURL.append("&ip=").append(ipAddress);
                        }
                        if (json_ua != null) {
                            requestURL.append("&ua=").append(json_ua);
                        }
                        if (uid != null) {
                            requestURL.append("&uid=").append(uid);
                        }
                        if (spotNo != 0) {
                            requestURL.append("&ad_spot_no=").append(spotNo);
                        }
                        String req = requestURL.toString();
                        Log.i("AdServer","requestURL = " + 	req);
                        // If this returns null, the split below throws NullPointerException, which
                        // the inner catch absorbs; type stays 0 and no banner is built.
                        String res = loadStringFromUrl(req);

                        if (!isRunning) return;
                        debug(req); // 通信一覧表示
                        debug(res); // 通信一覧表示

                        // Splits on a comma, space and quote into at most 10 pieces, with the last
                        // piece holding any rest. For example, {"type": 1, "image_url": "x"} gives
                        // pieces that become "type: 1" and "image_url: x" once braces and quotes
                        // are stripped. Then indexOf(':') is 4, and substring(6) skips the colon
                        // and the space, giving "1".
                        String[] resJson = res.split(", \"", 10);
                        for (String s : resJson) {

                            // 不要文字を削除
                            s = s.replaceAll("[{}\"]", "");
                            s = s.trim();

                            // 各項目値を取得（":"の後の1文字も読み飛ばす）
                            int cstart = s.indexOf(':');
                            String value = "";
                            // A piece too short to hold anything past the colon and one character
                            // leaves value empty.
                            if (cstart + 2 < s.length()) {
                                value = s.substring(cstart + 2);
                            }
                            debug(value);

                            // 各項目値を変数に入れる
                            if (s.startsWith("type")) {
                                // A non-numeric value throws here, and the inner catch leaves type
                                // at 0 or its earlier value, with later pieces unparsed.
                                type = Integer.parseInt(value);
                            } else if (s.startsWith("image_url")) {
                                image_url = value;
                            } else if (s.startsWith("link_url")) {
                                link_url = value;
                            } else if (s.startsWith("text")) {
                                fulltext = jsonUnescape(value);
                            }
                        }

                        debug(String.format(
                                "type=[%d], image_url=[%s], link_url=[%s], fulltext=[%s]",
                                type, image_url, AdServerView.this.link_url, fulltext));

                    } catch (Exception e) {
                        debug("JSON parse error!!");
                        debug(e);

                    }

                    // 広告バナー作成
                    switch (type) {
                    // Case1: Image Banner
                    case 1:
                        banner = loadImageFromUrl(image_url);
                        if (banner != null) {
                            // The mutable copy is what goes into the flipper and is later
                            // recycled, so the cached original is never recycled.
                            banner = banner.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
                        }
                        break;
                    // CASE2: TEXT Banner
                    case 2:
                        // The text banner is a mutable copy of the shared background with an
                        // optional header image drawn at (4,4) and up to two text lines drawn at
                        // x=48.
                        getBackGround();
                        if (bmp != null) {
                            banner = bmp.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
                            if (banner != null) {
                                header = null;
                                if ((image_url != null) && (image_url.compareTo("") != 0)) {
                                    header = loadImageFromUrl(image_url);
                                }
                                Canvas cv = new Canvas(banner);
                                if (header != null) {
                                    cv.drawBitmap(header, 4, 4, null);
                                }
                                // Only the first two lines are drawn. A single line's baseline is
                                // 12 pixels below the ascent line, while two lines sit at 0 and 17
                                // pixels below it.
                                String[] msg = fulltext.split("\n");
                                String s = msg[0];
                                cv.drawText(s, 48, -text.getFontMetrics().ascent
                                        + (msg.length > 1 ? 0 : 12), text);
                                if (msg.length > 1) {
                                    s = msg[1];
                                    cv.drawText(s, 48, -text.getFontMetrics().ascent
                                            + 17, text);
                                }
                            }
                        }
                        break;
                    }

                    // Checked again after the slow image work so a detached view posts nothing.
                    if (!isRunning) return;
                    final Bitmap finalBitmap = banner;

                    // 表示処理
                    if (finalBitmap != null) {
                        // The link is updated on the worker before the swap is posted, and only
                        // when a banner exists.
                        AdServerView.this.link_url = link_url;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // ViewSwip (Animation)
                                int idx = 1 - adFlipper.getDisplayedChild();
                                ImageView view = (ImageView) adFlipper.getChildAt(idx);
                                view.setImageBitmap(finalBitmap);
                                recycle[idx].recycle();
                                recycle[idx] = finalBitmap;
                                adFlipper.showNext();
                                adFlipper.setVisibility(View.VISIBLE);
                            }
                        });
                        bAdServerResult = true;
                    }
                    Log.i("AdServerView","AdServerResult = " + 	bAdServerResult);

                } catch (java.lang.OutOfMemoryError oe) {
                    // メモリ不足時はそのまま結果を通知する
                }
            }

            // A view detached during the attempt notifies no listener.
            if (!isRunning) {
                return;
            }

            // アダプター通知
            String logTag = "AdServerView";
            if (adListener != null) {
            	Log.i(logTag,"adListener = " +  adListener);
                if (bAdServerResult) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked on the UI thread because setListener may have cleared the
                            // listener after the post.
                            if (adListener != null) {
                                adListener.onReceived();
                            }
                        }
                    });
                } else {
                	Log.i(logTag,"adListener Faile");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener != null) {
                            	Log.i(logTag,"adListner = Failed");
                                adListener.onFailed();
                            }
                        }
                    });
                }
            }
        };
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach starts a fresh fetch, so re-adding the view requests a new ad.
        startTimers();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Consuming ACTION_DOWN makes the matching ACTION_UP arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Opens link_url with ACTION_VIEW. If starting the activity throws, the trace is
            // printed and the event falls through to the superclass.
            try {
                debug("click:" + link_url);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(link_url));
                getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onTouchEvent(event);
    }

    private String jsonUnescape(final String text) {
        // Each pattern matches a literal backslash plus a letter: \b, \f, \r and \t are dropped,
        // \n becomes a real newline, \" becomes a quote and \\ becomes one backslash. For example,
        // "A\nB" becomes two lines that the text banner draws on two rows.
        return text
                .replaceAll("\\\\b", "")
                .replaceAll("\\\\f", "")
                .replaceAll("\\\\n", "\n")
                .replaceAll("\\\\r", "")
                .replaceAll("\\\\t", "")
                .replaceAll("\\\\\"", "\"")
                .replaceAll("\\\\\\\\", "\\\\");
    }

    /**
     * Access order (third constructor argument true) makes every get move its entry to the end.
     * removeEldestEntry then drops the least recently used entry once a put pushes the size past
     * 20. Evicted bitmaps are only removed from the map.
     */
    private static class ImageCacheHash extends
            LinkedHashMap<String, Bitmap> {

        private static final long serialVersionUID = -5692689780981368986L;
        /**
         * Also used as the initial capacity.
         */
        private static final int MAX_ENTRIES = 20;

        public ImageCacheHash() {
            super(MAX_ENTRIES, 0.75f, true);
        }

        /*
         * LinkedHashMapのプロテクトメソッドを変更
         *
         * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
         */
        @Override
        protected boolean removeEldestEntry(
                Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_ENTRIES;
        }
    }

    private void debug(final Throwable e) {
        // TESTMODE is a false constant, so both debug overloads log nothing; only the direct Log.i
        // calls in the worker produce output.
        if (TESTMODE) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    private void debug(final String msg) {
        if (TESTMODE) {
            Log.d(LOG_TAG, msg);
        }
    }

     /* (AdServerListenerを設定する) */
     public void setListener(final AdServerListener listener) {
     // Not synchronized with the worker. Posted callbacks re-read this field on the UI thread, so
     // a listener set to null before they run receives no callback.
     adListener = listener;
     }
}
