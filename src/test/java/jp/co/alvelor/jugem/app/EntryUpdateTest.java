/*
 * Checks that an entry opened from the entry list can be edited and posted again, and that the
 * change replaces the entry on the service and in the list instead of adding one. The entry is
 * created through DefaultJugem directly, the screens are driven through Screens, and the service
 * is read back at the end.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryUpdateTest {

    @SuppressWarnings("unchecked")
    @Test
    public void openedEntryIsUpdatedOnTheServiceAndInTheList() throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), "update01");
        new DefaultJugem().postNewEntry(user.getJugemId(), user.getPassword(),
                EntryListDeleteTest.entry("Old title", EntryState.Public, 3));
        MainActivity main = Screens.tabs(user);
        EntryListActivity entries = (EntryListActivity) Screens.showTab(main, 1);
        ListView list = entries.findViewById(R.id.entry_list);
        // The list loads on a worker thread, so the looper runs until both rows exist: row 0 is
        // checked for its date label, and row 1 holds the posted entry that is opened next.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("2026/5", ((Entry) list.getAdapter().getItem(0)).getDateLabel());

        shadowOf(list).performItemClick(1);
        EditActivity editor = Screens.next(entries);
        EditText title = editor.findViewById(R.id.edit_entry_title);
        assertEquals("Old title", title.getText().toString());
        title.setText("New title");
        editor.findViewById(R.id.button_post).performClick();
        PostActivity post = Screens.next(editor);
        Screens.waitForProgress();
        post.findViewById(R.id.button_post_entry).performClick();
        // Confirming shows the update message, so the editor treats the opened entry as an
        // existing one.
        assertEquals(post.getString(R.string.message_update_entry), Screens.dialogMessage());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.waitUntil(post::isFinishing);

        List<Entry> onServer = (List<Entry>) new DefaultJugem()
                .getAllEntries(user.getJugemId(), user.getPassword(), EntryState.Public, 30).getResultObject();
        // A single entry on the service shows the edit replaced the old one, and row 1 of the list
        // is refreshed as well.
        assertEquals(1, onServer.size());
        assertEquals("New title", onServer.get(0).getTitle());
        assertEquals("New title", ((Entry) list.getAdapter().getItem(1)).getTitle());

        // Back, confirmed, leaves the opened entry.
        shadowOf(list).performItemClick(1);
        EditActivity again = Screens.next(entries);
        // Back on the editor asks first, and the positive button confirms leaving.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }
}
