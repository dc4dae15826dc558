/*
 * Deletes one blog entry on a background thread and tells a Handler how it went. The constructor
 * stores the user ID, password, target Entry and Handler. run() sends only the entry's ID to
 * DefaultJugem.deleteEntry, then sends one Message whose Bundle holds the result and the whole
 * Entry object, or the exception that was caught.
 */
package jp.co.alvelor.jugem.app.workers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.alvelor.jugem.api.AuthenticationException;
import jp.co.alvelor.jugem.api.ConnectException;
import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.Jugem;
import jp.co.alvelor.jugem.api.JugemException;
import jp.co.alvelor.jugem.api.JugemMaintenanceException;
import jp.co.alvelor.jugem.api.ResponseException;
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.converter.ConvertException;

public class DeleteEntryThread extends Thread{
	
	/** ユーザID */
	private String jugemId = null;
	/** MD5で暗号化されたパスワード */
	private String password = null;
	/** 削除対象のエントリ */
	private Entry entry = null;
	private Handler handler = null;
	
	public DeleteEntryThread(String jugemId, String passwordMD5, Entry entry, Handler handler) {
		this.jugemId = jugemId;
		this.password = passwordMD5;
		this.entry = entry;
		this.handler = handler;
	}

	public void run() {
		Message message = new Message();
		// メッセージ用バンドルを作成
		Bundle bBundle = new Bundle();

		Jugem jugem = new DefaultJugem();
		try {
			// エントリ削除
			JugemResult result = jugem.deleteEntry(jugemId, password, entry.getEntryId());
			bBundle.putSerializable("jugem_result", result);
			// The full Entry, not just its ID, goes back under "deleted_entry", so the receiver
			// can identify the removed entry in its own list.
			bBundle.putSerializable("deleted_entry", entry);

		} catch (ConvertException e) {
			// All failure branches share the "exception" key; that key is absent on success.
			bBundle.putSerializable("exception", e);
		} catch (ConnectException e) {
			bBundle.putSerializable("exception", e);
		} catch (AuthenticationException e) {
			bBundle.putSerializable("exception", e);
		} catch (ResponseException e) {
			bBundle.putSerializable("exception", e);
		} catch (JugemMaintenanceException e) {
			bBundle.putSerializable("exception", e);
		} catch (JugemException e) {
			bBundle.putSerializable("exception", e);
		}

		message.setData(bBundle);
		// Reached on success and after any caught exception, so the Handler gets one message per
		// run.
		handler.sendMessage(message);
	}
}
