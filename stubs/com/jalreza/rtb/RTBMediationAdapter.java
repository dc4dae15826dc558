package com.jalreza.rtb;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.jalreza.adserver.AdServerListener;
import com.jalreza.adserver.AdServerView;

/**
 * Plain stand-in for the adstir SDK's RTB custom event: reads "mediaId,spotNo" from the server
 * parameter and shows the app's AdServerView for it on the activity, reporting what that view
 * reports once it has fetched its banner.
 */
public class RTBMediationAdapter implements CustomEventBanner {

    private AdServerView adView;

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, Activity activity, String label,
            String serverParameter, AdSize size, MediationAdRequest request, Object customEventExtra) {
        String[] params = serverParameter == null ? new String[0] : serverParameter.split(",");
        int spotNo;
        try {
            spotNo = Integer.parseInt(params[1].trim());
        } catch (RuntimeException e) {
            listener.onFailedToReceiveAd();
            return;
        }
        adView = new AdServerView(activity);
        adView.setParam(params[0].trim(), spotNo);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setListener(new AdServerListener() {
            @Override
            public void onReceived() {
                listener.onReceivedAd(adView);
            }

            @Override
            public void onFailed() {
                listener.onFailedToReceiveAd();
            }
        });
        activity.addContentView(adView, adView.getLayoutParams());
    }

    @Override
    public void destroy() {
        adView = null;
    }
}
