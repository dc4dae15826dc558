/*
 * Removes the stored Twitter token for a user on a worker thread and reports to a Handler. The
 * constructor stores the user ID, password and Handler. run() makes one
 * DefaultJugem.deleteTwitterToken call and sends a single Message whose Bundle carries either the
 * JugemResult or the caught exception.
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

public class DeleteTwitterTokenThread extends Thread{
	/** ユーザID */
	private String jugemId = null;
	/** MD5暗号化されたパスワード */
	private String password = null;
	private Handler handler = null;

	/**
	 * コンストラクタ
	 * 
	 * @param jugemId ユーザID
	 * @param passwordMD5 MD5で暗号化されたパスワード
	 * @param handler ワーカー作成元のHandler
	 */
	public DeleteTwitterTokenThread(String jugemId, String passwordMD5, Handler handler) {
		this.jugemId = jugemId;
		this.password = passwordMD5;
		this.handler = handler;
	}

	public void run() {
		Message message = new Message();
		// メッセージ用バンドルを作成
		Bundle bBundle = new Bundle();

		Jugem jugem = new DefaultJugem();
		try {
			// Twitterトークンを削除する
			JugemResult result = jugem.deleteTwitterToken(jugemId, password);
			// Unlike most workers here, success puts only "jugem_result" in the bundle, because
			// the request has no input value besides the credentials to echo back.
			bBundle.putSerializable("jugem_result", result);

		} catch (ConvertException e) {
			// Whichever clause catches the exception, it is stored under the same "exception" key,
			// so catch order has no effect on what the receiver sees.
			bBundle.putSerializable("exception", e);
		} catch (JugemException e) {
			bBundle.putSerializable("exception", e);
		} catch (ConnectException e) {
			bBundle.putSerializable("exception", e);
		} catch (AuthenticationException e) {
			bBundle.putSerializable("exception", e);
		} catch (ResponseException e) {
			bBundle.putSerializable("exception", e);
		} catch (JugemMaintenanceException e) {
			bBundle.putSerializable("exception", e);
		}

		message.setData(bBundle);
		// Sends the bundle after both success and caught failure, giving the Handler one message
		// per run.
		handler.sendMessage(message);
	}
}
