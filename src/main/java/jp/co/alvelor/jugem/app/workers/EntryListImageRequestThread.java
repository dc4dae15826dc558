/*
 * Downloads the thumbnail of each entry in a list on a worker thread and stores each image that
 * loads in ImageCache. As it goes, it sends empty Messages to a Handler to ask for a list redraw:
 * one early and one at the end.
 */
package jp.co.alvelor.jugem.app.workers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.util.ImageUtil;
import jp.co.alvelor.jugem.app.util.ImageCache;

public class EntryListImageRequestThread extends Thread {

	/** 取得するEntryリスト */
	private List<Entry> entryList = null;
	private Handler handler = null;
	private Activity activity = null;

	public EntryListImageRequestThread(List<Entry> entries, Handler handler,
			Activity activity) {
		this.entryList = entries;
		this.handler = handler;
		this.activity = activity;
	}

	// 指定したハンドラ宛にメッセージを送出してリストの表示更新を依頼する。
	private void sendInvalidateMessage() {
		// With no Handler the message is skipped, but images are still downloaded and cached.
		if (handler != null) {
			Message m = new Message();
			Bundle b = new Bundle();

			m.setData(b);
			handler.sendMessage(m);
		}
	}

	public void run() {

		// A null or empty list does nothing and sends no message at all.
		if (entryList != null && entryList.size() > 0) {
			// リストの1/4まで取得した時点でUIに対して更新依頼を出す。
			int sendMsgCount = 4;
			// Integer division: 10 entries give an interval of 2, so the early refresh goes out
			// after index 2 (three images attempted); with fewer than 4 entries the interval is 0,
			// so it fires right after the first image.
			int sendMsgInterval = entryList.size() / sendMsgCount;

			// 一覧取得されているEntryの画像をすべて取得
			for (int i = 0; i < entryList.size(); i++) {
				Bitmap bm = ImageUtil.requestListImage(entryList.get(i).getImageUrl());
				// A null bitmap is not cached, but the loop continues with the next entry.
				if (bm != null) {
					// 画像をキャッシュにセット
					ImageCache.putCacheImage(entryList.get(i).getImageUrl(), bm);
				}

				if( i == sendMsgInterval ) {
					sendInvalidateMessage();
				}
			}

			// 最後に必ず更新依頼を出す。
			sendInvalidateMessage();
		}
	}
}
