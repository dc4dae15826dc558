/*
 * Builds the account and blog settings screen: it loads the current user's information on a worker
 * thread, then fills each preference row and attaches its click behaviour. Rows for password, blog
 * name, blog description, nickname and self-introduction open an input dialog whose confirm button
 * shows a progress dialog and starts a worker thread bound to one of the Handler fields. Each
 * worker reports back through a Message bundle holding "jugem_result", "exception" or neither; the
 * handlers close the progress dialog, refresh the cached value and summary on success, and show a
 * toast or error dialog otherwise. Image quality and size rows instead save the choice locally
 * through UserSettingsManager at once. No row has a click listener until the user information
 * request succeeds, because setUserInformation attaches them all.
 */
package jp.co.alvelor.jugem.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.BlogInformation;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.bean.ImageQuality;
import jp.co.alvelor.jugem.app.bean.ImageSize;
import jp.co.alvelor.jugem.app.bean.UserSettings;
import jp.co.alvelor.jugem.app.util.HTMLUtil;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.BlogDescriptionUpdateThread;
import jp.co.alvelor.jugem.app.workers.BlogNameUpdateThread;
import jp.co.alvelor.jugem.app.workers.ChangePasswordThread;
import jp.co.alvelor.jugem.app.workers.NicknameUpdateThread;
import jp.co.alvelor.jugem.app.workers.UserDescriptionUpdateThread;
import jp.co.alvelor.jugem.app.workers.UserInformationRequestThread;

/**
 * ユーザ設定画面のアクティビティクラス。
 *
 */
public class BlogPreferenceActivity extends PreferenceActivity {
    /**
     * Keys passed to findPreference; each must match a key in the blog_preference resource, or the
     * lookup returns null and setUserInformation fails on that row.
     */
    private static final String PREFERENCE_KEY_CHANGE_ACCOUNT = "change_account";
    private static final String PREFERENCE_KEY_JUGEM_ID = "jugem_id";
    private static final String PREFERENCE_KEY_PASSWORD = "password";
    private static final String PREFERENCE_KEY_USER_NICKNAME = "user_nickname";
    private static final String PREFERENCE_KEY_USER_DESCRIPTION = "user_description";
    private static final String PREFERENCE_KEY_BLOG_NAME = "blog_name";
    private static final String PREFERENCE_KEY_BLOG_DESCRIPTION = "blog_description";
    private static final String PREFERENCE_KEY_IMAGE_QUALITY = "image_quality";
    private static final String PREFERENCE_KEY_IMAGE_SIZE = "image_size";

    /**
     * Maximum number of characters of a plain-text description shown in a row summary before it is
     * cut and "..." is appended.
     */
    private static final int MAX_DESCRIPTION_LENGTH_FOR_SUMMARY = 15;

    /**
     * Visible line counts of the description edit areas, chosen by orientation when a dialog opens
     * and again in onConfigurationChanged while it is showing.
     */
    private static final int DEFAULT_BLOG_DESCRIPTION_LINES_PORTRAIT = 15;
    private static final int DEFAULT_BLOG_DESCRIPTION_LINES_LANDSCAPE = 5;
    private static final int DEFAULT_USER_DESCRIPTION_LINES_PORTRAIT = 15;
    private static final int DEFAULT_USER_DESCRIPTION_LINES_LANDSCAPE = 5;

    /**
     * Set in onCreate and used by every click listener and response handler to record analytics
     * events, so it must exist before setUserInformation runs.
     */
    private Tracker tracker = null;

    /**
     * Preference rows and the last known values behind them; the response handlers overwrite the
     * current values on success, so a dialog opened again is prefilled with the latest value, not
     * the one loaded at start.
     */
    private Preference userNicknamePref = null;
    private String currentUserNickname = null;
    private Preference userDescriptionPref = null;
    private String currentUserDescription = null;
    private Preference blogNamePref = null;
    private String currentBlogName = null;
    private Preference blogDescriptionPref = null;
    private String currentBlogDescription = null;
    /**
     * Kept as fields so the single-choice listeners can rewrite the row titles after a selection.
     */
    private Preference imageQualityPref = null;
    private Preference imageSizePref = null;
    /**
     * Loaded per JUGEM ID in setUserInformation and shared by the quality and size dialogs, which
     * change it in place and save the same instance.
     */
    private UserSettings userSettings = null;

    /*
     * ブログ概要更新画面の編集エリア
     */
    private EditText blogDescriptionEdit = null;

    /*
     * ブログ概要更新ダイアログ
     */
    private AlertDialog blogDescriptionDialog = null;

    /*
     * 自己紹介更新画面の編集エリア
     */
    private EditText userDescriptionEdit = null;

    /*
     * 自己紹介更新ダイアログ
     */
    private AlertDialog userDescriptionDialog = null;

    /**
     * When Android delivers a configuration change here instead of recreating the activity,
     * resizes the edit area of whichever description dialog is open so it fits the new
     * orientation; landscape gets 5 lines, any other orientation 15.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the resources after super has applied the change; for example
        // a portrait-to-landscape turn takes the first case and sets 5 lines.
        switch(this.getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            // Both the null and isShowing checks are needed: the field is null before the dialog
            // is first opened and after cancel, and stays set but not showing after the confirm
            // button closes it.
            if(userDescriptionDialog != null && userDescriptionDialog.isShowing()) {
                userDescriptionEdit.setLines(DEFAULT_USER_DESCRIPTION_LINES_LANDSCAPE);
            }
            if(blogDescriptionDialog != null && blogDescriptionDialog.isShowing()) {
                blogDescriptionEdit.setLines(DEFAULT_BLOG_DESCRIPTION_LINES_LANDSCAPE);
            }
            break;
        default:
            if(userDescriptionDialog != null && userDescriptionDialog.isShowing()) {
                userDescriptionEdit.setLines(DEFAULT_USER_DESCRIPTION_LINES_PORTRAIT);
            }
            if(blogDescriptionDialog != null && blogDescriptionDialog.isShowing()) {
                blogDescriptionEdit.setLines(DEFAULT_BLOG_DESCRIPTION_LINES_PORTRAIT);
            }
            break;
        }
    }

    /**
     * The annotation covers addPreferencesFromResource, which is deprecated on PreferenceActivity.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        addPreferencesFromResource(R.layout.blog_preference);
        // A cache colour hint of 0 is transparent, so the list background from the activity layout
        // is drawn while the list scrolls instead of a solid fill.
        getListView().setCacheColorHint(0);
        // Starts an analytics session and records this screen as a view; later events reuse this
        // tracker.
        tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-00000000-0");
        tracker.setStartSession(true);
        tracker.trackView("/BlogPreferenceActivity");

        // ヘッダのセット
        RelativeLayout header = (RelativeLayout)this.findViewById(R.id.header);
        // The header is part of the activity_settings layout set just above, not of the preference
        // list, so it is found through the activity's views.
        TextView headerLabel = (TextView)header.findViewById(R.id.text_header_title);
        headerLabel.setText(R.string.label_setting);

        // ユーザ情報の取得
        JUGEMUtil.showProgressDialog(R.string.message_now_requesting_user_information, this);
        // The request runs on its own thread and answers through userInformationHandler; the
        // progress dialog shown above stays up until that handler closes it.
        User currentUser = JUGEMUtil.getCurrentUser(this);
        new UserInformationRequestThread(currentUser.getJugemId(),
                                         userInformationHandler,
                                         this).start();
    }

    /**
     * {@link Handler} （ユーザ情報取得）。
     *
     */
    private Handler userInformationHandler = new Handler() {
        // Runs on the thread that created this Handler, the activity's main thread, so it may
        // touch views; the progress dialog is closed first on every path. Success fills the
        // screen, a result code other than success shows an error and finishes, an exception shows
        // an error dialog without finishing, and a message with neither key is treated as failure
        // with no code.
        public void handleMessage(Message msg) {
            JUGEMUtil.closeProgressDialog(BlogPreferenceActivity.this);
            Bundle data = msg.getData();
            if(data.containsKey("jugem_result")) {
                JugemResult jugemResult = (JugemResult)data.getSerializable("jugem_result");
                switch(jugemResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    // The user is taken from JUGEMUtil.getCurrentUser, not from the message
                    // bundle.
                    User currentUser = JUGEMUtil.getCurrentUser(BlogPreferenceActivity.this);
                    setUserInformation(currentUser);
                    break;
                default:
                    showErrorDialogAndFinish(jugemResult.getCode());
                    break;
                }
            } else if(data.containsKey("exception")) {
                // Unlike the other failure paths, this one leaves the activity open, with no
                // listeners attached to the rows.
                Exception e = (Exception)data.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(e, BlogPreferenceActivity.this);
            } else {
                // -1 tells showErrorDialogAndFinish that there is no result code to append.
                showErrorDialogAndFinish(-1);
            }
        }
    };

    /**
     * ブログ情報の設定。
     *
     * @param user
     */
    private void setUserInformation(final User user) {
        // ブログ情報の取得
        final BlogInformation blogInfo = user.getBlogInformation();

        // ユーザ情報の取得・設定
        PreferenceScreen root = getPreferenceScreen();
        // Shows the ID wrapped in "[ ]", for example "[ sample ]".
        Preference jugemIdPreference = root.findPreference(PREFERENCE_KEY_JUGEM_ID);
        jugemIdPreference.setSummary("[ " + user.getJugemId() + " ]");

        // アカウント変更
        Preference accountPref = root.findPreference(PREFERENCE_KEY_CHANGE_ACCOUNT);
        accountPref.setTitle(user.getJugemId());
        accountPref.setSummary(user.getDomain());
        // The change-account button lives in the activity layout, not in a preference row, so it
        // is looked up with findViewById on the activity.
        Button accountChangeBtn = (Button)findViewById(R.id.button_change_account);
        accountChangeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JUGEMUtil.startJugemPreference(BlogPreferenceActivity.this);
                tracker.trackEvent("settings", "account_change", "", 1L);
            }
        });

        // パスワード変更
        Preference passwordPref = root.findPreference(PREFERENCE_KEY_PASSWORD);
        // Opens a dialog with one password field; nothing is sent unless the trimmed, lowercased
        // input is non-empty.
        passwordPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LayoutInflater inflater = LayoutInflater.from(BlogPreferenceActivity.this);
                View view = inflater.inflate(R.layout.dialog_change_password, null);
                final EditText passwordEdit = (EditText)view.findViewById(R.id.edit_password);
                // 「パスワード変更」ダイアログ
                AlertDialog.Builder builder = new AlertDialog.Builder(BlogPreferenceActivity.this);
                builder.setView(view);
                builder.setTitle(R.string.dialog_title_change_password);
                builder.setPositiveButton(R.string.label_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is lowercased before trimming, so "  Abc1  " becomes "abc1"
                        // before hashing.
                        String newPassword = passwordEdit.getText().toString();
                        newPassword = newPassword.toLowerCase();
                        if(newPassword != null) {
                            newPassword = newPassword.trim();
                            if(newPassword.length() != 0) {
                                JUGEMUtil.showProgressDialog(R.string.message_now_changing_password, BlogPreferenceActivity.this);
                                // Sends the ID, the password stored for the user and the MD5 of
                                // the new input; the result comes back to changePasswordHandler.
                                new ChangePasswordThread(user.getJugemId(),
                                                         user.getPassword(),
                                                         JUGEMUtil.md5(newPassword),
                                                         changePasswordHandler).start();
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.label_cancel, null);
                builder.create().show();
                // Returning false tells the preference framework the click was not consumed, so
                // its default handling still runs after the dialog is shown.
                return false;
            }
        });

        // ブログ名変更
        currentBlogName = blogInfo.getName();
        // Blog name row: the dialog is prefilled from currentBlogName, which updateBlogNameHandler
        // keeps current after each successful change.
        blogNamePref = root.findPreference(PREFERENCE_KEY_BLOG_NAME);
        blogNamePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LayoutInflater inflater = LayoutInflater.from(BlogPreferenceActivity.this);
                View view = inflater.inflate(R.layout.dialog_update_blog_name, null);
                final EditText blogNameEdit = (EditText)view.findViewById(R.id.edit_update_blog_name);
                // An empty or null cached name leaves the field empty instead of inserting a
                // blank.
                if(currentBlogName != null && currentBlogName.length() > 0) {
                    blogNameEdit.setText(currentBlogName);
                }
                // 「ブログ名更新」ダイアログ
                AlertDialog.Builder builder = new AlertDialog.Builder(BlogPreferenceActivity.this);
                builder.setView(view);
                builder.setTitle(R.string.dialog_title_update_blog_name);
                builder.setPositiveButton(R.string.label_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leading and trailing spaces are dropped, and an all-space entry sends
                        // nothing and leaves the dialog closed.
                        String newBlogName = blogNameEdit.getText().toString();
                        if(newBlogName != null) {
                            newBlogName = newBlogName.trim();
                            if(newBlogName.length() != 0) {
                                JUGEMUtil.showProgressDialog(R.string.message_now_updating_blog_name, BlogPreferenceActivity.this);
                                // The worker reports to updateBlogNameHandler, which also handles
                                // a wrong ID or password separately.
                                new BlogNameUpdateThread(user.getJugemId(),
                                                         user.getPassword(),
                                                         newBlogName,
                                                         updateBlogNameHandler).start();
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.label_cancel, null);
                builder.create().show();
                return false;
            }
        });
        // The summary shows "[ name ]", or the no-data message when the blog has no name.
        if(currentBlogName != null && currentBlogName.length() > 0) {
            blogNamePref.setSummary("[ " + currentBlogName + " ]");
        } else {
            blogNamePref.setSummary(R.string.message_no_data);
        }

        // ブログ概要更新
        currentBlogDescription = blogInfo.getDescription();
        // Blog description row: its edit area and dialog go into fields so onConfigurationChanged
        // can resize the edit area while the dialog is open.
        blogDescriptionPref = root.findPreference(PREFERENCE_KEY_BLOG_DESCRIPTION);
        blogDescriptionPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LayoutInflater inflater = LayoutInflater.from(BlogPreferenceActivity.this);
                View view = inflater.inflate(R.layout.dialog_update_blog_description, null);
                blogDescriptionEdit = (EditText)view.findViewById(R.id.edit_blog_description);
                blogDescriptionEdit.setVerticalScrollBarEnabled(true);
                // Sets the starting height from the orientation at open time; later rotations are
                // handled by onConfigurationChanged.
                switch(getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    blogDescriptionEdit.setLines(DEFAULT_BLOG_DESCRIPTION_LINES_LANDSCAPE);
                    break;
                default:
                    blogDescriptionEdit.setLines(DEFAULT_BLOG_DESCRIPTION_LINES_PORTRAIT);
                    break;
                }

                // The stored description is inserted as it is, so any break tags it holds appear
                // as text in the field.
                if(currentBlogDescription != null && currentBlogDescription.length() > 0) {
                    blogDescriptionEdit.setText(currentBlogDescription);
                }
                // 「ブログ概要更新」ダイアログ
                AlertDialog.Builder builder = new AlertDialog.Builder(BlogPreferenceActivity.this);
                builder.setView(view);
                builder.setTitle(R.string.dialog_title_update_blog_description);
                builder.setPositiveButton(R.string.label_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newBlogDescription = blogDescriptionEdit.getText().toString();
                        if(newBlogDescription != null) {
                            newBlogDescription = newBlogDescription.trim();
                            if(newBlogDescription.length() != 0) {
                                JUGEMUtil.showProgressDialog(R.string.message_now_updating_blog_description, BlogPreferenceActivity.this);
                                // Conversion happens after the empty check and trim, so line
                                // breaks typed by the user reach the worker as break tags.
                                newBlogDescription = HTMLUtil.replaceLineSeparatorToBreakTag(newBlogDescription);
                                new BlogDescriptionUpdateThread(user.getJugemId(),
                                                         user.getPassword(),
                                                         newBlogDescription,
                                                         updateBlogDescriptionHandler).start();
                            }
                        }
                    }
                });
                // Cancel dismisses and clears the field, so onConfigurationChanged no longer
                // touches this dialog.
                builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blogDescriptionDialog.dismiss();
                        blogDescriptionDialog = null;
                    }
                });
                // The created dialog is kept before show so the cancel listener and
                // onConfigurationChanged can reach it.
                blogDescriptionDialog = builder.create();
                blogDescriptionDialog.show();
                return false;
            }
        });
        // Builds a plain-text preview: tags are removed, every match of HTMLUtil.LINE_SEPARATOR is
        // deleted, and text over 15 characters is cut; for example a 20-character result
        // "abcdefghijklmnopqrst" becomes "[ abcdefghijklmno... ]".
        if(currentBlogDescription != null && currentBlogDescription.length() > 0) {
            String tmpBlogDescription = HTMLUtil.replaceTagToEmpty(currentBlogDescription);
            tmpBlogDescription = tmpBlogDescription.replaceAll(HTMLUtil.LINE_SEPARATOR, "");
            if(tmpBlogDescription.length() > MAX_DESCRIPTION_LENGTH_FOR_SUMMARY) {
                tmpBlogDescription = tmpBlogDescription.substring(0, MAX_DESCRIPTION_LENGTH_FOR_SUMMARY) + "...";
            }
            blogDescriptionPref.setSummary("[ " + tmpBlogDescription + " ]");
        } else {
            blogDescriptionPref.setSummary(R.string.message_no_data);
        }

        // ニックネーム変更
        currentUserNickname = user.getFullName();
        // Nickname row, backed by the user's full name; the same prefill, trim and empty-input
        // rules as the blog name apply.
        userNicknamePref = root.findPreference(PREFERENCE_KEY_USER_NICKNAME);
        userNicknamePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LayoutInflater inflater = LayoutInflater.from(BlogPreferenceActivity.this);
                View view = inflater.inflate(R.layout.dialog_update_user_nickname, null);
                final EditText userNicknameEdit = (EditText)view.findViewById(R.id.edit_user_nickname);
                if(currentUserNickname != null && currentUserNickname.length() > 0) {
                    userNicknameEdit.setText(currentUserNickname);
                }
                // 「ニックネーム変更」ダイアログ
                AlertDialog.Builder builder = new AlertDialog.Builder(BlogPreferenceActivity.this);
                builder.setView(view);
                builder.setTitle(R.string.dialog_title_update_user_nickname);
                builder.setPositiveButton(R.string.label_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newNickname = userNicknameEdit.getText().toString();
                        if(newNickname != null) {
                            newNickname = newNickname.trim();
                            if(newNickname.length() != 0) {
                                JUGEMUtil.showProgressDialog(R.string.message_now_updating_user_nickname, BlogPreferenceActivity.this);
                                // The worker reports to updateNicknameHandler, which refreshes
                                // currentUserNickname and this row's summary.
                                new NicknameUpdateThread(user.getJugemId(),
                                                         user.getPassword(),
                                                         newNickname,
                                                         updateNicknameHandler).start();
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.label_cancel, null);
                builder.create().show();
                return false;
            }
        });
        if(currentUserNickname != null && currentUserNickname.length() > 0) {
            userNicknamePref.setSummary("[ " + currentUserNickname + " ]");
        } else {
            userNicknamePref.setSummary(R.string.message_no_data);
        }

        // 自己紹介更新
        currentUserDescription = user.getDescription();
        // Self-introduction row: like the blog description, its edit area and dialog are kept in
        // fields for onConfigurationChanged.
        userDescriptionPref = root.findPreference(PREFERENCE_KEY_USER_DESCRIPTION);
        userDescriptionPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LayoutInflater inflater = LayoutInflater.from(BlogPreferenceActivity.this);
                View view = inflater.inflate(R.layout.dialog_update_user_description, null);
                userDescriptionEdit = (EditText)view.findViewById(R.id.edit_user_description);
                // Turning off horizontal scrolling makes long lines wrap inside the edit area
                // instead of scrolling sideways.
                userDescriptionEdit.setHorizontallyScrolling(false);
                switch(getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    userDescriptionEdit.setLines(DEFAULT_USER_DESCRIPTION_LINES_LANDSCAPE);
                    break;
                default:
                    userDescriptionEdit.setLines(DEFAULT_USER_DESCRIPTION_LINES_PORTRAIT);
                    break;
                }

                if(currentUserDescription != null && currentUserDescription.length() > 0) {
                    userDescriptionEdit.setText(currentUserDescription);
                }
                // 「自己紹介更新」ダイアログ
                AlertDialog.Builder builder = new AlertDialog.Builder(BlogPreferenceActivity.this);
                builder.setView(view);
                builder.setTitle(R.string.dialog_title_update_user_description);
                builder.setPositiveButton(R.string.label_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newUserDescription = userDescriptionEdit.getText().toString();
                        if(newUserDescription != null) {
                            newUserDescription = newUserDescription.trim();
                            if(newUserDescription.length() != 0) {
                                JUGEMUtil.showProgressDialog(R.string.message_now_updating_user_description, BlogPreferenceActivity.this);
                                // Line breaks are turned into break tags only after the input is
                                // known to be non-empty, matching the blog description path.
                                newUserDescription = HTMLUtil.replaceLineSeparatorToBreakTag(newUserDescription);
                                new UserDescriptionUpdateThread(user.getJugemId(),
                                                                user.getPassword(),
                                                                newUserDescription,
                                                                updateUserDescriptionHandler).start();
                            }
                        }
                    }
                });
                // Cancel dismisses and clears the dialog field so later configuration changes skip
                // it.
                builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userDescriptionDialog.dismiss();
                        userDescriptionDialog = null;
                    }
                });
                userDescriptionDialog = builder.create();
                userDescriptionDialog.show();
                return false;
            }
        });
        // Same preview rule as the blog description: strip tags and line separators, keep at most
        // 15 characters, then append "..." if cut.
        if(currentUserDescription != null && currentUserDescription.length() > 0) {
            String tmpUserDescription = HTMLUtil.replaceTagToEmpty(currentUserDescription);
            tmpUserDescription = tmpUserDescription.replaceAll(HTMLUtil.LINE_SEPARATOR, "");
            if(tmpUserDescription.length() > MAX_DESCRIPTION_LENGTH_FOR_SUMMARY) {
                tmpUserDescription = tmpUserDescription.substring(0, MAX_DESCRIPTION_LENGTH_FOR_SUMMARY) + "...";
            }
            userDescriptionPref.setSummary("[ " + tmpUserDescription + " ]");
        } else {
            userDescriptionPref.setSummary(R.string.message_no_data);
        }

        // 画像サイズ・画質設定
        userSettings = JUGEMUtil.getUserSettings(user.getJugemId(), BlogPreferenceActivity.this);
        // Used only for the initial title; the dialog reads userSettings each time it opens, so it
        // reflects the last saved choice.
        final ImageQuality imageQuality = userSettings.getImageQuality();
        imageQualityPref = root.findPreference(PREFERENCE_KEY_IMAGE_QUALITY);
        // The title carries the current choice in brackets, as the pref title text followed by "
        // [" and the choice's text and "]".
        imageQualityPref.setTitle(getString(R.string.pref_title_image_quality)
                                  + " [" + imageQuality.getText(BlogPreferenceActivity.this) + "]");
        imageQualityPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BlogPreferenceActivity.this);
                builder.setTitle(R.string.dialog_title_image_quality);
                // The current setting's index is pre-checked; choosing an item saves at once with
                // no separate confirm button.
                builder.setSingleChoiceItems(R.array.image_quality_entries,
                                             userSettings.getImageQuality().getIndex(),
                                             new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen list position is mapped to an ImageQuality by
                        // UserSettingsManager, so the order of image_quality_entries must match
                        // that mapping.
                        ImageQuality tmpImageQuality = UserSettingsManager.getImageQuality(which);
                        userSettings.setImageQuality(tmpImageQuality);
                        // Saves the shared userSettings instance right away, then refreshes the
                        // title and closes the dialog.
                        UserSettingsManager.getInstance().update(userSettings, BlogPreferenceActivity.this);
                        imageQualityPref.setTitle(getString(R.string.pref_title_image_quality)
                                                  + " [" + tmpImageQuality.getText(BlogPreferenceActivity.this) + "]");
                        dialog.dismiss();
                        tracker.trackEvent("settings", "image_settings", "image_quality", 1L);
                    }
                });
                // Cancel closes the dialog without touching userSettings.
                builder.setNegativeButton(R.string.label_cancel, null);
                builder.create().show();
                return false;
            }
        });

        // Image size works the same way as image quality, through image_size_entries and
        // UserSettingsManager.getImageSize.
        final ImageSize imageSize = userSettings.getImageSize();
        imageSizePref = root.findPreference(PREFERENCE_KEY_IMAGE_SIZE);
        imageSizePref.setTitle(getString(R.string.pref_title_image_size)
                               + " [" + imageSize.getText(BlogPreferenceActivity.this) + "]");
        imageSizePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BlogPreferenceActivity.this);
                builder.setTitle(R.string.dialog_title_image_size);
                builder.setSingleChoiceItems(R.array.image_size_entries,
                                             userSettings.getImageSize().getIndex(),
                                             new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list position becomes an ImageSize through UserSettingsManager, so
                        // the entries array order and that mapping must agree.
                        ImageSize tmpImageSize = UserSettingsManager.getImageSize(which);
                        userSettings.setImageSize(tmpImageSize);
                        UserSettingsManager.getInstance().update(userSettings, BlogPreferenceActivity.this);
                        imageSizePref.setTitle(getString(R.string.pref_title_image_size)
                                               + " [" + tmpImageSize.getText(BlogPreferenceActivity.this) + "]");
                        dialog.dismiss();
                        tracker.trackEvent("settings", "image_settings", "image_size", 1L);
                    }
                });
                builder.setNegativeButton(R.string.label_cancel, null);
                builder.create().show();
                return false;
            }
        });
    }

    /**
     * {@link Handler} （ブログ概要更新）。
     *
     */
    private Handler updateBlogDescriptionHandler = new Handler() {
        // Handles the blog description worker's reply on the main thread. On success it stores the
        // value returned under "new_blog_description" as the new cached description and rebuilds
        // the row summary with the same 15-character preview rule used in setUserInformation.
        public void handleMessage(Message msg) {
            JUGEMUtil.closeProgressDialog(BlogPreferenceActivity.this);
            Bundle data = msg.getData();
            if(data.containsKey("jugem_result")) {
                JugemResult jugemResult = (JugemResult)data.getSerializable("jugem_result");
                switch(jugemResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    // The description is taken from the reply rather than the dialog, so the cache
                    // holds what the worker sent, break tags included, and the next dialog shows
                    // those tags as text.
                    String newBlogDescription = data.getString("new_blog_description");
                    currentBlogDescription = newBlogDescription;
                    if(currentBlogDescription != null && currentBlogDescription.length() > 0) {
                        String tmpBlogDescription = HTMLUtil.replaceTagToEmpty(currentBlogDescription);
                        tmpBlogDescription = tmpBlogDescription.replaceAll(HTMLUtil.LINE_SEPARATOR, "");
                        if(tmpBlogDescription.length() > MAX_DESCRIPTION_LENGTH_FOR_SUMMARY) {
                            tmpBlogDescription = tmpBlogDescription.substring(0, MAX_DESCRIPTION_LENGTH_FOR_SUMMARY) + "...";
                        }
                        blogDescriptionPref.setSummary("[ " + tmpBlogDescription + " ]");
                    } else {
                        blogDescriptionPref.setSummary(R.string.message_no_data);
                    }
                    JUGEMUtil.notify(R.string.message_blog_description_updated, BlogPreferenceActivity.this);
                    tracker.trackEvent("settings", "basic_settings", "blog_description", 1L);
                    break;
                default:
                    // A non-success code is shown in a short toast with the code appended in
                    // brackets; the dialog has already closed.
                    showToast(getString(R.string.message_failed_to_update_blog_description) + " [" + jugemResult.getCode() + "]");
                    break;
                }
            } else if(data.containsKey("exception")) {
                Exception e = (Exception)data.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(e, BlogPreferenceActivity.this);
            } else {
                // A message with neither key gets the failure text with no code.
                showToast(R.string.message_failed_to_update_blog_description);
            }
        }
    };

    /**
     * {@link Handler} （自己紹介更新）。
     *
     */
    private Handler updateUserDescriptionHandler = new Handler() {
        // Mirrors the blog description handler for the self-introduction, reading
        // "new_user_description" and updating currentUserDescription and its summary.
        public void handleMessage(Message msg) {
            JUGEMUtil.closeProgressDialog(BlogPreferenceActivity.this);
            Bundle data = msg.getData();
            if(data.containsKey("jugem_result")) {
                JugemResult jugemResult = (JugemResult)data.getSerializable("jugem_result");
                switch(jugemResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    String newUserDescription = data.getString("new_user_description");
                    currentUserDescription = newUserDescription;
                    if(currentUserDescription != null && currentUserDescription.length() > 0) {
                        String tmpUserDescription = HTMLUtil.replaceTagToEmpty(currentUserDescription);
                        tmpUserDescription = tmpUserDescription.replaceAll(HTMLUtil.LINE_SEPARATOR, "");
                        if(tmpUserDescription.length() > MAX_DESCRIPTION_LENGTH_FOR_SUMMARY) {
                            tmpUserDescription = tmpUserDescription.substring(0, MAX_DESCRIPTION_LENGTH_FOR_SUMMARY) + "...";
                        }
                        userDescriptionPref.setSummary("[ " + tmpUserDescription + " ]");
                    } else {
                        userDescriptionPref.setSummary(R.string.message_no_data);
                    }
                    JUGEMUtil.notify(R.string.message_user_description_updated, BlogPreferenceActivity.this);
                    tracker.trackEvent("settings", "user_settings", "user_description", 1L);
                    break;
                default:
                    showToast(getString(R.string.message_failed_to_update_user_description) + " [" + jugemResult.getCode() + "]");
                    break;
                }
            } else if(data.containsKey("exception")) {
                Exception e = (Exception)data.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(e, BlogPreferenceActivity.this);
            } else {
                showToast(R.string.message_failed_to_update_user_description);
            }
        }
    };

    /**
     * {@link Handler} （ニックネーム変更）。
     *
     */
    private Handler updateNicknameHandler = new Handler() {
        // Handles the nickname reply; on success the value under "new_user_nickname" becomes the
        // cached nickname and the summary shows it in brackets, or the no-data message if it is
        // empty.
        public void handleMessage(Message msg) {
            JUGEMUtil.closeProgressDialog(BlogPreferenceActivity.this);
            Bundle data = msg.getData();
            if(data.containsKey("jugem_result")) {
                JugemResult jugemResult = (JugemResult)data.getSerializable("jugem_result");
                switch(jugemResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    String newUserNickname = data.getString("new_user_nickname");
                    currentUserNickname = newUserNickname;
                    if(currentUserNickname != null && currentUserNickname.length() > 0) {
                        userNicknamePref.setSummary("[ " + currentUserNickname + " ]");
                    } else {
                        userNicknamePref.setSummary(R.string.message_no_data);
                    }
                    JUGEMUtil.notify(R.string.message_user_nickname_updated, BlogPreferenceActivity.this);
                    tracker.trackEvent("settings", "user_settings", "nickname", 1L);
                    break;
                default:
                    showToast(getString(R.string.message_failed_to_update_user_nickname) + " [" + jugemResult.getCode() + "]");
                    break;
                }
            } else if(data.containsKey("exception")) {
                Exception e = (Exception)data.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(e, BlogPreferenceActivity.this);
            } else {
                showToast(R.string.message_failed_to_update_user_nickname);
            }
        }
    };

    /**
     * {@link Handler} （ブログ名更新）。
     *
     */
    private Handler updateBlogNameHandler = new Handler() {
        // Handles the blog name reply; success caches the name returned under "new_blog_name" and
        // refreshes the summary.
        public void handleMessage(Message msg) {
            JUGEMUtil.closeProgressDialog(BlogPreferenceActivity.this);
            Bundle data = msg.getData();
            if(data.containsKey("jugem_result")) {
                JugemResult jugemResult = (JugemResult)data.getSerializable("jugem_result");
                switch(jugemResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    String newBlogName = data.getString("new_blog_name");
                    currentBlogName = newBlogName;
                    if(currentBlogName != null && currentBlogName.length() > 0) {
                        blogNamePref.setSummary("[ " + newBlogName + " ]");
                    } else {
                        blogNamePref.setSummary(R.string.message_no_data);
                    }
                    JUGEMUtil.notify(R.string.message_blog_name_updated, BlogPreferenceActivity.this);
                    tracker.trackEvent("settings", "basic_settings", "blog_name", 1L);
                    break;
                // A wrong ID or password result gets its own two-line toast asking the user to
                // check the password instead of showing the code.
                case JugemResult.RESULT_CODE_JUGEM_ID_OR_PASSWORD_IS_WRONG:
                    showToast(getString(R.string.message_failed_to_update_blog_name) + "\n" + getString(R.string.message_please_check_password));
                    break;
                default:
                    showToast(getString(R.string.message_failed_to_update_blog_name) + " [" + jugemResult.getCode() + "]");
                    break;
                }
            } else if(data.containsKey("exception")) {
                Exception e = (Exception)data.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(e, BlogPreferenceActivity.this);
            } else {
                showToast(R.string.message_failed_to_update_blog_name);
            }
        }
    };

    /**
     * {@link Handler} （パスワード変更）。
     *
     */
    private Handler changePasswordHandler = new Handler() {
        // Handles the password change reply; on success the value returned under "new_password" is
        // saved for the current JUGEM ID through UserManager, so later requests use the new
        // password.
        public void handleMessage(Message msg) {
            JUGEMUtil.closeProgressDialog(BlogPreferenceActivity.this);
            Bundle data = msg.getData();
            if(data.containsKey("jugem_result")) {
                JugemResult jugemResult = (JugemResult)data.getSerializable("jugem_result");
                switch(jugemResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    // The ID comes from JUGEMUtil.getCurrentUser at reply time, not from the
                    // dialog's user.
                    String currentJugemId = JUGEMUtil.getCurrentUser(BlogPreferenceActivity.this).getJugemId();
                    String newPasswordMD5 = data.getString("new_password");
                    UserManager userManager = UserManager.getInstance();
                    userManager.updatePassword(currentJugemId, newPasswordMD5, BlogPreferenceActivity.this);
                    JUGEMUtil.notify(R.string.message_password_changed, BlogPreferenceActivity.this);
                    tracker.trackEvent("settings", "account_settings", "password", 1L);
                    break;
                default:
                    showToast(getString(R.string.message_failed_to_change_password) + " [" + jugemResult.getCode() + "]");
                    break;
                }
            } else if(data.containsKey("exception")) {
                Exception e = (Exception)data.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(e, BlogPreferenceActivity.this);
            } else {
                showToast(R.string.message_failed_to_change_password);
            }
        }
    };

    /**
     * Resolves a string resource and shows it as a short toast.
     */
    private void showToast(int msgId) {
        showToast(getString(msgId));
    }

    private void showToast(String message) {
        Toast.makeText(BlogPreferenceActivity.this,
                       message,
                       Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the user-information failure dialog and closes the screen; a code of 5 adds " [5]" to
     * the message, while -1 adds nothing.
     */
    private void showErrorDialogAndFinish(int jugemResultCode) {
        String errorMessage = getString(R.string.message_failed_to_get_user_information);
        if(jugemResultCode != -1) {
            errorMessage += (" [" + jugemResultCode + "]");
        }
        JUGEMUtil.showErrorDialog(getString(R.string.dialog_title_error),
                                  errorMessage,
                                  BlogPreferenceActivity.this);
        // The activity is finished right after the dialog is requested, so the screen is never
        // left with unfilled rows.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
