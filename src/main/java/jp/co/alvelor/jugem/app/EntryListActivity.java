/*
 * Shows the logged-in user's blog entries as a list with three tabs: public, closed and draft.
 * Public and closed lists are fetched on a worker thread that posts to entryListHandler, which
 * rebuilds the adapter from EntryManager's cache and adds month heading rows; drafts are read
 * directly from DraftManager. Tapping a row opens EditActivity. The adapter reports deletions
 * through deleteEntryHandler, which removes the entry from both the adapter and the cache.
 * listStateType is the shared state that decides which source a reload uses, and the public
 * insert, replace and remove methods work on the same adapter.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Calendar;
import java.util.List;

import jp.co.alvelor.jugem.api.JugemException;
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.widget.EntryAdapter;
import jp.co.alvelor.jugem.app.workers.EntryListRequestThread;

public class EntryListActivity extends Activity {
	private Tracker tracker = null;

	private EntryAdapter entryListAdapter = null;

	/**
	 * Shared singleton whose cache lives on after this activity, so deletions made here also
	 * change what later reloads return.
	 */
	private EntryManager entryManager = EntryManager.getInstance();

	private DraftManager draftManager = DraftManager.getInstance();

	/**
	 * Last list read in createEntryList; it is the same list object EntryManager stores, so
	 * removing from it changes the cache too.
	 */
	private List<Entry> entryList = null;

	private User user = null;

	private Button publicBtn = null;
	private Button closeBtn = null;
	private Button draftBtn = null;

	/**
	 * Selected tab; it chooses between the network path and the draft path in onResume, tab clicks
	 * and row taps, and starts as Public to match the disabled public button set in onCreate.
	 */
	private EntryState listStateType = EntryState.Public;

	/**
	 * 投稿一覧を表示するために呼ばれるハンドラ.
	 */
	private Handler entryListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			createEntryList();

			JUGEMUtil.closeProgressDialog(EntryListActivity.this);
		}
	};

	/**
	 * エントリーを削除するために呼ばれるハンドラ. 成功した場合は、リストから削除.
	 */
	private Handler deleteEntryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JUGEMUtil.closeProgressDialog(EntryListActivity.this);

			Bundle data = msg.getData();
			if (data.containsKey("jugem_result")) {
				JugemResult jugemResult = (JugemResult) data.get("jugem_result");
				switch (jugemResult.getCode()) {
				case JugemResult.RESULT_CODE_SUCCESSFUL:
					Entry deletedEntry = (Entry) data.get("deleted_entry");

					// Removing from the cached list as well as the adapter is needed because
					// createEntryList rebuilds from the cache and would otherwise bring the entry
					// back.
					entryListAdapter.remove(deletedEntry);
					entryManager.delete(deletedEntry);

					createEntryList();
					JUGEMUtil.notify(R.string.message_entry_deleted, EntryListActivity.this);
					break;
				default:
					// The toast appends the result code in brackets, so code 3 shows the failure
					// message followed by [3].
					Toast.makeText(EntryListActivity.this,
							getString(R.string.message_failed_to_delete_entry) + " [" + jugemResult.getCode() + "]", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (data.containsKey("exception")) {
				Exception e = (Exception) data.getSerializable("exception");
				JUGEMUtil.showErrorDialogByException(e, EntryListActivity.this);
			} else {
				Toast.makeText(EntryListActivity.this, R.string.message_failed_to_delete_entry, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 編集画面を起動.
	 */
	private void startEditActivity(Entry entry, EditMode editMode) {
		// The entry and mode travel as extras; the request code -1 is negative, so
		// onActivityResult is not called for this launch.
		Intent entryEditIntent = new Intent(this, EditActivity.class);
		entryEditIntent.putExtra("extra_key_position", "alone");
		entryEditIntent.putExtra("extra_key_edit_mode", editMode);
		entryEditIntent.putExtra("extra_key_entry", entry);
		startActivityForResult(entryEditIntent, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// ログイン中のユーザ情報を再取得.
		User currentUser = JUGEMUtil.getCurrentUser(this);
		// The current tab is reloaded with the stored user first; if the logged-in jugemId then
		// differs, the field switches to the new user and the tab loads again for them.
		switch (listStateType) {
		case Public:
		case Close:
			initEntryList(user, listStateType);
			break;
		case Draft:
			addDraftList();
			break;
		}

		// ログインユーザが変更されていた場合は、投稿記事を再度取得.
		if (!user.getJugemId().equals(currentUser.getJugemId())) {
			user = currentUser;
			switch (listStateType) {
			case Public:
			case Close:
				initEntryList(user, listStateType);
				break;
			case Draft:
				addDraftList();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_list);

		// Google Analytics
		tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-00000000-0");
		tracker.setStartSession(true);
		tracker.trackView("/EntryListActivity");

		// ヘッダを変更.
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		TextView headerTitle = (TextView) header.findViewById(R.id.text_header_title);
		headerTitle.setText(R.string.header_article_list);

		publicBtn = (Button) findViewById(R.id.button_entry_list_public);
		setOnClickListTypeButton(EntryState.Public, publicBtn);
		closeBtn = (Button) findViewById(R.id.button_entry_list_close);
		setOnClickListTypeButton(EntryState.Close, closeBtn);
		draftBtn = (Button) findViewById(R.id.button_draft_list);
		setOnClickListTypeButton(EntryState.Draft, draftBtn);

		// The public tab starts highlighted and unclickable because listStateType starts as
		// Public.
		publicBtn.setTextColor(getResources().getColor(R.color.deep_blue));
		publicBtn.setClickable(false);

		JUGEMUtil.setEntryListActivity(this);

		user = JUGEMUtil.getCurrentUser(this);

		// 投稿一覧の表示を開始する.
		ListView entryListView = (ListView) findViewById(R.id.entry_list);
		// Shows the entry_list_empty view whenever the adapter has no rows.
		entryListView.setEmptyView(this.findViewById(R.id.entry_list_empty));
		entryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Entry currentEntry = entryListAdapter.getItem(position);
				// Drafts open in Draft mode and both published tabs open in Update mode; the
				// analytics label records which tab the tap came from.
				switch (listStateType) {
				case Public:
					startEditActivity(currentEntry, EditMode.Update);
					tracker.trackEvent("entry_list", "update", "public", 1L);
					break;
				case Close:
					startEditActivity(currentEntry, EditMode.Update);
					tracker.trackEvent("entry_list", "update", "close", 1L);
					break;
				case Draft:
					startEditActivity(currentEntry, EditMode.Draft);
					tracker.trackEvent("entry_list", "update", "draft", 1L);
					break;
				}
			}
		});

		// 削除用のハンドラを渡してアダプタをセットします。
		entryListAdapter = new EntryAdapter(deleteEntryHandler, this, getApplicationContext(), R.layout.entry_item);
		entryListView.setAdapter(entryListAdapter);

		// First load of the Public tab; the reply arrives in entryListHandler.
		initEntryList(user, listStateType);
	}

	/**
	 * Each listener stores its own state and reloads that tab's data. It then highlights the
	 * chosen button and makes only that one unclickable, so tapping the active tab again does not
	 * reload it.
	 */
	private void setOnClickListTypeButton(final EntryState entryState, Button button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listStateType = entryState;
				switch (listStateType) {
				case Public:
					initEntryList(user, listStateType);

					publicBtn.setTextColor(getResources().getColor(R.color.deep_blue));
					publicBtn.setBackgroundResource(R.drawable.bg_entrylist_active);
					publicBtn.setClickable(false);
					closeBtn.setTextColor(getResources().getColor(R.color.text_black));
					closeBtn.setBackgroundResource(R.drawable.bg_entrylist_inactive);
					closeBtn.setClickable(true);
					draftBtn.setTextColor(getResources().getColor(R.color.text_black));
					draftBtn.setBackgroundResource(R.drawable.bg_entrylist_inactive);
					draftBtn.setClickable(true);

					tracker.trackEvent("entry_list", "sort", "public", 1L);
					break;
				case Close:
					initEntryList(user, listStateType);

					publicBtn.setTextColor(getResources().getColor(R.color.text_black));
					publicBtn.setBackgroundResource(R.drawable.bg_entrylist_inactive);
					publicBtn.setClickable(true);
					closeBtn.setTextColor(getResources().getColor(R.color.deep_blue));
					closeBtn.setBackgroundResource(R.drawable.bg_entrylist_active);
					closeBtn.setClickable(false);
					draftBtn.setTextColor(getResources().getColor(R.color.text_black));
					draftBtn.setBackgroundResource(R.drawable.bg_entrylist_inactive);
					draftBtn.setClickable(true);

					tracker.trackEvent("entry_list", "sort", "close", 1L);
					break;
				case Draft:
					// Drafts load synchronously, so this branch uses no progress dialog or worker
					// thread.
					addDraftList();

					publicBtn.setTextColor(getResources().getColor(R.color.text_black));
					publicBtn.setBackgroundResource(R.drawable.bg_entrylist_inactive);
					publicBtn.setClickable(true);
					closeBtn.setTextColor(getResources().getColor(R.color.text_black));
					closeBtn.setBackgroundResource(R.drawable.bg_entrylist_inactive);
					closeBtn.setClickable(true);
					draftBtn.setTextColor(getResources().getColor(R.color.deep_blue));
					draftBtn.setBackgroundResource(R.drawable.bg_entrylist_active);
					draftBtn.setClickable(false);

					tracker.trackEvent("entry_list", "sort", "draft", 1L);
					break;
				}
			}
		});
	}

	/**
	 * 投稿一覧取得のリクエストを投げるスレッドを開始します。
	 */
	private void initEntryList(User user, EntryState entryState) {
		// entryListHandler closes this dialog once the thread posts its message.
		JUGEMUtil.showProgressDialog(R.string.message_please_wait, true, this);
		(new EntryListRequestThread(user.getJugemId(), entryState, entryListHandler, this)).start();
	}

	/**
	 * リストビューに表示されている情報をリフレッシュします。
	 */
	public void refreshEntryList() {
		// Does nothing before onCreate creates the adapter; otherwise it redraws rows whose data
		// changed in place.
		if (entryListAdapter != null) {
			entryListAdapter.notifyDataSetChanged();
			ListView entryListView = (ListView) findViewById(R.id.entry_list);
			entryListView.invalidateViews();
		}
	}

	/**
	 * 投稿一覧に表示させるための記事エントリを追加します。
	 */
	public void insertEntry(Entry entry, int index) {
		int entryCount = entryListAdapter.getCount();
		// MAX_ENTRY_SIZE is the page size EntryManager asks the server for. When the list is full,
		// the last item is dropped from both the adapter and the cache before the new one is
		// inserted. Month heading rows also count toward getCount.
		if (entryCount == JUGEMUtil.MAX_ENTRY_SIZE) {
			Entry innerEntry = entryListAdapter.getItem(entryCount - 1);
			entryListAdapter.remove(innerEntry);
			entryManager.delete(innerEntry);
		}
		// With a full list, the drop above keeps the count at MAX_ENTRY_SIZE: the last row goes
		// and the new entry takes the given index.
		entryListAdapter.insert(entry, index);
	}

	/**
	 * エントリリストの指定エントリを置き換え
	 * 
	 * @param entry 新しいエントリ
	 */
	public void replaceEntry(Entry entry) {
		// Finds the first row with a matching entry id and puts the new object at the same
		// position; with no match the list is unchanged. Only the adapter changes, not
		// EntryManager's cache.
		for (int i = 0; i < entryListAdapter.getCount(); i++) {
			Entry innerEntry = entryListAdapter.getItem(i);
			if (innerEntry.getEntryId() == entry.getEntryId()) {
				entryListAdapter.remove(innerEntry);
				entryListAdapter.insert(entry, i);
				break;
			}
		}
	}

	/**
	 * 記事一覧の表示. 月が変わるごとに見出しを挿入.
	 */
	private void createEntryList() {
		// Clears old rows, headings included, before rebuilding.
		if (entryListAdapter.getCount() > 0) {
			clearEntryList();
		}

		// -1 never equals a Calendar month or year, so the first entry always gets a heading.
		int currentMonth = -1;
		int currentYear = -1;

		// Uses the logged-in user rather than the user field, so the list follows a user change
		// even before onResume updates the field.
		User currentUser = JUGEMUtil.getCurrentUser(this);

		try {
			// If nothing is cached for this user, getEntryList fetches the list synchronously
			// right here.
			entryList = entryManager.getEntryList(currentUser.getJugemId(), listStateType, EntryListActivity.this);

			for (int i = 0; i < entryList.size(); i++) {
				Entry tmpEntry = entryList.get(i);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(tmpEntry.getCreateOn());

				int month = calendar.get(Calendar.MONTH);
				int year = calendar.get(Calendar.YEAR);

				// A heading is added whenever the month or year differs from the previous entry's;
				// months 5, 5, 4 of one year give heading, entry, entry, heading, entry.
				if (currentMonth != month || currentYear != year) {
					Entry monthEntry = new Entry();
					// Calendar.MONTH is zero-based, hence the +1: a MONTH of 0 gives a label
					// ending in /1.
					monthEntry.setDateLabel(year + "/" + (month + 1));
					entryListAdapter.add(monthEntry);
					currentMonth = month;
					currentYear = year;
				}

				entryListAdapter.add(tmpEntry);
			}
		} catch (JugemException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下書き削除.
	 * 
	 * @param draft 削除下書き
	 * @return 削除結果
	 */
	public int removeDraft(Entry draft) {
		for (int i = 0; i < entryListAdapter.getCount(); i++) {
			Entry tmpDraft = entryListAdapter.getItem(i);
			// A draft matches on both jugemId and draftId; only the first match is removed from
			// the adapter.
			if (tmpDraft.getJugemId().equals(draft.getJugemId()) && tmpDraft.getDraftId() == draft.getDraftId()) {
				entryListAdapter.remove(tmpDraft);
				entryListAdapter.notifyDataSetChanged();
				break;
			}
		}
		// DraftManager deletes the draft whether or not a row matched, and its result is returned
		// unchanged.
		return draftManager.delete(draft, this);
	}

	/**
	 * 下書き一覧の表示.
	 */
	private void addDraftList() {
		// Unlike createEntryList, this path adds no month headings for drafts.
		if (entryListAdapter.getCount() > 0) {
			entryListAdapter.clear();
		}

		User currentUser = JUGEMUtil.getCurrentUser(this);
		List<Entry> draftList = draftManager.getDraftList(currentUser.getJugemId(), EntryListActivity.this);

		for (int i = 0; i < draftList.size(); i++) {
			entryListAdapter.add(draftList.get(i));
		}

		// Closes any progress dialog here because the draft path never reaches entryListHandler.
		JUGEMUtil.closeProgressDialog(this);
	}

	/**
	 * 投稿一覧をクリアします。
	 */
	public void clearEntryList() {
		entryListAdapter.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
