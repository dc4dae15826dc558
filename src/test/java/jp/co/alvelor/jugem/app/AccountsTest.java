/*
 * Checks the account screen end to end under Robolectric: the main-account mark, opening the tabs
 * for a chosen account, deleting an account with its drafts, refusing a setup when five accounts
 * exist, and reading a settings database left at version 2. Accounts are created through
 * Screens.account, and preference listeners are called directly instead of through clicks.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.view.Menu;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.app.bean.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void chooseSetMainAndDeleteAccounts() throws Exception {
        // The first account created is expected to be the main one, shown with a trailing "*".
        Screens.account(RuntimeEnvironment.getApplication(), "alice001");
        Screens.account(RuntimeEnvironment.getApplication(), "bobby002");
        JugemPreferenceActivity accounts = Robolectric.buildActivity(JugemPreferenceActivity.class).setup().get();
        PreferenceScreen screen = accounts.getPreferenceScreen();
        assertEquals("alice001 *", screen.findPreference("user_alice001").getTitle().toString());
        assertEquals("bobby002", screen.findPreference("user_bobby002").getTitle().toString());

        // Setting the main account moves the "*".
        ListPreference main = (ListPreference) screen.findPreference("default_jugem_user_setup");
        // Calls the listener as a selection would, with the chosen id as the new value.
        main.getOnPreferenceChangeListener().onPreferenceChange(main, "bobby002");
        // Read again so the titles reflect the change.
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
        // The menu's account change goes back to the account screen.
        shadowOf((Activity) mainActivity).clickMenuItem(Menu.FIRST + 2);
        assertEquals(JugemPreferenceActivity.class.getName(),
                shadowOf((Activity) mainActivity).getNextStartedActivity().getComponent().getClassName());

        // Deleting one after confirming removes it with its drafts.
        Entry draft = EntryListDeleteTest.entry("Alice's draft", EntryState.Draft, 1);
        // Tagged with alice001 so the draft count for that id can show the drafts went with the
        // account.
        draft.setJugemId("alice001");
        DraftManager.getInstance().save(draft, accounts);
        ListPreference delete = (ListPreference) screen.findPreference("jugem_user_delete");
        // Choosing a value only opens a confirmation; nothing is removed until the positive
        // button.
        delete.getOnPreferenceChangeListener().onPreferenceChange(delete, "alice001");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(accounts.getPreferenceScreen().findPreference("user_alice001"));
        assertEquals(1, UserManager.getInstance().getCount(accounts));
        // With alice001 gone, the remaining account becomes the current one.
        assertEquals("bobby002", UserManager.getInstance().getCurrentUser(accounts).getJugemId());
        assertEquals(0, DraftManager.getInstance().getCount("alice001", accounts));
    }

    @Test
    public void aSixthSetUpIsRefused() throws Exception {
        // Five accounts fill the list, so the setup click must refuse.
        for (String id : new String[] {"five0001", "five0002", "five0003", "five0004", "five0005"}) {
            Screens.account(RuntimeEnvironment.getApplication(), id);
        }
        JugemPreferenceActivity accounts = Robolectric.buildActivity(JugemPreferenceActivity.class).setup().get();
        Preference setup = accounts.getPreferenceScreen().findPreference("jugem_user_setup");
        accounts.onPreferenceClick(setup);
        assertEquals(accounts.getString(R.string.message_too_many_users_error), Screens.dialogMessage());
        // No started activity confirms the refusal kept the setup screen from opening.
        assertNull(shadowOf(accounts).getNextStartedActivity());
    }

    @Test
    public void aVersionTwoDatabaseGetsTheNewSettingsColumns() {
        Context context = RuntimeEnvironment.getApplication();
        // Opened by name before the app touches it, so the test controls its schema; mode 0 is
        // private.
        SQLiteDatabase old = context.openOrCreateDatabase("jugem", 0, null);
        // Builds the older table with only image quality, image size and the break flag, none of
        // the later settings columns.
        old.execSQL("create table user_settings (jugem_id text primary key, image_quality integer not null default 2, "
                + "image_size integer not null default 2, auto_break_flg integer not null default 0)");
        old.execSQL("insert into user_settings (jugem_id, image_quality) values ('older001', 1)");
        // Marks the file as version 2, the older schema the app must read and extend.
        old.setVersion(2);
        old.close();
        UserSettings settings = UserSettingsManager.getInstance().getUserSettings("older001", context);
        // The stored raw value 1 survives and comes back mapped the same way UserSettingsManager
        // maps 1.
        assertEquals(UserSettingsManager.getImageQuality(1), settings.getImageQuality());
        // A column the old table lacked reads as null.
        assertNull(settings.getInstagramToken());
    }
}
