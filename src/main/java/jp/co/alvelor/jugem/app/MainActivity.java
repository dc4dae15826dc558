/*
 * Hosts the app's four screens as tabs (edit, entry list, preview, settings), shows the active
 * account ID in the title, and makes the back key step back through visited tabs. onCreate takes
 * the account from the "user" extra or, without extras, the default account, then adds one tab per
 * activity, styles the tabs, and hides the tab strip through reflection. The tab-change listener
 * keeps history, which dispatchKeyEvent pops when back is pressed. onResume compares the held
 * account with JUGEMUtil's current one and retitles on a change, and the options menu opens the
 * account settings screen.
 */
package jp.co.alvelor.jugem.app;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

/**
 * JUGEM投稿を処理するActivityクラス
 * 
 */
public class MainActivity extends TabActivity implements TabHost.TabContentFactory {

	/** タブID：投稿 */
	private static final String TAB_ID_EDIT = "edit";
	/** タブID：プレビュー */
	private static final String TAB_ID_PREVIEW = "preview";
	/** タブID：ENTRYリスト */
	private static final String TAB_ID_ENTRY_LIST = "entryList";
	/** タブID：設定 */
	private static final String TAB_ID_SETTINGS = "setings";

	/** ユーザ */
	private User user = null;

	/**
	 * 戻る画面遷移履歴
	 */
	protected ArrayList<String> history;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// ユーザが差し替わったら、ユーザIDを再設定
		User currentUser = JUGEMUtil.getCurrentUser(getApplicationContext());
		// Only the IDs are compared, so switching to another account updates both the held user
		// and the title, while the same account leaves both unchanged.
		if (!user.getJugemId().equals(currentUser.getJugemId())) {
			user = currentUser;

			// ユーザ名をタイトルに設定
			setTitle(getString(R.string.app_name) + " [ " + user.getJugemId()
					+ " ]");
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only super is called, so getIntent() still returns the first intent and a "user" extra
		// in a later intent is not read here; the title follows the current user in onResume
		// instead.
		super.onNewIntent(intent);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// アクティビティのレスポンスをエラーダイアログを出すアクティビティとして設定
		JUGEMUtil.setMainActivity(this);

		// ユーザー名をタイトルに設定
		Bundle bundle = getIntent().getExtras();
		// Any extras bundle is taken as carrying the "user" extra that the account settings screen
		// sends; only a launch without extras falls back to the default account.
		if (bundle != null) {
			this.user = (User) bundle.get("user");
		} else {
			this.user = JUGEMUtil.getDefaultUser(this);
		}
		setTitle(getString(R.string.app_name) + " [ " + user.getJugemId() + " ]");
		Resources res = getResources();
		TabHost tabHost = getTabHost();

		// The list must exist before any tab is added or selected, because the change listener
		// below writes to it.
		history = new ArrayList<String>();

		// タブ変更イベントを追加
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Keeps tab IDs in visit order with the latest last; a tab visited again is moved to
				// the end, so each ID is listed once.
				int index = history.indexOf(tabId);
				// For example, history [edit, entryList] with edit chosen again becomes
				// [entryList, edit].
				if (index >= 0) {
					history.remove(index);
					history.add(tabId);
				} else {
					history.add(tabId);
				}

			}
		});

		// 投稿 Tab
		TabHost.TabSpec editTab = tabHost.newTabSpec(TAB_ID_EDIT);
		editTab.setIndicator(getString(R.string.tab_label_edit),
				res.getDrawable(R.drawable.jugem_tab_style_icon_write));

		// タブで起動しているのでを別の画面だと教える
		Intent intent = new Intent(this, EditActivity.class);
		// These extras tell EditActivity that it runs inside a tab and should start a new entry.
		intent.putExtra("extra_key_position", "tab");

		// 編集モード設定
		intent.putExtra("extra_key_edit_mode", EditMode.New);

		editTab.setContent(intent);

		// ENTRYリスト Tab
		TabHost.TabSpec entryListTab = tabHost.newTabSpec(TAB_ID_ENTRY_LIST);
		entryListTab.setIndicator(getString(R.string.tab_label_entry_list),
				res.getDrawable(R.drawable.jugem_tab_style_icon_entry_list));
		entryListTab.setContent(new Intent(this, EntryListActivity.class));

		// プレビュー Tab
		TabHost.TabSpec previewTab = tabHost.newTabSpec(TAB_ID_PREVIEW);
		previewTab.setIndicator(getString(R.string.tab_label_preview),
				res.getDrawable(R.drawable.jugem_tab_style_icon_preview));
		previewTab.setContent(new Intent(this, PreviewActivity.class));

		// 設定 Tab
		TabHost.TabSpec settingsTab = tabHost.newTabSpec(TAB_ID_SETTINGS);
		settingsTab.setIndicator(getString(R.string.tab_label_settings),
				res.getDrawable(R.drawable.jugem_tab_style_icon_setting_list));
		settingsTab.setContent(new Intent(this, BlogPreferenceActivity.class));

		// Tab追加
		tabHost.addTab(editTab);
		tabHost.addTab(entryListTab);
		tabHost.addTab(previewTab);
		tabHost.addTab(settingsTab);
		// setCurrentTab fires the change listener, so history starts with the edit tab.
		tabHost.setCurrentTab(JUGEMUtil.TAB_INDEX_EDIT);

		// カラー設定
		for (int i = 0; i < 4; i++) {
			Drawable indicator = getResources().getDrawable(
					R.drawable.jugem_tab_style);

			tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(indicator);

			TextView textView = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setTextSize(12.0f);
		}

		// タブの下線を非表示にする
		TabWidget tabWidget = this.getTabWidget();
		// Private strip fields are replaced with a transparent drawable; if they are absent,
		// setStripEnabled(false) is called by reflection instead, and any other failure is
		// ignored, leaving the strip visible.
		Field field;
		try {
			field = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
			Field field2 = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			if (!field2.isAccessible()) {
				field2.setAccessible(true);
			}
			field.set(tabWidget, getResources().getDrawable(R.color.transparent));
			field2.set(tabWidget, getResources().getDrawable(R.color.transparent));
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
			try {
				Method method = tabWidget.getClass().getDeclaredMethod(
						"setStripEnabled", boolean.class);
				method.invoke(tabWidget, false);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (IllegalArgumentException e) {
		} catch (Resources.NotFoundException e) {
		} catch (IllegalAccessException e) {
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a back key-down with at least two visited tabs is handled here; otherwise the
		// default handling applies. For example, [edit, preview, settings] drops settings, takes
		// preview as the target, then drops it to leave [edit]; selecting preview fires the change
		// listener, which appends it again, giving [edit, preview].
		if (history.size() > 1 && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			// Backボタン
			// 最後の要素を削除
			history.remove(history.size() - 1);
			// 最後の要素のインデックスを取得
			String tag = history.get(history.size() - 1);
			// 最後から2つ目の要素を削除
			history.remove(history.size() - 1);

			getTabHost().setCurrentTabByTag(tag);

		} else {

			return super.dispatchKeyEvent(event);
		}

		// Consuming the key here stops the default back handling, so only the tab changes.
		return true;
	}

	/** オプションメニュー：Edit */
	private static final int MENU_ID_EDIT = (Menu.FIRST + 1);
	/** オプションメニュー：プリファレンス */
	private static final int MENU_ID_PREFERENCE = (Menu.FIRST + 2);
	private static final int MENU_ID_MENU3 = (Menu.FIRST + 3);

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu is shown, so the size check adds the single
		// icon-only item (null title) just once.
		if (menu.size() == 0) {
			menu.add(0, MENU_ID_PREFERENCE, 0, null).setIcon(
					R.drawable.option_change_account);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// Only the settings item is handled; any other ID returns false.
		case MENU_ID_PREFERENCE:
			// ユーザ設定画面表示
			JUGEMUtil.startJugemPreference(this);
			ret = true;
			break;
		}
		return ret;
	}

	/**
	 * 指定したタブを表示します
	 * @param tabIndex タブインデックス
	 */
	public void setCurrentTabIndex(int tabIndex) {
		TabHost tabHost = getTabHost();
		// Selecting a tab this way also fires the change listener, so the tab is recorded in
		// history.
		tabHost.setCurrentTab(tabIndex);
	}

	@Override
	public View createTabContent(String tag) {
		// No tab is given this factory, since each tab's content is an Intent, so returning null
		// here has no effect on the tabs.
		return null;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
