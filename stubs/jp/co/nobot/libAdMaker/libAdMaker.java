package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Plain stand-in for the AdMaker SDK's ad view: no ad network is reached; start() reports
 * received when the site, zone and an http(s) ad URL are set, and failed otherwise.
 */
public class libAdMaker extends View {

    public String siteId;
    public String zoneId;
    private String url;
    private AdMakerListener listener;

    public libAdMaker(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAdMakerListener(AdMakerListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener == null) {
            return;
        }
        if (siteId != null && zoneId != null && url != null && url.matches("https?://.+")) {
            listener.onReceiveAdMaker();
        } else {
            listener.onFailedToReceiveAdMaker("invalid parameters");
        }
    }
}
