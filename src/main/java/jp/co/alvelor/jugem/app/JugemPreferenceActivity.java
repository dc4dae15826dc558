/*
 * Builds, in code, a settings screen that lists the stored blog accounts and lets the user switch
 * the posting account, pick a main account, delete an account, add or sign up an account, or open
 * two web pages. onCreate builds the fixed skeleton once through createPreferenceScreen, which
 * stores the two account categories in fields. onResume and the change listeners then call
 * createUserPreference, which empties and refills those categories from UserManager's current
 * list, so the skeleton must exist before the first refill. Clicks on fixed rows reach
 * onPreferenceClick by key, while account rows and list rows carry their own listeners. The
 * tracker set in onCreate is shared by every handler that records an event.
 */
package jp.co.alvelor.jugem.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalreza.AdstirTerminate;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.List;

import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

/**
 * JUGEMユーザー設定画面
 */
public class JugemPreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	/** 設定キー */
	private static final String PREF_KEY_JUGEMID_SETUP = "jugem_user_setup";
	/**
	 * onPreferenceClick dispatches only on the setup, signup, information and terms keys; the
	 * main-account and delete keys label list rows built in createUserPreference, and the version
	 * key labels a row with no click listener.
	 */
	private static final String PREF_KEY_DEFAULT_USER_SETUP = "default_jugem_user_setup";
	private static final String PREF_KEY_USER_DELETE = "jugem_user_delete";
	private static final String PREF_KEY_SIGNUP = "signup";
	private static final String PREF_KEY_INFORMATION = "information";
	private static final String PREF_KEY_TERMS = "terms";
	private static final String PREF_KEY_APP_VERSION = "application_version";

	/** GA Tracker */
	private Tracker tracker = null;

	/** JUGEMカテゴリー */
	private PreferenceCategory jugemUserCategory = null;
	/** ユーザ設定カテゴリー */
	private PreferenceCategory userSettingCategory = null;

	/** ユーザ管理クラス */
	private UserManager userManager = UserManager.getInstance();

	/**
	 * Built lazily the first time the account list is empty, then reused by later refills, and
	 * dismissed in onDestroy.
	 */
	private AlertDialog userSettingAlertDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createPreferenceScreen assigns jugemUserCategory and userSettingCategory, which
		// createUserPreference dereferences; onResume runs after onCreate, so the fields are set
		// before the first refill.
		setContentView(R.layout.jugem_prefernce);
		setPreferenceScreen(createPreferenceScreen());

		// GA Tracker取得
		tracker = GoogleAnalytics.getInstance(getApplicationContext())
				.getTracker("UA-00000000-0");
		// Handlers created later in this class call trackEvent on this field, so it is assigned
		// here before any of them can run.
		tracker.setStartSession(true);
		tracker.trackView("/JugemPreferenceActivity");
	}

	@Override
	protected void onResume() {
		// Rebuilding on every resume picks up accounts that other screens, such as setup or
		// signup, added or removed while this screen was hidden.
		super.onResume();

		// ユーザリスト取得
		List<User> userList = userManager.getUserList(this);
		// ユーザ設定項目作成
		createUserPreference(userList);
	}

	/**
	 * ユーザ設定項目作成
	 * @param userList JUGEMユーザリスト
	 */
	private void createUserPreference(List<User> userList) {
		// カテゴリー下の設定項目を一掃して、再生成する
		jugemUserCategory.removeAll();
		// Emptying both categories first lets this method run again and again without duplicating
		// rows; the categories stay attached to the root screen.
		userSettingCategory.removeAll();

		// ユーザリストを作成
		if (userList != null && userList.size() > 0) {
			// One plain row per account, in list order.
			for (int i = 0; i < userList.size(); i++) {
				User user = userList.get(i);
				Preference userPref = new Preference(this);
				// The key carries the ID so that the click listener can recover it; for example,
				// ID "abc" gives key "user_abc", and the replace below turns it back into "abc".
				userPref.setKey("user_" + user.getJugemId());
				// The account flagged as default gets a trailing " *" so the user can see which
				// one is the main account.
				if (user.isDefault()) {
					userPref.setTitle(user.getJugemId() + " *");
				} else {
					userPref.setTitle(user.getJugemId());
				}
				userPref
						.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								String jugemId = preference.getKey().replace(
										"user_", "");
								User currentUser = userManager.getUser(jugemId,
										JugemPreferenceActivity.this);
								// The chosen account becomes current and the shared drafts are
								// cleared before the tab screen opens, so nothing written under
								// the previous account carries over.
								userManager.setCurrent(currentUser);
								// Draft削除
								DraftManager.getInstance().clear();

								// MainActivity.onCreate reads this "user" extra from the intent's
								// extras and shows its ID in the title.
								Intent intent = new Intent(
										JugemPreferenceActivity.this,
										MainActivity.class);
								// 選択したユーザを渡す
								intent.putExtra("user", currentUser);
								// メインのタブ画面に戻る
								startActivity(intent);
								return false;
							}
						});
				jugemUserCategory.addPreference(userPref);
			}
		}

		// パネル追加
		Preference userSetupPref = new Preference(this);
		userSetupPref.setKey(PREF_KEY_JUGEMID_SETUP);
		userSetupPref.setTitle(R.string.pref_user_setup);
		userSetupPref.setSummary(R.string.pref_summary_user_setup);
		userSetupPref.setOnPreferenceClickListener(this);
		userSettingCategory.addPreference(userSetupPref);

		// A null list stops here with only the setup row: no list rows are built and the
		// add-account prompt below is not shown.
		if (userList == null) {
			return;
		}

		// ユーザー選択項目リスト
		String[] jugemIds = new String[userList.size()];
		// The same ID array serves as both the labels and the values of the two list rows, so the
		// value each listener receives is the account ID itself.
		for (int i = 0; i < userList.size(); i++) {
			User user = userList.get(i);
			jugemIds[i] = user.getJugemId();

		}

		// メインアカウント指定
		if (userList.size() >= 2) {
			ListPreference defaultUserPref = new ListPreference(this);
			defaultUserPref.setKey(PREF_KEY_DEFAULT_USER_SETUP);
			defaultUserPref.setTitle(R.string.dialog_title_set_main_user);
			defaultUserPref.setSummary(R.string.message_please_set_main_user);
			defaultUserPref.setEntries(jugemIds);
			defaultUserPref.setEntryValues(jugemIds);
			defaultUserPref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// メインユーザとして登録
							userManager.setDefault(newValue.toString(),
									JugemPreferenceActivity.this);
							// ユーザリスト取得
							List<User> userList = userManager
									.getUserList(JugemPreferenceActivity.this);
							// ユーザ設定一覧作成
							createUserPreference(userList);

							// The refill above has already moved the " *" marker to the new main
							// account by the time this event is recorded.
							tracker.trackEvent("user_settings", "user",
									"default_setup", 1);
							// Returning false tells ListPreference not to store the new value, so
							// the choice lives only in UserManager and the list has no remembered
							// selection.
							return false;
						}
					});
			userSettingCategory.addPreference(defaultUserPref);

		}

		// アカウント削除
		if (userList.size() > 0) {
			ListPreference deleteUserPref = new ListPreference(this);
			deleteUserPref.setKey(PREF_KEY_USER_DELETE);
			deleteUserPref.setTitle(R.string.preference_title_delete_user);
			deleteUserPref.setSummary(R.string.message_delete_user);
			deleteUserPref.setEntries(jugemIds);
			deleteUserPref.setEntryValues(jugemIds);
			deleteUserPref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// 確認ダイアログを表示
							final String jugemId = newValue.toString();
							String deleteMessage = getString(R.string.message_confirm_delete_user);
							// The placeholder "__USERNAME__" in the resource string is replaced by
							// the bracketed ID; for example, "foo" becomes "[foo]".
							deleteMessage = deleteMessage.replace("__USERNAME__",
									"[" + jugemId + "]");
							AlertDialog.Builder builder = new AlertDialog.Builder(
									JugemPreferenceActivity.this);
							builder.setCancelable(true);
							builder.setTitle(R.string.dialog_title_delete_user);
							builder.setMessage(deleteMessage);
							builder.setPositiveButton(R.string.label_ok,
									new DialogInterface.OnClickListener() {

										// Deletion runs only on OK. The refill that follows shows
										// the add-account prompt if this removed the last account.
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// 指定したユーザ情報を削除
											JUGEMUtil.deleteUser(jugemId,
													JugemPreferenceActivity.this);
											// ユーザリスト再取得
											List<User> userList = userManager
													.getUserList(JugemPreferenceActivity.this);
											// ユーザ設定項目を生成
											createUserPreference(userList);
											tracker.trackEvent("user_settings", "user",
													"delete", 1);
										}
									});
							// A null listener means Cancel only closes the dialog and nothing is
							// deleted.
							builder.setNegativeButton(R.string.label_cancel, null);
							builder.create().show();
							// Returning false keeps ListPreference from storing the picked ID, so
							// an account is removed only through the dialog's OK button.
							return false;
						}
					});
			userSettingCategory.addPreference(deleteUserPref);

		}

		// ユーザーが存在しない場合は、アカウント設定を促すダイアログを表示
		if (userList.size() == 0) {
			// The dialog and its button listeners are built once; later empty refills just show
			// the same instance again.
			if (this.userSettingAlertDialog == null) {
				// ユーザー設定促進ダイアログアラート作成
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(R.layout.dialog_user_setup, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setView(dialogView);
				builder.setTitle(R.string.dialog_title_add_user);
				userSettingAlertDialog = builder.create();
				// ボタンを取得
				Button userSetupButton = (Button) dialogView
						.findViewById(R.id.button_user_setup);
				userSetupButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is cancelled before the next screen starts, and onResume
						// rebuilds the list when the user comes back.
						userSettingAlertDialog.cancel();
						Intent jugemIDSetupIntent = new Intent(
								JugemPreferenceActivity.this,
								JugemIDSetupActivity.class);
						startActivity(jugemIDSetupIntent);
						tracker.trackEvent("user_settings", "user", "setup", 1);
					}
				});
				// 新規登録ボタン
				Button userSignupButton = (Button) dialogView
						.findViewById(R.id.button_user_signup);
				userSignupButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userSettingAlertDialog.cancel();
						Intent jugemIDSignupIntent = new Intent(
								JugemPreferenceActivity.this,
								JugemIDSignupActivity.class);
						startActivity(jugemIDSignupIntent);
						tracker.trackEvent("user_settings", "user", "signup", 1);
					}
				});
			}
			userSettingAlertDialog.show();

		}

	}

	/**
	 * PreferenceScreenの作成を行う。
	 */
	private PreferenceScreen createPreferenceScreen() {
		// Preference全体領域作成
		PreferenceScreen root = getPreferenceManager()
				.createPreferenceScreen(this);

		// JugemユーザCategory
		this.jugemUserCategory = new PreferenceCategory(this);
		// The two account categories are added to the root first, so account rows appear above the
		// other rows, and are left empty here for createUserPreference to fill.
		this.jugemUserCategory.setTitle(R.string.category_title_jugem_user);
		root.addPreference(jugemUserCategory);

		this.userSettingCategory = new PreferenceCategory(this);
		this.userSettingCategory.setTitle(R.string.pref_user_setup);
		root.addPreference(userSettingCategory);

		// その他Category
		PreferenceCategory othersCategory = new PreferenceCategory(this);
		othersCategory.setTitle(R.string.category_title_others);
		root.addPreference(othersCategory);

		// 新規アカウント作成
		Preference signUpPref = new Preference(this);
		signUpPref.setKey(PREF_KEY_SIGNUP);
		signUpPref.setTitle(R.string.pref_title_sign_up);
		signUpPref.setSummary(R.string.pref_summary_sign_up);
		signUpPref.setOnPreferenceClickListener(this);
		othersCategory.addPreference(signUpPref);

		// お知らせ
		Preference infoPref = new Preference(this);
		infoPref.setKey(PREF_KEY_INFORMATION);
		infoPref.setTitle(R.string.pref_title_information);
		infoPref.setSummary(R.string.pref_summary_information);
		infoPref.setOnPreferenceClickListener(this);
		othersCategory.addPreference(infoPref);

		// 利用規約
		Preference termPref = new Preference(this);
		termPref.setKey(PREF_KEY_TERMS);
		termPref.setTitle(R.string.pref_title_terms);
		termPref.setSummary(R.string.pref_summary_terms);
		termPref.setOnPreferenceClickListener(this);
		othersCategory.addPreference(termPref);

		// バージョン
		String applicationVersion = JUGEMUtil.getApplicationVersion(this);
		// The "about" category with its version row is added only when a version string was
		// obtained.
		if (applicationVersion != null) {
			PreferenceCategory aboutCategory = new PreferenceCategory(this);
			aboutCategory.setTitle(R.string.category_title_about);
			root.addPreference(aboutCategory);
			// アプリバージョン
			Preference appVersionPref = new Preference(this);
			appVersionPref.setKey(PREF_KEY_APP_VERSION);
			appVersionPref.setTitle(R.string.pref_title_application_version);
			appVersionPref.setSummary(applicationVersion);
			// This row has no click listener, so it only displays the version.
			aboutCategory.addPreference(appVersionPref);
		}

		return root;
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android
	 * .preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only rows registered with this activity as their listener arrive here; account rows and
		// the two list rows use their own listeners.
		String key = preference.getKey();
		if (PREF_KEY_JUGEMID_SETUP.equals(key)) {
			// The limit is exactly MAX_USER_COUNT accounts, compared with ==; below that the setup
			// screen opens.
			if (userManager.getCount(this) == JUGEMUtil.MAX_USER_COUNT) {
				// ユーザーが5人の場合エラーダイアログ
				JUGEMUtil.showErrorDialog(R.string.dialog_title_error,
						R.string.message_too_many_users_error, this);
			} else {
				// ユーザー設定画面開く
				Intent jugemIDSetupIntent = new Intent(
						JugemPreferenceActivity.this, JugemIDSetupActivity.class);
				// The setup screen opens while the count differs from JUGEMUtil.MAX_USER_COUNT.
				startActivity(jugemIDSetupIntent);
				tracker.trackEvent("user_settings", "user", "setup", 1);
			}
		} else if (PREF_KEY_SIGNUP.equals(key)) {
			// 新規アカウント作成画面開く
			Intent jugemIDSignupIntent = new Intent(JugemPreferenceActivity.this,
					JugemIDSignupActivity.class);
			startActivity(jugemIDSignupIntent);
			tracker.trackEvent("user_settings", "user", "signup", 1);
		} else if (PREF_KEY_INFORMATION.equals(key)) {
			// お知らせ
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://info.blogapp.example"));
			startActivity(intent);
			tracker.trackEvent("user_settings", "infomation", "", 1);
		} else if (PREF_KEY_TERMS.equals(key)) {
			// 利用規約
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://blogapp.example/support/rule.php"));
			startActivity(intent);
			tracker.trackEvent("user_settings", "terms", "", 1);
		}
		// False is returned for every key, including keys that match no branch.
		return false;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		AdstirTerminate.init(this);
		// The prompt dialog exists only if the list was ever empty; dismissing it before the
		// activity goes away keeps it from outliving its window.
		if (userSettingAlertDialog != null) {
			userSettingAlertDialog.dismiss();
		}
	}

}
