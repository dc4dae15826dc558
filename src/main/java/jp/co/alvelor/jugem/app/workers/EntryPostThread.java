/*
 * Publishes an entry to the blog on a worker thread, either as a new post or as an update, and
 * reports to a Handler. The credentials come from the current user stored for the Context, not
 * from the constructor. run() chooses the API call by entry ID, records which mode ran, and sends
 * one Message holding the result, the entry and the mode, or the caught exception.
 */
package jp.co.alvelor.jugem.app.workers;

import android.content.Context;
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
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.api.converter.ConvertException;
import jp.co.alvelor.jugem.app.EditMode;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

public class EntryPostThread extends Thread{
	
	private Entry entry = null;
	private Handler handler = null;
	private Context context = null;
	
	public EntryPostThread(Entry entry, Handler handler, Context context){
		this.entry = entry;
		this.handler = handler;
		this.context = context;
	}
	
	public void run(){
		Message message = new Message();
		// メッセージ用バンドルを作成
		Bundle bBundle = new Bundle();
		
		// The user is read before the try block; each API call below takes the JugemID and
		// password from it.
		User user  = JUGEMUtil.getCurrentUser(context);		
		
		Jugem jugem = new DefaultJugem();
		try{
			// エントリ投稿
			// entryIdの値を元に、実行APIを変える。
			EditMode postMode =null;
			JugemResult result = null;
			// The entry ID chooses the call: -999 goes to postNewEntry, and any other value, e.g.
			// 42, goes to updateEntry for that existing entry.
			switch(entry.getEntryId()){
			case -999:
				// 新規エントリ
				result = jugem.postNewEntry(user.getJugemId(), user.getPassword(), entry);
				// The new post's ID comes back as the result object and is cast to Integer.
				Integer entryId = (Integer)result.getResultObject(); 
				// When the result object is null the entry keeps -999, so the receiver sees an
				// entry still marked as not yet posted.
				if( entryId != null ) {
					// 投稿成功したので、IDをentryに持たせる。
					entry.setEntryId(entryId);
				}
				postMode = EditMode.New;
				break;
			default:
				// Update path: the entry is sent as it stands, and its ID is not changed.
				result = jugem.updateEntry(user.getJugemId(), user.getPassword(), entry);
				postMode = EditMode.Update;
			}
			// The same entry instance is returned under "posted_entry", and after a new post it
			// now carries the server-assigned ID.
			bBundle.putSerializable("jugem_result", result);
			bBundle.putSerializable("posted_entry", entry);
			// この返却値は完了通知を受け取った元で返却値の判別に使用され、
			// 返却値のハンドリングはこの結果を利用して行われる。
			bBundle.putSerializable("post_mode", postMode);
		}catch(ConvertException e){
			// Each failure branch stores only the exception, so "post_mode" and "posted_entry" are
			// absent whenever "exception" is present.
			bBundle.putSerializable("exception", e);
		}catch(ConnectException e){
			bBundle.putSerializable("exception", e);
		}catch(AuthenticationException e){
			bBundle.putSerializable("exception", e);
		}catch(ResponseException e){
			bBundle.putSerializable("exception", e);
		}catch(JugemMaintenanceException e){
			bBundle.putSerializable("exception", e);
		}catch(JugemException e){
			bBundle.putSerializable("exception", e);
		}
		
		message.setData(bBundle);
		// Sent after both success and any caught exception, so the Handler gets one message per
		// run.
		handler.sendMessage(message);
	}
}
