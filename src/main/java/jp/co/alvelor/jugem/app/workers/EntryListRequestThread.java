/*
 * Loads a user's entry list for a given EntryState through the EntryManager singleton on a
 * background thread, then notifies a Handler with one Message.
 */
package jp.co.alvelor.jugem.app.workers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.alvelor.jugem.api.JugemException;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.app.EntryManager;

/**
 * エントリリストの取得を行うワーカー。<br>
 * 別Threadで実行し、完了時にHandlerに対してメッセージを送出する。<br>
 * Handlerを実装するクラスでは処理結果に応じた処理を行うこと。
 * 
 */
public class EntryListRequestThread extends Thread {

	/** ユーザID */
	private String jugemId = null;
	
	/** エントリ状態 */
	private EntryState entryState = null;
	
	private Handler handler = null;
	
	private Context context = null;
	
	public EntryListRequestThread(String jugemId, EntryState entryState, Handler handler, Context context){
		this.jugemId = jugemId;
		this.entryState = entryState;
		this.handler = handler;
		this.context = context;
	}
	
	public void run() {
		Message message = new Message();
		// メッセージ用バンドルを作成
		Bundle bBundle = new Bundle();

		try {
			// エントリーリストを取得
			EntryManager.getInstance().requestEntryList(jugemId, entryState, context);

		} catch (JugemException e) {
			bBundle.putSerializable("exception", e);
		}

		message.setData(bBundle);
		handler.sendMessage(message);
	}
}
