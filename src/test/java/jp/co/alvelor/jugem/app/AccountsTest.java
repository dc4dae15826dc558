package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import jp.co.alvelor.jugem.api.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void chooseSetMainAndDeleteAccounts() throws Exception {
        Screens.account(RuntimeEnvironment.getApplication(), "alice001");
        Screens.account(RuntimeEnvironment.getApplication(), "bobby002");
        JugemPreferenceActivity accounts = Robolectric.buildActivity(JugemPreferenceActivity.class).setup().get();
        PreferenceScreen screen = accounts.getPreferenceScreen();
        assertEquals("alice001 *", screen.findPreference("user_alice001").getTitle().toString());
        assertEquals("bobby002", screen.findPreference("user_bobby002").getTitle().toString());

        // Setting the main account moves the "*".
        ListPreference main = (ListPreference) screen.findPreference("default_jugem_user_setup");
        main.getOnPreferenceChangeListener().onPreferenceChange(main, "bobby002");
        screen = accounts.getPreferenceScreen();
        assertEquals("bobby002 *", screen.findPreference("user_bobby002").getTitle().toString());
        assertEquals("alice001", screen.findPreference("user_alice001").getTitle().toString());

        // Choosing an account opens the tabs titled with its id.
        Preference alice = screen.findPreference("user_alice001");
        alice.getOnPreferenceClickListener().onPreferenceClick(alice);
        MainActivity mainActivity = Screens.next(accounts);
        assertEquals("Blog App [ alice001 ]", mainActivity.getTitle().toString());
        assertEquals(4, mainActivity.getTabWidget().getTabCount());
        assertEquals("alice001", UserManager.getInstance().getCurrentUser(accounts).getJugemId());

        // Deleting one after confirming removes it.
        ListPreference delete = (ListPreference) screen.findPreference("jugem_user_delete");
        delete.getOnPreferenceChangeListener().onPreferenceChange(delete, "alice001");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(accounts.getPreferenceScreen().findPreference("user_alice001"));
        assertEquals(1, UserManager.getInstance().getCount(accounts));
    }
}
