/*
 * Implements a mediation custom-event banner that logs the label and server parameter, then
 * reports a blank View as the received ad, with no network request.
 */
package jp.co.alvelor.jugem;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AdlantisEventBanner implements CustomEventBanner {

    @Override
    public void requestBannerAd(
            CustomEventBannerListener listener,
            Activity activity,
            String label,
            String serverParameter,
            AdSize size,
            MediationAdRequest request,
            Object customEventExtra) {
    	// These two values are only logged, while size, request and customEventExtra go unused,
    	// and onReceivedAd fires before this method returns.
    	Log.v("label", label);
    	Log.v("serverParameter", serverParameter);
    	//TODO: 実際のCustomEventはこちらで読み込みの処理を実行させる
        View myAdView = new View(activity);
        // 空のビューをそのまま受信済みとして通知する
        listener.onReceivedAd(myAdView);
    }

    /**
     * Nothing is allocated in requestBannerAd, so there is nothing to release here.
     */
    @Override
    public void destroy() {
    }
}
