/*
 * Deletes a posted entry and a local draft from the entry list, each after its own confirmation.
 * Two entries are posted straight to the server and one draft is saved locally, then the list is
 * checked before and after each delete. The entry helper is also used by DraftTest to build dated
 * entries.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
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
public class EntryListDeleteTest {

    /**
     * Builds an unsaved entry at noon on the given day of month 4. The deprecated Date constructor
     * counts years from 1900 and months from zero.
     */
    static Entry entry(String title, EntryState state, int dayOfMay) {
        Entry entry = new Entry();
        entry.setTitle(title);
        entry.setDescription("Body of " + title);
        entry.setState(state);
        entry.setCreateOn(new Date(126, 4, dayOfMay, 12, 0));
        return entry;
    }

    /**
     * Builds a fresh row view for the position and reads one of its text fields.
     */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void deletesPostedEntryAndDraftAfterConfirming() throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), "lists001");
        // Day 10 and day 12 fall in the same month, so the posted list shows a single heading.
        new DefaultJugem().postNewEntry(user.getJugemId(), user.getPassword(), entry("Keep me", EntryState.Public, 10));
        new DefaultJugem().postNewEntry(user.getJugemId(), user.getPassword(), entry("Delete me", EntryState.Public, 12));
        Entry draft = entry("My draft", EntryState.Draft, 14);
        draft.setJugemId(user.getJugemId());
        DraftManager.getInstance().save(draft, RuntimeEnvironment.getApplication());

        MainActivity main = Screens.tabs(user);
        EntryListActivity entries = (EntryListActivity) Screens.showTab(main, 1);
        ListView list = entries.findViewById(R.id.entry_list);
        // Three rows means one heading and two posted entries. The draft is only stored locally
        // and is not among them.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 3);
        // A month heading that cannot be clicked, then the entries newest first.
        assertFalse(list.getAdapter().isEnabled(0));
        // Newest first: day 12 comes before day 10.
        assertEquals("Delete me", text(list, 1, R.id.entry_title));
        assertEquals("Keep me", text(list, 2, R.id.entry_title));

        // The delete button is pressed on a freshly built row view for position 1, which is the
        // "Delete me" entry.
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_entry_delete).performClick();
        assertEquals(entries.getString(R.string.message_delete_entry), Screens.dialogMessage());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the delete the list holds the heading and the one entry left.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Keep me", text(list, 1, R.id.entry_title));
        List<Entry> onServer = (List<Entry>) new DefaultJugem()
                .getAllEntries(user.getJugemId(), user.getPassword(), EntryState.Public, 30).getResultObject();
        assertEquals(1, onServer.size());
        assertEquals("Keep me", onServer.get(0).getTitle());

        entries.findViewById(R.id.button_draft_list).performClick();
        // The draft list shows one row and no heading.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("My draft", text(list, 0, R.id.entry_title));
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.button_entry_delete).performClick();
        assertEquals(entries.getString(R.string.message_delete_draft), Screens.dialogMessage());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Checked with no wait, so deleting a draft updates the list during the button press
        // itself.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DraftManager.getInstance().getCount(user.getJugemId(), entries));
    }
}
