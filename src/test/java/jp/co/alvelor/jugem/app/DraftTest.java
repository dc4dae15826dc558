/*
 * Covers the local draft store through the editor and entry list. One draft is saved, listed,
 * reopened and published, which must remove it from the drafts and put it on the server. The
 * second test fills an account with ten drafts and checks that an eleventh is refused.
 * DraftManager counts drafts per account id, so each test uses its own account.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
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
public class DraftTest {

    /**
     * Picks the closed state, then presses post. The neutral button of the dialog that opens is
     * the one that saves a draft. The progress wait lets the save finish before the count is read.
     */
    private static void saveDraft(EditActivity editor) {
        editor.findViewById(R.id.radio_close).performClick();
        editor.findViewById(R.id.button_post).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        Screens.waitForProgress();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void draftIsSavedListedReopenedAndLeavesTheDraftsWhenPublished() throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), "draft001");
        MainActivity main = Screens.tabs(user);
        EditActivity editor = (EditActivity) main.getCurrentActivity();
        Screens.write(editor, "Half done", "Some words");
        saveDraft(editor);
        assertEquals(1, DraftManager.getInstance().getCount("draft001", editor));

        // Tab 1 is the entry list. Its draft button switches the same list to the drafts.
        EntryListActivity entries = (EntryListActivity) Screens.showTab(main, 1);
        Screens.waitForProgress();
        entries.findViewById(R.id.button_draft_list).performClick();
        ListView list = entries.findViewById(R.id.entry_list);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        EditActivity draftEditor = Screens.next(entries);
        assertEquals("Half done", ((EditText) draftEditor.findViewById(R.id.edit_entry_title)).getText().toString());

        // Switching to public makes post open the post screen instead of the draft dialog.
        draftEditor.findViewById(R.id.radio_public).performClick();
        draftEditor.findViewById(R.id.button_post).performClick();
        PostActivity post = Screens.next(draftEditor);
        Screens.waitForProgress();
        post.findViewById(R.id.button_post_entry).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The post screen finishes once publishing is done, so the checks below see the final
        // state.
        Screens.waitUntil(post::isFinishing);

        // Publishing a reopened draft removes it from the store, and the server lists it as the
        // newest public entry.
        assertEquals(0, DraftManager.getInstance().getCount("draft001", editor));
        List<Entry> posted = (List<Entry>) new DefaultJugem()
                .getAllEntries(user.getJugemId(), user.getPassword(), EntryState.Public, 30).getResultObject();
        assertEquals("Half done", posted.get(0).getTitle());
        assertEquals("Some words", posted.get(0).getDescription());
    }

    @Test
    public void tenDraftsAreTheLimit() throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), "draft002");
        for (int i = 0; i < 10; i++) {
            // Days 1 to 10 give each stored draft a distinct date. Setting the jugemId files the
            // draft under this account.
            Entry draft = EntryListDeleteTest.entry("Draft " + i, EntryState.Draft, 1 + i);
            draft.setJugemId(user.getJugemId());
            DraftManager.getInstance().save(draft, RuntimeEnvironment.getApplication());
        }
        EditActivity editor = (EditActivity) Screens.tabs(user).getCurrentActivity();
        Screens.write(editor, "One more", "Words");
        saveDraft(editor);
        assertEquals(editor.getString(R.string.message_too_many_drafts_error), Screens.dialogMessage());
        // The refused draft is not stored, and the count stays at the limit of ten.
        assertEquals(10, DraftManager.getInstance().getCount("draft002", editor));
    }
}
