package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Plain stand-in for the AdMob mediation host's listener a banner custom event reports to.
 */
public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onFailedToReceiveAd();
}
