/*
 * Builds an ad view from a media ID and a slot ID in the parameters, returning null if either is
 * absent. The view's received and failed callbacks are forwarded to recived() and failed().
 */
package com.jalreza.adapters;

import android.app.Activity;
import android.view.View;

import com.jalreza.AdapterBase;
import com.bribefen.adsta.AdListener;
import com.bribefen.adsta.AdView;

import java.util.Map;

/**
 * <p>Adstaアダプタークラスです。</p>
 *
 */
public class AdstaAdapter extends AdapterBase {

	@Override
	protected View createView(final Activity activity, final Map<String, String> params) {
		final String mediaId = params.get("ADSTA_MEDIA_ID");
		final String slotId = params.get("ADSTA_SLOT_ID");
		if (mediaId == null || slotId == null) return null;

		final AdView adView = new AdView(activity);
		// The third argument is passed as false unconditionally for every view.
		adView.setParam(mediaId, slotId, false);
		adView.setListener(new AdListener() {

			@Override
			public void onReceived() {
				recived();
			}

			@Override
			public void onFailed() {
				failed();
			}

		});
		return adView;
	}
}
