package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    @Test
    public void linksShowsAndUnlinksFromTheSettingsTab() throws Exception {
        MainActivity main = Screens.tabs(Screens.account(RuntimeEnvironment.getApplication(), "tweet001"));
        BlogPreferenceActivity settings = (BlogPreferenceActivity) Screens.showTab(main, 3);
        Screens.waitForProgress();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.getPreferenceScreen().findPreference("twitter_settings")) {
                shadowOf(list).performItemClick(i);
            }
        }
        TwitterSettingsActivity twitter = Screens.next(settings);
        Screens.waitForProgress();
        View setting = twitter.findViewById(R.id.twitter_setting_layout);
        View linked = twitter.findViewById(R.id.twitter_delete_layout);
        assertEquals(View.VISIBLE, setting.getVisibility());

        ((EditText) twitter.findViewById(R.id.edit_setup_twitter_id)).setText("tw_user");
        twitter.findViewById(R.id.button_save).performClick();
        assertEquals(twitter.getString(R.string.message_please_input_twitter_id_or_password), Screens.dialogMessage());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ((EditText) twitter.findViewById(R.id.edit_setup_twitter_password)).setText("tw-pass");
        twitter.findViewById(R.id.button_save).performClick();
        Screens.waitUntil(() -> linked.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, setting.getVisibility());
        assertEquals("tw_user", ((TextView) twitter.findViewById(R.id.text_twitter_id)).getText().toString());

        twitter.findViewById(R.id.button_delete).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.waitUntil(() -> setting.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, linked.getVisibility());
    }

    @Test
    public void publicPostWithTheToggleOnIsTweeted() throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), "tweet002");
        new DefaultJugem().setTwitterxAuthToken(user.getJugemId(), user.getPassword(), "tw_poster", "tw-pass");
        EditActivity editor = (EditActivity) Screens.tabs(user).getCurrentActivity();
        Screens.write(editor, "Tweet me", "Hello followers");
        editor.findViewById(R.id.button_post).performClick();
        PostActivity post = Screens.next(editor);
        Screens.waitForProgress();
        ((ToggleButton) post.findViewById(R.id.toggle_twitter)).setChecked(true);
        post.findViewById(R.id.button_post_entry).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.waitUntil(() -> standInLog().contains("as @tw_poster: Tweet me"));
    }

    private static String standInLog() {
        try {
            return new String(Files.readAllBytes(Paths.get("target/stand-in-services.log")), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
