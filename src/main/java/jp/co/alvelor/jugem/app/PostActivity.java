/*
 * Shows a confirmation screen for an entry passed in the intent, posts it on a worker thread and,
 * if the user chose to, tweets it afterwards. onCreate fills the title, category and date views
 * from the entry and starts HasTwitterIdThread, whose reply in hasTwitterIdHandler sets
 * twitterStateFlg; the toggle's listener reads that flag before letting isTweet become true. The
 * post button asks for confirmation, marks the entry public and starts EntryPostThread.
 * postHandler then updates the shared entry list, may remove a draft, may start TwitterPostThread,
 * and finishes the screen. Leaving by the return button or the back key hands the same entry back
 * with RESULT_OK.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.EntryPostThread;
import jp.co.alvelor.jugem.app.workers.HasTwitterIdThread;
import jp.co.alvelor.jugem.app.workers.TwitterPostThread;

/**
 * The three Handler fields are created when the activity is constructed, so they bind to that
 * thread's looper, and every worker reply is handled there.
 */
public class PostActivity extends Activity {

    /** EXTRA */
    public static final String EXTRA_KEY_FROM_POST_ACTIVITY = "extra_key_from_post_activity";
    public static final String EXTRA_VALUE_POSITION_TAB = "tab";
    public static final String EXTRA_VALUE_POSITION_ALONE = "alone";

    /** Request Code */
    private static final int REQUEST_TWITTER_SETTINGS = 1;

    /** Analytics */
    private Tracker tracker = null;

    /** User */
    private User user = null;

    /** TmpData */
    private EditMode editMode = EditMode.New;
    /**
     * Entry received under "extra_key_post_entry". It is changed in place before posting (modify
     * time and state) and is handed back to the caller on return.
     */
    private Entry tmpEntry = null;
    /**
     * Becomes true only when the toggle is switched on while twitterStateFlg is true. postHandler
     * reads it to decide whether to start the tweet thread.
     */
    private boolean isTweet = false;

    /**
     * 「Twitter名」設定状態. <br>
     * 連携の設定をして失敗した際、何のエラーが発生しても「未設定」として、「Twitter連携設定画面」へ遷移させる.
     */
    private boolean twitterStateFlg = false;

    // ////////////////////////////////////////////////////////
    // Activityライフサイクル
    // ////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        /** Analyticsのセッション開始 */
        tracker = GoogleAnalytics.getInstance(this.getApplicationContext()).getTracker("UA-XXXXXXXX-X");
        tracker.setStartSession(true);
        tracker.trackView("/PostActivity");

        /** インテント情報の取得 */
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tmpEntry = (Entry) bundle.getSerializable("extra_key_post_entry");
            // The success branch of postHandler compares editMode with Draft to decide whether the
            // saved draft is removed after posting.
            editMode = (EditMode) bundle.getSerializable("extra_key_edit_mode");
        }

        /** ヘッダー */
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        TextView title = (TextView) header.findViewById(R.id.text_header_title);
        title.setText(R.string.header_post_entry);

        /** User情報の取得 */
        user = JUGEMUtil.getCurrentUser(PostActivity.this);

        /** Twitter連携の設定状態を確認する */
        JUGEMUtil.showProgressDialog(R.string.message_loading, true, this);
        // The worker gets the current user's credentials and reports to hasTwitterIdHandler, which
        // closes the progress dialog opened just above. Until that reply arrives twitterStateFlg
        // stays false, so switching the toggle on early sends the user to the settings screen.
        HasTwitterIdThread hasTwitterIdThread = new HasTwitterIdThread(user.getJugemId(), user.getPassword(), hasTwitterIdHandler);
        hasTwitterIdThread.start();

        /** タイトル */
        TextView postTitleView = (TextView) findViewById(R.id.text_post_title);
        postTitleView.setText(tmpEntry.getTitle());

        /** カテゴリ */
        TextView postCategoryView = (TextView) findViewById(R.id.text_post_category);
        // A null category name shows the no-category label instead of an empty view.
        if (tmpEntry.getCategoryName() != null) {
            postCategoryView.setText(tmpEntry.getCategoryName());
        } else {
            postCategoryView.setText(R.string.label_no_category);
        }

        /** 投稿日 */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/d HH:mm");
        TextView postDateView = (TextView) findViewById(R.id.text_post_date);
        // With this pattern the month and day print without leading zeros, while hours (0 to 23)
        // and minutes always print with two digits.
        postDateView.setText(dateFormat.format(tmpEntry.getCreateOn()));

        /** Twitter連携ボタン */
        final ToggleButton twitterBtn = (ToggleButton) findViewById(R.id.toggle_twitter);
        twitterBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on is accepted only if the last check found a Twitter setting.
                // Otherwise the toggle is reset, a toast is shown and the settings screen is
                // opened; its result starts a fresh check in onActivityResult.
                if (isChecked) {
                    if (twitterStateFlg) {
                        isTweet = isChecked;
                    } else {
                        Toast.makeText(PostActivity.this, R.string.message_twitter_setting_dose_not_exists_error, Toast.LENGTH_LONG).show();

                        // Unchecking here runs this listener again with isChecked false, which
                        // sets isTweet to false.
                        twitterBtn.setChecked(false);
                        Intent intent = new Intent(PostActivity.this, TwitterSettingsActivity.class);
                        intent.putExtra(PostActivity.EXTRA_KEY_FROM_POST_ACTIVITY, true);
                        startActivityForResult(intent, REQUEST_TWITTER_SETTINGS);
                    }
                } else {
                    isTweet = false;
                }
            }
        });

        /** 投稿ボタン */
        Button postBtn = (Button) findViewById(R.id.button_post_entry);
        postBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(PostActivity.this);
                builder.setTitle(R.string.dialog_title_post_entry);
                String postMessage;
                // The entry id chooses the confirmation text: -999 gives the new-entry message,
                // and any other id gives the update message.
                switch (tmpEntry.getEntryId()) {
                case -999:
                    postMessage = getString(R.string.message_post_new_entry);
                    break;
                default:
                    postMessage = getString(R.string.message_update_entry);
                    break;
                }
                builder.setMessage(postMessage);
                builder.setPositiveButton(R.string.label_post, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // PROGRESS ON
                        JUGEMUtil.showProgressDialog(R.string.message_please_wait, PostActivity.this);

                        // 修正日時の設定
                        if (tmpEntry.getModifyOn() == null) {
                            // A modify time that is already set is kept; only a null one is
                            // replaced with the current time.
                            tmpEntry.setModifyOn(new Date());
                        }

                        // ステートを設定 [常に公開]
                        tmpEntry.setState(EntryState.Public);

                        // ////////////////////////////////////////////////////////
                        // 新規投稿
                        // ////////////////////////////////////////////////////////
                        EntryPostThread entryPostThread = new EntryPostThread(tmpEntry, postHandler, PostActivity.this);
                        entryPostThread.start();
                    }
                });
                // A null listener only dismisses the dialog, so Cancel posts nothing and leaves
                // tmpEntry untouched.
                builder.setNegativeButton(R.string.label_cancel, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        /** 記事編集へ戻るボタン */
        Button returnBtn = (Button) findViewById(R.id.button_return_edit);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_key_post_entry", tmpEntry);
                intent.putExtras(bundle);
                // A successful post finishes from postHandler without calling setResult, so the
                // caller sees the default cancelled result there. This RESULT_OK path is used only
                // when the user goes back to editing.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so returning from the settings screen by any means runs
        // the check again, and twitterStateFlg follows the new reply.
        switch (requestCode) {
        case REQUEST_TWITTER_SETTINGS:
            // ////////////////////////////////////////////////////////
            // Twitter連携の設定を行った後
            // ////////////////////////////////////////////////////////
            JUGEMUtil.showProgressDialog(R.string.message_loading, true, PostActivity.this);

            /** Twitter連携の設定状態を確認する */
            HasTwitterIdThread hasTwitterIdThread = new HasTwitterIdThread(user.getJugemId(), user.getPassword(), hasTwitterIdHandler);
            hasTwitterIdThread.start();
            break;
        }
    }

    /**
     * 戻るキー押下時に「記事編集画面」へ戻る.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of BACK is consumed. Its ACTION_UP and every other key fall through
        // to the default dispatch.
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // 「記事編集画面」へ戻る
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Gives the same result as the return button, so both ways out hand tmpEntry back
                // under the key it arrived with.
                bundle.putSerializable("extra_key_post_entry", tmpEntry);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            default:
                break;
            }
            break;
        }

        return super.dispatchKeyEvent(event);
    }

    // ////////////////////////////////////////////////////////
    // Handler
    // ////////////////////////////////////////////////////////
    /** 投稿処理終了ハンドラ */
    private Handler postHandler = new Handler() {

        // Runs on the main thread when the post worker replies. The progress dialog is closed
        // before any branch, so every outcome leaves it closed.
        public void handleMessage(Message msg) {
            // PROGRESS OFF
            JUGEMUtil.closeProgressDialog(PostActivity.this);

            Bundle result = msg.getData();
            // The reply bundle has one of three shapes: a JugemResult under "jugem_result", an
            // exception under "exception", or neither.
            if (result.containsKey("jugem_result")) {
                JugemResult entryPostResult = (JugemResult) result.get("jugem_result");
                switch (entryPostResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    // 投稿された記事
                    Entry postedEntry = (Entry) result.getSerializable("posted_entry");
                    // The worker's post_mode, not the screen's editMode, chooses the list update.
                    // Update replaces the entry in the shared list; any other mode inserts it at
                    // index 0, the top.
                    EditMode postedMode = (EditMode) result.getSerializable("post_mode");

                    // Entryデータを追加する
                    switch (postedMode) {
                    case Update:
                        JUGEMUtil.replaceEntryToEntryList(postedEntry);
                        tracker.trackEvent("post", "post_entry", "update", 1L);
                        break;
                    default:
                        JUGEMUtil.insertEntryToEntryList(postedEntry, 0);
                        tracker.trackEvent("post", "post_entry", "new", 1L);
                        break;
                    }

                    // 一時保存を削除
                    if (editMode == EditMode.Draft) {
                        JUGEMUtil.removeDraft(postedEntry);
                    }

                    // Twitter POST [公開された場合]
                    if (postedEntry.getState() == EntryState.Public && isTweet) {
                        // The reply goes to tweetHandler, which still runs after the finish() call
                        // further down.
                        TwitterPostThread twitterPostThread = new TwitterPostThread(user.getJugemId(), user.getPassword(), postedEntry.getEntryId(), "android",
                                tweetHandler);
                        twitterPostThread.start();
                    }

                    // 一覧を最新の1ページ目で更新するためにタブ1へ戻す
                    JUGEMUtil.setCurrentTabIndex(JUGEMUtil.TAB_INDEX_ENTRY_LIST);

                    // 通知
                    JUGEMUtil.notify(R.string.message_entry_posted, PostActivity.this);

                    // 終了処理
                    EditActivity.isFinishFlg = true;
                    finish();
                    break;
                // On any failure the screen stays open, and tmpEntry keeps the modify time and
                // public state set before posting, so the user can try again.
                case JugemResult.RESULT_CODE_JUGEM_ID_OR_PASSWORD_IS_WRONG:
                    Toast.makeText(PostActivity.this, getString(R.string.message_failed_to_post_entry) + "\n" + getString(R.string.message_please_check_password),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(PostActivity.this,
                            getString(R.string.message_failed_to_post_entry) + " [" + entryPostResult.getCode() + "]", Toast.LENGTH_SHORT).show();
                    break;
                }
            } else if (result.containsKey("exception")) {
                // 予想外の例外
                Exception exception = (Exception) result.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(exception, PostActivity.this);
            } else {
                // その他のエラー
                Toast.makeText(PostActivity.this, R.string.message_failed_to_post_entry, Toast.LENGTH_SHORT).show();
            }
        }

    };

    /** Twitter投稿処理終了ハンドラ */
    private Handler tweetHandler = new Handler() {

        // Success shows nothing and only logs an analytics event; each failure shows a short toast
        // instead.
        public void handleMessage(Message msg) {
            // PROGRESS OFF
            JUGEMUtil.closeProgressDialog(PostActivity.this);

            Bundle result = msg.getData();
            if (result.containsKey("jugem_result")) {
                JugemResult tweetResult = (JugemResult) result.get("jugem_result");
                switch (tweetResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    // Analyticsログ出力
                    tracker.trackEvent("post", "post_twitter", "post", 1L);
                    break;
                // A missing Twitter setting gets its own message line. Any other code is shown in
                // brackets, as in postHandler.
                case JugemResult.RESULT_CODE_TWITTER_ID_DOES_NOT_EXISTS:
                    Toast.makeText(PostActivity.this, getString(R.string.message_failed_to_tweet) + "\n" + getString(R.string.message_twitter_setting_dose_not_exists_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(PostActivity.this,
                            getString(R.string.message_failed_to_tweet) + " [" + tweetResult.getCode() + "]", Toast.LENGTH_SHORT).show();
                    break;
                }
            } else {
                // 予想外の例外、その他のエラー: the entry is already posted and this screen has
                // finished, so only the tweet's failure is shown, as a toast.
                Toast.makeText(PostActivity.this, R.string.message_failed_to_tweet, Toast.LENGTH_SHORT).show();
            }
        }

    };

    /** HasTwitterIdThread処理終了ハンドラ */
    private Handler hasTwitterIdHandler = new Handler() {

        // Only a successful code sets twitterStateFlg. Every other code, an exception or an empty
        // bundle clears it, and no error dialog is shown, unlike postHandler.
        public void handleMessage(Message msg) {
            // PROGRESS OFF
            JUGEMUtil.closeProgressDialog(PostActivity.this);

            Bundle result = msg.getData();
            if (result.containsKey("jugem_result")) {
                JugemResult hasTwitterIdResult = (JugemResult) result.get("jugem_result");
                switch (hasTwitterIdResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    // Twitterフラグを入れ替える
                    twitterStateFlg = true;

                    // Analyticsログ出力
                    tracker.trackEvent("twitter_settings", "setup", "post", 1L);
                    break;
                default:
                    twitterStateFlg = false;
                    break;
                }
            } else if (result.containsKey("exception")) {
                twitterStateFlg = false;

            } else {
                // その他のエラー
                twitterStateFlg = false;

            }
        }

    };

}
