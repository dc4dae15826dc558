package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    private JugemIDSignupActivity signup;

    private void openFromPrompt() throws Exception {
        Screens.forgetAccounts();
        JugemPreferenceActivity accounts = Robolectric.buildActivity(JugemPreferenceActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_user_signup).performClick();
        signup = Screens.next(accounts);
    }

    /** Fills the form, submits it and returns the message shown, if any. */
    private String submit(String id, String password, String subDomain, String mail, boolean sex, boolean terms) {
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        ((EditText) signup.findViewById(R.id.edit_signup_id)).setText(id);
        ((EditText) signup.findViewById(R.id.edit_signup_password)).setText(password);
        ((EditText) signup.findViewById(R.id.edit_signup_subdomain)).setText(subDomain);
        ((EditText) signup.findViewById(R.id.edit_signup_email)).setText(mail);
        if (sex) {
            signup.findViewById(R.id.button_sex).performClick();
            Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        ((CheckBox) signup.findViewById(R.id.checkbox_terms)).setChecked(terms);
        signup.findViewById(R.id.button_signup).performClick();
        return Screens.dialogMessage();
    }

    @Test
    public void eachRuleGivesItsMessage() throws Exception {
        openFromPrompt();
        String length = signup.getString(R.string.message_signup_length_error);
        String format = signup.getString(R.string.message_signup_format_error);
        assertEquals(length, submit("abc", "secret99", "newsub01", "user@mail.test", false, false));
        assertEquals(format, submit("Bad_Id99", "secret99", "newsub01", "user@mail.test", false, false));
        assertEquals(length, submit("newuser01", "short", "newsub01", "user@mail.test", false, false));
        assertEquals(format, submit("newuser01", "secret99", "-newsub01", "user@mail.test", false, false));
        String mail = signup.getString(R.string.message_please_input_mail_address);
        assertEquals(mail, submit("newuser01", "secret99", "newsub01", "", false, false));
        assertEquals(mail, submit("newuser01", "secret99", "newsub01", "not-a-mail", false, false));
        assertEquals(signup.getString(R.string.message_please_select_sex),
                submit("newuser01", "secret99", "newsub01", "user@mail.test", false, true));
        assertEquals(signup.getString(R.string.message_signup_please_read_terms_of_use_and_check),
                submit("newuser01", "secret99", "newsub01", "user@mail.test", true, false));
        assertEquals(0, UserManager.getInstance().getCount(signup));

        // Another sex tapped and then cancelled leaves the confirmed one.
        signup.findViewById(R.id.button_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        signup.findViewById(R.id.button_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        signup.findViewById(R.id.button_sex).performClick();
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void validInputCreatesTheBlogAndATakenIdIsRefused() throws Exception {
        openFromPrompt();
        assertEquals(signup.getString(R.string.message_jugem_id_already_exists_error),
                waitForAnswer(submit("blogger01", "secret99", "fresh001", "user@mail.test", true, true)));
        assertEquals(signup.getString(R.string.message_sub_domain_already_exists_error),
                waitForAnswer(submit("fresh001", "secret99", "writer002", "user@mail.test", true, true)));

        submit("fresh001", "Secret99", "fresh001", "user@mail.test", true, true);
        Screens.waitUntil(signup::isFinishing);
        User stored = UserManager.getInstance().getUserList(signup).get(0);
        assertEquals("fresh001", stored.getJugemId());
        assertEquals(JUGEMUtil.md5("secret99"), stored.getPassword());
        assertTrue(stored.isDefault());
    }

    private static String waitForAnswer(String ignored) {
        Screens.waitUntil(() -> Screens.dialogMessage() != null);
        return Screens.dialogMessage();
    }
}
