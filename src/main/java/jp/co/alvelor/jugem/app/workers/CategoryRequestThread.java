/*
 * Fetches the user's category list through the CategoryManager singleton on a background thread,
 * then notifies a Handler with one Message.
 */
package jp.co.alvelor.jugem.app.workers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.alvelor.jugem.api.JugemException;
import jp.co.alvelor.jugem.app.CategoryManager;

/**
 * カテゴリ情報の取得を行うワーカー。<br>
 * 別Threadで実行し、完了時にHandlerに対してメッセージを送出する。<br>
 * Handlerを実装するクラスでは処理結果に応じた処理を行うこと。
 * 
 */
public class CategoryRequestThread extends Thread {

	/** ユーザID */
	private String jugemId = null;
	
	private Handler handler = null;
	
	public CategoryRequestThread(String jugemId, Handler handler){
		this.jugemId = jugemId;
		this.handler = handler;
	}
	
	public void run() {
		Message message = new Message();
		// メッセージ用バンドルを作成
		Bundle bBundle = new Bundle();

		try {
			// カテゴリリストを取得
			CategoryManager.getInstance().requestCategories(this.jugemId);

		} catch (JugemException e) {
			bBundle.putSerializable("exception", e);
		}

		message.setData(bBundle);
		handler.sendMessage(message);
	}
}
