/*
 * Runs a sign-up form that collects an ID, password, subdomain, email, sex and birthday, and
 * submits them to register a new account and blog. onCreate wires one click listener per button,
 * and the dialogs they open write the chosen sex and birth date into fields of the activity. The
 * sign-up button checks the inputs in a fixed order and stops at the first failure, then packs the
 * values into SetupBlogParameters and starts a SignupBlogRequestThread. That thread is given
 * jugemIDSignupHandler, whose handleMessage reads the outcome, saves a local user on success or
 * shows an error, and closes the progress dialog.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.SetupBlogParameters;
import jp.co.alvelor.jugem.api.bean.Sex;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.SignupBlogRequestThread;

/**
 * JUGEM IDの新規登録画面
 */
public class JugemIDSignupActivity extends Activity {
    /**
     * Analytics tracker, assigned in onCreate and used by the help and sign-up paths to record a
     * view and events.
     */
    private Tracker tracker = null;
    /**
     * Email pattern: a local part that starts with a letter or digit, an @, then one or more
     * dot-ended domain labels and a final run of 2 to 6 letters. Because String.matches must match
     * the whole input, stray leading or trailing text fails.
     */
    private static final String MATCH_MAIL = "([a-zA-Z0-9][a-zA-Z0-9_.+\\-]*)@(([a-zA-Z0-9][a-zA-Z0-9_\\-]+\\.)+[a-zA-Z]{2,6})";
    /**
     * Null until the user confirms a choice in the sex dialog; the submit path refuses to send
     * while it is null.
     */
    private Sex sex = null;
    /**
     * Becomes true on the first confirm in the sex dialog and is never reset, so later cancels
     * restore the last confirmed value instead of clearing it.
     */
    private boolean isSexChanged = false;
    /**
     * The -1 values never reach the date picker because onCreate overwrites all three before any
     * listener can run.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, so no field grabs input right
        // away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_jugemid_signup);
        tracker = GoogleAnalytics.getInstance(this.getApplicationContext()).getTracker(
                "UA-XXXXXXXX-X");
        // Marks this hit as the start of a new analytics session before the page view is logged.
        tracker.setStartSession(true);
        tracker.trackView("/JugemIDSignupActivity");

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        ((TextView) header.findViewById(R.id.text_header_title)).setText(R.string.header_signup);

        final EditText jugemIDEditText = (EditText) findViewById(R.id.edit_signup_id);
        final EditText passwordEditText = (EditText) findViewById(R.id.edit_signup_password);
        final EditText subdomainEditText = (EditText) findViewById(R.id.edit_signup_subdomain);
        final EditText emailEditText = (EditText) findViewById(R.id.edit_signup_email);

        // The month is zero-based, matching what DatePicker passes to onDateSet, so 0 means
        // January and the default date is 1990-01-01.
        birthYear = 1990;
        birthMonth = 0;
        birthDay = 1;
        final Button birthdayButton = (Button) findViewById(R.id.button_signup_birthday);
        birthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker,
                                          int year, int month, int day) {
                        birthYear = year;
                        birthMonth = month;
                        birthDay = day;
                        // Shows the picked date zero-padded, for example year 2001, month 2 and
                        // day 7 display as "2001/03/07", and the text turns black to mark it as
                        // chosen.
                        birthdayButton.setText(birthYear + "/" + getMonthString(birthMonth) + "/" + getDayString(birthDay));
                        birthdayButton.setTextColor(getResources().getColor(R.color.text_black));
                    }
                };

                // Opens on the stored date, so reopening the picker starts from the last choice
                // rather than the default.
                DatePickerDialog dialog = new DatePickerDialog(
                        JugemIDSignupActivity.this,
                        dateSetListener,
                        birthYear,
                        birthMonth,
                        birthDay);
                dialog.setTitle(R.string.dialog_title_birthday);
                dialog.onCreatePanelView(birthYear);
                dialog.onCreatePanelView(birthMonth);
                dialog.onCreatePanelView(birthDay);
                dialog.show();
            }
        });

        final Button sexBtn = (Button) findViewById(R.id.button_sex);
        sexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the value from before this dialog so Cancel can put it back if a choice
                // was already confirmed earlier.
                final Sex confirmedSex = sex;
                // A temporary default so the single-choice list has a row checked and the confirm
                // switch never runs on null.
                if (sex == null) {
                    sex = Sex.Male;
                }

                final String[] item_list = getResources().getStringArray(R.array.singup_sex);

                AlertDialog.Builder builder = new AlertDialog.Builder(JugemIDSignupActivity.this);
                builder.setTitle(R.string.title_signup_sex);
                // Index 1 is Female and index 0 is Male in the singup_sex array; these indices
                // must stay in step with the two switches below.
                builder.setSingleChoiceItems(item_list, (sex == Sex.Female) ? 1 : 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        sex = Sex.Male;
                                        break;
                                    case 1:
                                        sex = Sex.Female;
                                        break;
                                }
                            }
                        }
                );

                builder.setPositiveButton(R.string.label_setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Copies the current selection into the button text; item_list[0]
                                // and item_list[1] must be the Male and Female labels.
                                switch (sex) {
                                    case Male:
                                        sex = Sex.Male;
                                        sexBtn.setText(item_list[0]);
                                        break;
                                    case Female:
                                        sex = Sex.Female;
                                        sexBtn.setText(item_list[1]);
                                        break;
                                }
                                sexBtn.setTextColor(getResources().getColor(R.color.text_black));
                                isSexChanged = true;
                            }
                        }
                );

                builder.setNegativeButton(R.string.label_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int whichButton) {
                                // If nothing was ever confirmed, the temporary default set on open
                                // is dropped and the button goes back to its gray placeholder.
                                if (!isSexChanged) {
                                    sex = null;
                                    sexBtn.setText(R.string.title_signup_sex);
                                    sexBtn.setTextColor(getResources().getColor(R.color.text_gray));
                                } else {
                                    sex = confirmedSex;
                                }
                            }
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        final Button helpButton = (Button) findViewById(R.id.button_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View helpView = LayoutInflater.from(JugemIDSignupActivity.this).inflate(R.layout.dialog_help, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(JugemIDSignupActivity.this);
                builder.setView(helpView);
                builder.setTitle(R.string.title_signup_help);
                builder.setNegativeButton(R.string.label_return, null);
                Dialog helpDialog = builder.create();
                helpDialog.show();
                // Records each opening of the help dialog as an analytics event.
                tracker.trackEvent("signup", "help", "", 1L);
            }
        });

        Button btnSignup = (Button) findViewById(R.id.button_signup);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check below shows an error or simply returns on failure, so no request is
                // sent until every field passes in this order: ID, password, subdomain, email,
                // sex, terms.
                String jugemId = jugemIDEditText.getText().toString();

                if (JUGEMUtil.isNullOrEmpty(jugemId)) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_please_input_jugem_id, JugemIDSignupActivity.this);
                    return;
                } else if (!JUGEMUtil.validJugemId(jugemId, JugemIDSignupActivity.this)) {
                    return;
                }

                String password = passwordEditText.getText().toString();
                // The password is lowercased before validation and hashing, so "Secret1" and
                // "secret1" give the same hash.
                password = password.toLowerCase();
                if (JUGEMUtil.isNullOrEmpty(password)) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_please_input_password, JugemIDSignupActivity.this);
                    return;
                } else if (!JUGEMUtil.validPassword(password, JugemIDSignupActivity.this)) {
                    return;
                }
                // Only this hash is passed on in the request parameters; the plain password is not
                // stored in them.
                final String passwordMD5 = JUGEMUtil.md5(password);

                String subDomain = subdomainEditText.getText().toString();
                if (JUGEMUtil.isNullOrEmpty(subDomain)) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_please_input_sub_domain, JugemIDSignupActivity.this);
                    return;
                } else if (!JUGEMUtil.validSubdomain(subDomain, JugemIDSignupActivity.this)) {
                    return;
                }

                String email = emailEditText.getText().toString();
                if (JUGEMUtil.isNullOrEmpty(email)) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_please_input_mail_address, JugemIDSignupActivity.this);
                    return;
                } else if (!email.matches(MATCH_MAIL)) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_please_input_mail_address, JugemIDSignupActivity.this);
                    return;
                }

                if (sex == null) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_please_select_sex, JugemIDSignupActivity.this);
                    return;
                }

                // The terms checkbox is looked up on each click rather than held in a field.
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_terms);
                if (!checkBox.isChecked()) {
                    JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_signup_please_read_terms_of_use_and_check, JugemIDSignupActivity.this);
                    return;
                }

                // Builds an eight-digit date with no separators, for example 1990, month 0 and day
                // 1 give "19900101".
                String birthdayStr = birthYear + getMonthString(birthMonth) + getDayString(birthDay);

                // Shown before the thread starts; the handler closes it when the result comes
                // back.
                JUGEMUtil.showProgressDialog(R.string.message_registering, JugemIDSignupActivity.this);

                SetupBlogParameters setupBlogParams = new SetupBlogParameters();
                setupBlogParams.setJugemId(jugemId);
                setupBlogParams.setPasswordMD5(passwordMD5);
                setupBlogParams.setSubDomain(subDomain);
                setupBlogParams.setEmail(email);
                setupBlogParams.setSex(sex);
                setupBlogParams.setBirthStr(birthdayStr);

                // The request runs off the UI thread, and its outcome arrives as a message to
                // jugemIDSignupHandler.
                new SignupBlogRequestThread(setupBlogParams, jugemIDSignupHandler).start();
            }
        });
    }

    /**
     * Turns a zero-based month into a two-digit one-based string: 0 gives "01" and 11 gives "12".
     */
    private String getMonthString(int month) {
        int tmp = month + 1;
        String monthStr = "";
        if (tmp < 10) {
            monthStr = "0" + tmp;
        } else {
            monthStr = String.valueOf(tmp);
        }

        return monthStr;
    }

    /**
     * Zero-pads a day of the month to two digits: 5 gives "05" and 23 stays "23".
     */
    private String getDayString(int day) {
        String dayStr = "";
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = String.valueOf(day);
        }

        return dayStr;
    }

    /**
     * JUGEM IDの新規登録スレッドのハンドラ
     */
    private Handler jugemIDSignupHandler = new Handler() {
        // Runs on the thread that created the handler, which here is the thread that built the
        // activity, so it may update views. It branches on which key the message bundle carries: a
        // result, an exception, or neither.
        @Override
        public void handleMessage(Message msg) {
            // Closes the progress dialog first, so every branch below, error or success, leaves
            // the screen usable.
            JUGEMUtil.closeProgressDialog(JugemIDSignupActivity.this);

            Bundle bundle = msg.getData();
            if (bundle.containsKey("jugem_result")) {
                JugemResult jugemResult = (JugemResult) bundle.getSerializable("jugem_result");
                // On success the parameters come back in the same bundle under "setup_blog_params"
                // and supply the ID and password hash for the saved user.
                if (jugemResult.getCode() == JugemResult.RESULT_CODE_SUCCESSFUL) {
                    SetupBlogParameters signupParams = (SetupBlogParameters) bundle.getSerializable("setup_blog_params");

                    UserManager userManager = UserManager.getInstance();

                    // A user is saved only while the stored count is below MAX_USER_COUNT. At the
                    // limit, sign-up still reports success, but no account is added here.
                    if (userManager.getCount(JugemIDSignupActivity.this) < JUGEMUtil.MAX_USER_COUNT) {
                        User user = new User();
                        user.setJugemId(signupParams.getJugemId());
                        user.setPassword(signupParams.getPasswordMD5());
                        // The new user becomes the default only when no users were stored before,
                        // for example on a fresh install.
                        user.setDefault(userManager.getCount(JugemIDSignupActivity.this) == 0);

                        userManager.add(user, JugemIDSignupActivity.this);
                    }

                    JUGEMUtil.closeProgressDialog(JugemIDSignupActivity.this);
                    JUGEMUtil.notify(R.string.message_registered, JugemIDSignupActivity.this);

                    tracker.trackEvent("signup", "signup", "", 1L);

                    // Closing the activity returns to the previous screen once registration
                    // succeeds.
                    JugemIDSignupActivity.this.finish();
                } else {
                    // The two ID-exists codes share one message, and both subdomain codes share
                    // another.
                    switch (jugemResult.getCode()) {
                        case JugemResult.RESULT_CODE_JUGEM_ID_ALREADY_EXISTS_2:
                            JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_jugem_id_already_exists_error, JugemIDSignupActivity.this);
                            break;
                        case JugemResult.RESULT_CODE_SUB_DOMAIN_ALREADY_EXISTS_SYSTEM:
                        case JugemResult.RESULT_CODE_SUB_DOMAIN_ALREADY_EXISTS:
                            JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_sub_domain_already_exists_error, JugemIDSignupActivity.this);
                            break;
                        case JugemResult.RESULT_CODE_JUGEM_ID_ALREADY_EXISTS:
                            JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_jugem_id_already_exists_error, JugemIDSignupActivity.this);
                            break;
                        // Any other code is shown in a short toast with the numeric code in
                        // brackets, which helps tell failures apart.
                        default:
                            Toast.makeText(JugemIDSignupActivity.this, getString(R.string.message_failed_to_signup_new_blog) + " [" + jugemResult.getCode() + "]", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } else if (bundle.containsKey("exception")) {
                // The exception's type and message are left to the helper to turn into a dialog.
                Exception exception = (Exception) bundle.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(exception, JugemIDSignupActivity.this);
            } else {
                // Reached when the bundle holds neither a result nor an exception.
                Toast.makeText(JugemIDSignupActivity.this, R.string.message_unexpected_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Adds nothing to the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
