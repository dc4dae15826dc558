/*
 * Changes the account password on a worker thread and reports the outcome to a Handler. The
 * constructor stores the user ID, the current and new password strings, and the Handler. run()
 * makes one DefaultJugem.changePassword call, then sends one Message whose Bundle holds either the
 * JugemResult and the new password, or the caught exception.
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

public class ChangePasswordThread extends Thread {

	/** ユーザID */
	private String jugemId = null;
	/** MD5で暗号化されたパスワード */
	private String password = null;
	/** MD5で暗号化された新しいパスワード */
	private String newPasswordMD5 = null;
	private Handler handler = null;

	/**
	 * コンストラクタ
	 * 
	 * @param jugemId ユーザID
	 * @param passwordMD5　MD5で暗号化されたパスワード
	 * @param newPasswordMD5 MD5で暗号化された新しいパスワード
	 * @param handler ワーカー作成元のHandler
	 */
	public ChangePasswordThread(String jugemId, String passwordMD5, String newPasswordMD5, Handler handler) {
		this.jugemId = jugemId;
		this.password = passwordMD5;
		this.newPasswordMD5 = newPasswordMD5;
		this.handler = handler;
	}

	public void run() {
		Message message = new Message();
		// メッセージ用バンドルを作成
		Bundle bBundle = new Bundle();

		Jugem jugem = new DefaultJugem();
		try {
			// パスワード変更
			JugemResult result = jugem.changePassword(jugemId, password, newPasswordMD5);
			bBundle.putSerializable("jugem_result", result);
			// The new password value is echoed under "new_password" alongside "jugem_result", so
			// the receiver can take it from the message instead of holding its own copy while the
			// request runs.
			bBundle.putString("new_password", newPasswordMD5);

		} catch (ConvertException e) {
			// Every branch stores the exception under "exception", a key the success path never
			// writes, so a receiver can test for that key first to detect failure.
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
		// Placed after the try block, so success and every caught exception each lead to exactly
		// one message on the Handler's thread.
		handler.sendMessage(message);
	}
}
