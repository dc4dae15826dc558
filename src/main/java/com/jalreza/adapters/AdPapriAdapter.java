/*
 * Creates an ad view by inflating a layout resource named adpapri. The layout is looked up by
 * reflection in the host app's generated R$layout class. The view's load outcomes are then sent to
 * recived() and failed(), and the view is told to load and show. Every lookup failure logs the
 * same message and returns null, so the caller gets no view when that layout is absent from the
 * app.
 */
package com.jalreza.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.jalreza.AdapterBase;

import java.lang.reflect.Field;
import java.util.Map;

import jp.co.dac.smarti.android.AdView;
import jp.co.dac.smarti.android.AdViewListener;

/**
 * <p>AdPapriアダプタークラスです。</p>
 *
 */
public class AdPapriAdapter extends AdapterBase {

	private static final String TAG = "AdPapriAdapter";
	@Override
	protected View createView(final Activity activity, final Map<String, String> params)  {
		AdView adView = null;

		Class<?> clazz = null;
		try {
			// The class name is built from the activity's package name at run time, so no
			// compile-time reference to the app's R class is needed.
			clazz = Class.forName(activity.getPackageName() + ".R$layout");
		} catch (ClassNotFoundException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adView;
		}
		if ( clazz == null ) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adView;
		}
		Field field = null;
		try {
			field = clazz.getField("adpapri");
		} catch (SecurityException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adView;
		} catch (NoSuchFieldException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adView;
		}
		if ( field == null ) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adView;
		}
		Object obj = null;
		try {
			// R fields are static, so null is passed as the instance; the value read is the
			// layout's integer resource id.
			obj = field.get(null);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adView;
		} catch (IllegalAccessException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adView;
		}
		if ( obj == null ) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adView;
		}
		// Only an Integer can be a layout id; anything else is treated like a missing layout.
		if ( !(obj instanceof Integer) ) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adView;
		}

		int resourceId = ((Integer)obj).intValue();
		// The cast requires the layout's root element to be this SDK's AdView; any other root type
		// throws ClassCastException here.
		adView = (AdView)View.inflate(activity, resourceId, null);
		adView.setAdViewListener(new AdViewListener() {

			@Override
			public void onAdLoaded() {
		    	recived();
			}

			@Override
			public void onAdNothing() {
				failed();
			}

			@Override
			public void onException(Exception e) {
		    	Log.w(TAG,"onException ",e);
		    	failed();
			}

			@Override
			public void onInteractiveAdExpand() {

			}
        });
    	// Loading is requested first and showing second, both right after the listener is
    	// attached.
    	adView.loadAd();
    	adView.showAd();
		return adView;
	}
}
