/*
 * Adds a new blog category off the calling thread and reports the outcome to a Handler. The
 * constructor stores the user ID, password, category name and Handler. run() makes one
 * DefaultJugem.addNewCategory call and packs either the result or the caught exception into a
 * Bundle, which it sends as a single Message.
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
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.converter.ConvertException;

public class AddCategoryThread extends Thread {
	private String jugemId = null;
	private String password = null;
	private String newCategoryName = null;
	private Handler handler = null;

	public AddCategoryThread(String jugemId, String password, String newCategoryName, Handler handler) {
		this.jugemId = jugemId;
		this.password = password;
		this.newCategoryName = newCategoryName;
		this.handler = handler;
	}

	public void run() {
		Message message = new Message();
		// メッセージ用バンドルを作成
		Bundle bBundle = new Bundle();

		Jugem jugem = new DefaultJugem();
		try {
			// カテゴリ追加
			JugemResult result = jugem.addNewCategory(jugemId, password, newCategoryName);
			// On success the bundle carries two entries: the server's JugemResult under
			// "jugem_result" and the submitted name under "add_category", so the receiver learns
			// which category was requested without keeping its own copy.
			bBundle.putSerializable("jugem_result", result);
			bBundle.putString("add_category", newCategoryName);

		} catch (ConvertException e) {
			// Every catch branch stores the exception under the same "exception" key, and the
			// success path never writes that key, so the receiver tells failure from success by
			// which key is present.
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
		// The send sits after the try block, so both the success path and every caught failure
		// produce one message, handled on the Handler's thread rather than this worker thread.
		handler.sendMessage(message);
	}
}
