package jp.co.dac.smarti.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the DAC SDK's ad view: no ad network is reached, so loading an ad always
 * reports that there is nothing to show.
 */
public class AdView extends FrameLayout {

    private AdViewListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdNothing();
        }
    }

    public void showAd() {
    }
}
