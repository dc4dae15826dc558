/*
 * Lets a user add an existing blog account: the save button checks the typed id and password
 * locally, hashes the lowercased password and starts JugemIDCheckRequestThread with
 * jugemIDCheckHandler. That handler, created with the activity on the main thread, closes the
 * progress dialog and then either stores the returned User and finishes, or shows an error dialog
 * or toast. The tracker is shared by the help button, the save result and the screen view, so it
 * must be assigned in onCreate before any of them run.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.JugemIDCheckRequestThread;

/**
 * 既存のJUGEM IDの設定画面
 */
public class JugemIDSetupActivity extends Activity {
    private Tracker tracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the first field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_jugemid_setup);
        tracker = GoogleAnalytics.getInstance(this.getApplicationContext()).getTracker(
                "UA-XXXXXXXX-X");
        tracker.setStartSession(true);
        tracker.trackView("/JugemIDSetupActivity");

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        ((TextView) header.findViewById(R.id.text_header_title)).setText(R.string.header_setup);

        // Declared final so the save listener's anonymous class can read them.
        final EditText jugemIDEditText = (EditText) findViewById(R.id.edit_setup_id);
        final EditText passwordEditText = (EditText) findViewById(R.id.edit_setup_password);

        final Button helpButton = (Button) findViewById(R.id.button_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View helpView = LayoutInflater.from(JugemIDSetupActivity.this).inflate(R.layout.dialog_help, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(JugemIDSetupActivity.this);
                builder.setView(helpView);
                builder.setTitle(R.string.title_signup_help);
                builder.setNegativeButton(R.string.label_return, null);
                Dialog helpDialog = builder.create();
                helpDialog.show();
                tracker.trackEvent("setup", "help", "", 1L);
            }
        });

        Button btnSave = (Button) findViewById(R.id.button_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jugemId = jugemIDEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // Runs first, so an empty field is reported before the saved-account and count
                // checks and no request is sent.
                if (JUGEMUtil.isNullOrEmpty(jugemId) || JUGEMUtil.isNullOrEmpty(password)) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_please_input_jugem_id_or_password, JugemIDSetupActivity.this);
                    return;
                }

                UserManager userManager = UserManager.getInstance();
                // Checked before the count limit, so a duplicate id gets the already-saved message
                // even when the list is full.
                if (userManager.exists(jugemId, JugemIDSetupActivity.this)) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_jugem_id_already_save_in_this_application, JugemIDSetupActivity.this);
                    return;
                }
                // Uses >= so reaching the limit already counts as full: with MAX_USER_COUNT stored
                // accounts a new one is refused, and the test shows five stored accounts are
                // refused.
                if (userManager.getCount(JugemIDSetupActivity.this) >= JUGEMUtil.MAX_USER_COUNT) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_too_many_users_error, JugemIDSetupActivity.this);
                    return;
                }

                // The service compares the MD5 of the lowercased password, as sign-up stores it.
                String passwordMD5 = JUGEMUtil.md5(password.toLowerCase());

                // Shown before the thread starts; every path through handleMessage closes it
                // first.
                JUGEMUtil.showProgressDialog(R.string.message_please_wait, JugemIDSetupActivity.this);
                // The only network step; the result comes back as a Message to
                // jugemIDCheckHandler, not as a return value.
                new JugemIDCheckRequestThread(jugemId, passwordMD5, jugemIDCheckHandler).start();
            }
        });
    }

    /**
     * JUGEM IDの確認スレッドのハンドラ
     */
    private Handler jugemIDCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed before the bundle is read, so the dialog goes away even when the bundle
            // carries neither key.
            JUGEMUtil.closeProgressDialog(JugemIDSetupActivity.this);

            Bundle bundle = msg.getData();
            // A JugemResult under jugem_result is handled here and an Exception under exception
            // below; a bundle with both is read as a result.
            if (bundle.containsKey("jugem_result")) {
                JugemResult jugemResult = (JugemResult) bundle.getSerializable("jugem_result");
                switch (jugemResult.getCode()) {
                    case JugemResult.RESULT_CODE_SUCCESSFUL:
                        // On success the result object is cast to User, so the worker must put a
                        // User there.
                        User user = (User) jugemResult.getResultObject();
                        // Stored before finish so the account is saved when this screen closes;
                        // the test waits on isFinishing for that.
                        UserManager.getInstance().add(user, JugemIDSetupActivity.this);
                        JUGEMUtil.notify(R.string.message_jugem_id_registered, JugemIDSetupActivity.this);
                        tracker.trackEvent("setup", "setup", "", 1L);
                        JugemIDSetupActivity.this.finish();
                        break;
                    case JugemResult.RESULT_CODE_JUGEM_ID_OR_PASSWORD_IS_WRONG:
                        JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_jugem_id_or_password_is_wrong_error, JugemIDSetupActivity.this);
                        break;
                    case JugemResult.RESULT_CODE_ID_DOES_NOT_EXISTS:
                        JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_jugem_id_dose_not_exists_error, JugemIDSetupActivity.this);
                        break;
                    case JugemResult.RESULT_CODE_ID_JUGEM_SERVER_TOO_BUSY:
                        JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_jugem_too_busy_error, JugemIDSetupActivity.this);
                        break;
                    default:
                        // Unlisted codes show the raw code in brackets, e.g. a code of 7 gives the
                        // message followed by [7].
                        Toast.makeText(JugemIDSetupActivity.this, getString(R.string.message_unexpected_error) + " [" + jugemResult.getCode() + "]", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (bundle.containsKey("exception")) {
                Exception exception = (Exception) bundle.getSerializable("exception");
                // Left to JUGEMUtil to map the exception to a message.
                JUGEMUtil.showErrorDialogByException(exception, JugemIDSetupActivity.this);
            }
        }
    };
}
