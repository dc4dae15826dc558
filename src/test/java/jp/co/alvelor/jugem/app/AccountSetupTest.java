/*
 * Drives the account setup screen through Robolectric: it opens it from the account prompt, fills
 * the two fields and clicks save, then reads the dialog or stored accounts. One test runs request
 * outcomes that need the worker thread and waits for them; the other covers the checks made before
 * any request, asserting right after the click.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.List;

import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {

    @Before
    public void forgetCachedAccounts() {
        Screens.forgetAccounts();
    }

    /**
     * The account screen's latest dialog must hold the setup button; Screens.next returns the
     * activity that click started.
     */
    private JugemIDSetupActivity openSetupFromPrompt() throws Exception {
        JugemPreferenceActivity accounts = Robolectric.buildActivity(JugemPreferenceActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_user_setup).performClick();
        return Screens.next(accounts);
    }

    /**
     * The click runs the local checks at once; only input that passes them goes to a thread.
     */
    private static void save(JugemIDSetupActivity setup, String id, String password) {
        ((EditText) setup.findViewById(R.id.edit_setup_id)).setText(id);
        ((EditText) setup.findViewById(R.id.edit_setup_password)).setText(password);
        setup.findViewById(R.id.button_save).performClick();
    }

    @Test
    public void knownAccountIsStoredAsMainAndWrongPasswordIsRefused() throws Exception {
        JugemIDSetupActivity setup = openSetupFromPrompt();
        // A wrong password leaves the store empty because the handler adds a user only on success.
        save(setup, "writer002", "wrong-password");
        Screens.waitUntil(() -> Screens.dialogMessage() != null);
        assertEquals(setup.getString(R.string.message_jugem_id_or_password_is_wrong_error), Screens.dialogMessage());
        assertEquals(0, UserManager.getInstance().getCount(setup));

        // Closes the error dialog before the next attempt.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        save(setup, "nosuchuser9", "secret01");
        Screens.waitUntil(() -> Screens.dialogMessage() != null);
        assertEquals(setup.getString(R.string.message_jugem_id_dose_not_exists_error), Screens.dialogMessage());

        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Typed with a capital S to show the stored hash is of the lowercased text.
        save(setup, "blogger01", "Secret01");
        // Finishing happens only on the success branch, so it marks that the account was stored.
        Screens.waitUntil(setup::isFinishing);
        List<User> users = UserManager.getInstance().getUserList(setup);
        assertEquals(1, users.size());
        assertEquals("blogger01", users.get(0).getJugemId());
        assertTrue(users.get(0).isDefault());
        assertEquals(JUGEMUtil.md5("secret01"), users.get(0).getPassword());

        // Back on the account screen the new account is listed as the main one.
        JugemPreferenceActivity accounts = Robolectric.buildActivity(JugemPreferenceActivity.class).setup().get();
        assertEquals("blogger01 *", accounts.getPreferenceScreen().findPreference("user_blogger01").getTitle().toString());
    }

    /**
     * No waiting: each refusal here is decided on the click before any thread is started.
     */
    @Test
    public void checksBeforeTheRequest() throws Exception {
        JugemIDSetupActivity setup = openSetupFromPrompt();
        save(setup, "blogger01", "");
        assertEquals(setup.getString(R.string.message_please_input_jugem_id_or_password), Screens.dialogMessage());

        // Stored directly so the next save hits the already-saved check rather than the service.
        User stored = new User();
        stored.setJugemId("blogger01");
        stored.setPassword(JUGEMUtil.md5("secret01"));
        UserManager.getInstance().add(stored, setup);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        save(setup, "blogger01", "secret01");
        assertEquals(setup.getString(R.string.message_jugem_id_already_save_in_this_application), Screens.dialogMessage());

        // Four more give five stored accounts, enough to trip the count limit.
        for (String id : new String[] {"second02", "third003", "fourth04", "fifth005"}) {
            User user = new User();
            user.setJugemId(id);
            UserManager.getInstance().add(user, setup);
        }
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        save(setup, "writer002", "secret02");
        // The id is new, so the refusal comes from the count check.
        assertEquals(setup.getString(R.string.message_too_many_users_error), Screens.dialogMessage());
        assertEquals(5, UserManager.getInstance().getCount(setup));
        // No refusal closes the screen.
        assertFalse(setup.isFinishing());
    }
}
