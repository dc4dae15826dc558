/*
 * Adapts AdView to a mediation custom-event banner. The server parameter must be "mediaId,slotId".
 * The view is sized to the requested ad size, its loop is started directly, and only the first
 * success or failure it reports is passed on to the mediation listener.
 */
package com.bribefen.adsta;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AdstaMediationAdapter implements CustomEventBanner {
    static final String TAG = "AdstaMediationAdapter";

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener,
            Activity activity,
            final String label,
            String serverParameter,
            AdSize adSize,
            MediationAdRequest request,
            Object customEventExtra){
            String[] params;

                Log.i(TAG, label + " start.");

            // Exactly two comma-separated parts are needed, e.g. "abc,3" gives media "abc" and
            // slot "3"; "abc" or "a,b,c" fail at once.
            params = serverParameter.split(",");

            if (params.length != 2) {
                Log.e(TAG, "invalid AdMob Mediation Parameter.");
                listener.onFailedToReceiveAd();
                return;
            }
            // Sizes are converted from dp to pixels, e.g. 320 dp at density 2.0 gives 640 px;
            // full-width and auto-height use FILL_PARENT and WRAP_CONTENT instead.
            int w = (adSize.isFullWidth())? ViewGroup.LayoutParams.FILL_PARENT : (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getWidth(), activity.getResources().getDisplayMetrics());
            int h = (adSize.isAutoHeight())? ViewGroup.LayoutParams.WRAP_CONTENT : (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(), activity.getResources().getDisplayMetrics());

                final AdView  adView = new AdView(activity);
                adView.setParam(params[0], params[1], false); // parameter
                adView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                adView.setListener(new AdListener() {
                        // The loop calls back every cycle; this flag passes on only the first
                        // outcome, and after a success the view keeps rotating without further
                        // reports.
                        boolean reported = false;

                        @Override
                            public void onReceived() {
                            if (!reported) {
                                listener.onReceivedAd(adView);
                                Log.i(TAG, label + " received.");
                                reported = true;
                            }
                        }

                        @Override
                            public void onFailed() {
                            if (!reported) {
                                // On a failure the loop is stopped by clearing its thread field
                                // before the failure is reported.
                                adView.onDetachedFromWindow();
                                listener.onFailedToReceiveAd();
                                Log.i(TAG, label + " failed.");
                                reported = true;
                            }
                        }
                    });
                    // Starts the loop before the host attaches the view; a later real attach
                    // starts a new thread, and this one exits at its next token check.
                    adView.onAttachedToWindow();



            return;
        }
    }
