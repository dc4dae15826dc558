/*
 * Builds an ad view from three string parameters, routes its load-success and load-failure
 * callbacks to recived() and failed(), and starts loading before returning the view. If any
 * parameter is missing, it returns null without creating a view.
 */
package com.jalreza.adapters;

import android.app.Activity;
import android.view.View;

import com.jalreza.AdapterBase;

import java.util.Map;

import jp.co.nobot.libAdMaker.AdMakerListener;
import jp.co.nobot.libAdMaker.libAdMaker;

/**
 * <p>AdMakerアダプタークラスです。</p>
 *
 */
public class AdMakerAdapter extends AdapterBase{

	@Override
	protected View createView(final Activity activity, final Map<String, String> params) {

		final String siteId = params.get("SiteID");
		final String zoneId = params.get("ZoneID");
		final String url = params.get("AdUrl");

		if (siteId == null || zoneId == null || url == null) return null;

		final libAdMaker admaker = new libAdMaker(activity);
		admaker.siteId = siteId;
		admaker.zoneId = zoneId;
		admaker.setUrl(url);
		// The listener is set before start() so that the outcome of this load is passed on. An
		// error message is ignored; any failure just calls failed().
		admaker.setAdMakerListener(new AdMakerListener() {

			//AdMakerView取得成功したときのコールバックメソッド
			public void onReceiveAdMaker()
			{
				recived();
			}

			//AdMakerView取得失敗したときのコールバックメソッド
			public void onFailedToReceiveAdMaker(String errorMsg)
			{
				failed();
			}
		});
		admaker.start();

		return admaker;
	}
}
