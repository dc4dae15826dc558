/*
 * Implements a mediation custom-event banner that logs only the label and reports a blank View,
 * built from the passing Activity, as the received ad; destroy does nothing.
 */
package jp.co.alvelor.jugem;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class nendEventBanner implements CustomEventBanner {

    /**
     * Only the label is logged; serverParameter, size and request go unused, and success is reported
     * synchronously.
     */
    @Override
    public void requestBannerAd(
            CustomEventBannerListener listener,
            Activity activity,
            String label,
            String serverParameter,
            AdSize size,
            MediationAdRequest request,
            Object customEventExtra) {

    	Log.v("label", label);
    	// The View is built on the caller's Activity, has no content or layout parameters, and is
    	// handed straight to the listener.
    	View myAdView = new View(activity);

        // 空のビューをそのまま受信済みとして通知する
        listener.onReceivedAd(myAdView);
    }

    /**
     * No ad objects are kept between calls, so destroy has nothing to release.
     */
    @Override
    public void destroy() {
    }
}
