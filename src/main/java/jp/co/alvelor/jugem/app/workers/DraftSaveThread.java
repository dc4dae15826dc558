/*
 * Stores a draft entry through the DraftManager singleton on a background thread, then sends an
 * empty Message to a Handler to signal completion.
 */
package jp.co.alvelor.jugem.app.workers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.app.DraftManager;

public class DraftSaveThread extends Thread {

	private Entry draft = null;
	private Handler handler = null;
	private Context context = null;

	public DraftSaveThread(Entry draft, Handler handler, Context context) {
		this.draft = draft;
		this.handler = handler;
		this.context = context;
	}

	public void run() {
		Message message = new Message();
		// メッセージ用バンドルを作成
		Bundle bBundle = new Bundle();

		// 下書き管理を取得
		DraftManager dm = DraftManager.getInstance();

		// A positive draft ID means the draft is already stored and gets updated; for example, ID
		// 5 is updated, while 0 or a negative ID is saved as a new draft.
		if (draft.getDraftId() > 0) {
			// 既存の下書きを更新
			dm.update(draft, context);
		} else {
			// 新しい下書きとして保存
			dm.save(draft, context);
		}

		// The bundle is always empty, so the message only signals completion; an exception thrown
		// by DraftManager is not caught and no message is sent then.
		message.setData(bBundle);
		handler.sendMessage(message);
	}
}
