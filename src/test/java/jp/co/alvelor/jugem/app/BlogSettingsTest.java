/*
 * Drives the blog settings tab of a signed-in account through its preference dialogs. It then
 * checks the shown summaries, the server's stored profile, the locally stored password and the
 * per-account image settings. change() must run in order, one dialog at a time, because it edits
 * whichever alert dialog opened last.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;

import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BlogSettingsTest {

    private BlogPreferenceActivity settings;

    /**
     * Looks the preference up by key on the screen of the settings activity, so it needs settings
     * to be set first.
     */
    private Preference pref(String key) {
        return settings.getPreferenceScreen().findPreference(key);
    }

    /**
     * Opens the preference's dialog through its click listener, fills the field, confirms, and
     * waits for the progress indicator. That wait lets the server update finish before the next
     * step reads anything.
     */
    private void change(String key, int editId, String value) {
        pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(editId)).setText(value);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.waitForProgress();
    }

    @Test
    public void showsAndChangesTheBlogSettings() throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), "blogs001");
        MainActivity main = Screens.tabs(user);
        settings = (BlogPreferenceActivity) Screens.showTab(main, 3);
        Screens.waitForProgress();
        assertEquals("[ blogs001 ]", pref("jugem_id").getSummary().toString());
        assertEquals("blogs001", pref("change_account").getTitle().toString());
        assertEquals("blogs001.blog.example", pref("change_account").getSummary().toString());
        assertEquals("[ blogs001's blog ]", pref("blog_name").getSummary().toString());

        // Surrounding spaces are trimmed before saving, so "  Daily notes " shows as "[ Daily
        // notes ]".
        change("blog_name", R.id.edit_update_blog_name, "  Daily notes ");
        assertEquals("[ Daily notes ]", pref("blog_name").getSummary().toString());
        // The line break comes back from the server as "<br />" followed by the newline (see the
        // assertion below).
        change("blog_description", R.id.edit_blog_description, "About\nthings");
        change("user_nickname", R.id.edit_user_nickname, "Blogs One");
        change("user_description", R.id.edit_user_description, "Hello");
        User onServer = (User) new DefaultJugem().getUserInformation("blogs001").getResultObject();
        assertEquals("Daily notes", onServer.getBlogInformation().getName());
        assertEquals("About<br />\nthings", onServer.getBlogInformation().getDescription());
        assertEquals("Blogs One", onServer.getFullName());
        assertEquals("Hello", onServer.getDescription());

        // The password is trimmed and lower-cased before hashing, so " NewPass77 " is stored and
        // accepted as md5("newpass77").
        change("password", R.id.edit_password, " NewPass77 ");
        assertEquals(JUGEMUtil.md5("newpass77"), UserManager.getInstance().getUser("blogs001", settings).getPassword());
        assertEquals(200, new DefaultJugem().hasID("blogs001", JUGEMUtil.md5("newpass77")).getCode());
        // A setting changed after the password change must still go through and update its
        // summary.
        change("blog_name", R.id.edit_update_blog_name, "After the change");
        assertEquals("[ After the change ]", pref("blog_name").getSummary().toString());

        pref("image_quality").getOnPreferenceClickListener().onPreferenceClick(pref("image_quality"));
        // Quality item 3 maps to 40 and size item 0 maps to width 640, as asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        pref("image_size").getOnPreferenceClickListener().onPreferenceClick(pref("image_size"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(40, JUGEMUtil.getUserSettings("blogs001", settings).getImageQuality().getQuality());
        assertEquals(640, JUGEMUtil.getUserSettings("blogs001", settings).getImageSize().getWidth());
        // other001 was never changed here and still reports size index 2, so the image settings
        // are stored per account.
        assertEquals(2, JUGEMUtil.getUserSettings("other001", settings).getImageSize().getIndex());
    }
}
