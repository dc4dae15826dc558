/*
 * Renames the user's blog in the background and reports back through a Handler. The constructor
 * stores the user ID, password, new name and Handler. run() makes one DefaultJugem.updateBlogName
 * call, then sends a single Message whose Bundle holds either the JugemResult and the requested
 * name, or the exception that ended the call.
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

public class BlogNameUpdateThread extends Thread {

	/** ユーザID */
	private String jugemId = null;
	/** MD5で暗号化されたパスワード */
	private String password = null;
	/** 新しいブログ名 */
	private String newBlogName = null;
	private Handler handler = null;

	public BlogNameUpdateThread(String jugemId, String passwordMD5, String newBlogName, Handler handler) {
		this.jugemId = jugemId;
		// The constructor parameter is named passwordMD5 but is stored in the field password and
		// passed to the API unchanged.
		this.password = passwordMD5;
		this.newBlogName = newBlogName;
		this.handler = handler;
	}

	public void run() {
		Message message = new Message();
		// メッセージ用バンドルを作成
		Bundle bBundle = new Bundle();

		Jugem jugem = new DefaultJugem();
		try {
			// ブログ名変更
			JugemResult result = jugem.updateBlogName(jugemId, password, newBlogName);
			// On success the receiver finds the server result under "jugem_result" and the name
			// that was sent under "new_blog_name".
			bBundle.putSerializable("jugem_result", result);
			bBundle.putString("new_blog_name", newBlogName);

		} catch (ConvertException e) {
			// Each catch writes the exception to the same "exception" key; the receiver inspects
			// the exception object if it needs the specific type.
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
		// Runs after the try block in both the success case and the caught-failure case,
		// delivering the bundle to the Handler's thread.
		handler.sendMessage(message);
	}
}
