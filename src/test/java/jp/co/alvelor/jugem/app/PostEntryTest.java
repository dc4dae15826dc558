/*
 * Drives posting a new entry from the edit tab through the category, date and post screens, then
 * reads it back with DefaultJugem to check title, body, state, date and category. A second test
 * checks the prompts for a missing title or body, that these send nothing, and that a closed entry
 * is stored and listed as closed. Screens hands each screen's result to its opener and waits for
 * worker threads.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.bean.Category;
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostEntryTest {

    @SuppressWarnings("unchecked")
    private static List<Entry> onServer(User user, EntryState state) throws Exception {
        return (List<Entry>) new DefaultJugem().getAllEntries(user.getJugemId(), user.getPassword(), state, 30).getResultObject();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void publicEntryWithCategoryAndDateIsPostedListedFirstAndTheEditorCleared() throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), "posts001");
        MainActivity main = Screens.tabs(user);
        EditActivity editor = (EditActivity) main.getCurrentActivity();
        Screens.write(editor, "First trip", "We went to the sea.");

        editor.findViewById(R.id.layout_category).performClick();
        CategoryActivity categories = Screens.next(editor);
        ListView list = categories.findViewById(R.id.list_category);
        // Categories load on a worker thread, and row 1 is later matched against the first
        // category the service returns.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(1);
        categories.findViewById(R.id.button_category).performClick();
        Screens.returnResult(categories);
        assertEquals("Diary", text(editor, R.id.text_category));

        editor.findViewById(R.id.layout_date).performClick();
        DateActivity date = Screens.next(editor);
        date.findViewById(R.id.btn_setting_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 appears as 3 in the label and as 03 on the
        // service.
        shadowOf(datePicker).getOnDateSetListenerCallback().onDateSet(datePicker.getDatePicker(), 2026, 2, 7);
        date.findViewById(R.id.btn_setting_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set to 09:05, and the seconds come out as 00.
        timePicker.updateTime(9, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        date.findViewById(R.id.button_date).performClick();
        Screens.returnResult(date);
        assertEquals("2026/3/7 09:05:00", text(editor, R.id.text_date));

        editor.findViewById(R.id.button_post).performClick();
        PostActivity post = Screens.next(editor);
        assertEquals("First trip", text(post, R.id.text_post_title));
        assertEquals("Diary", text(post, R.id.text_post_category));
        // The post screen's own loading must finish before post is pressed.
        Screens.waitForProgress();
        post.findViewById(R.id.button_post_entry).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.waitUntil(post::isFinishing);
        // The post screen's result goes back to the editor, then the tab screen pauses and resumes
        // as it would once the covering screen closes.
        Screens.returnResult(post);
        Screens.comeBack(main);

        // Row 0 on the service is the entry just posted, because the fresh account had no entries
        // before.
        Entry posted = onServer(user, EntryState.Public).get(0);
        assertEquals("First trip", posted.getTitle());
        assertEquals("We went to the sea.", posted.getDescription());
        assertEquals(EntryState.Public, posted.getState());
        assertEquals("2026-03-07 09:05:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(posted.getCreateOn()));
        List<Category> categoryList = (List<Category>) new DefaultJugem().getCategories("posts001").getResultObject();
        // Row 1 of the category screen maps to the first category the service lists.
        assertEquals(categoryList.get(0).getId(), posted.getCategoryId());

        // After a post the app shows the entry list, with the new entry first.
        EntryListActivity entries = (EntryListActivity) main.getCurrentActivity();
        ListView entryList = entries.findViewById(R.id.entry_list);
        Screens.waitUntil(() -> entryList.getAdapter().getCount() == 2);
        assertEquals("First trip", ((Entry) entryList.getAdapter().getItem(1)).getTitle());
        // Back on the edit tab the editor is cleared.
        Screens.showTab(main, 0);
        assertEquals("", text(editor, R.id.edit_entry_title));
    }

    @Test
    public void closedEntryIsPostedClosedAndEmptyFieldsSendNothing() throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), "posts002");
        MainActivity main = Screens.tabs(user);
        EditActivity editor = (EditActivity) main.getCurrentActivity();
        editor.findViewById(R.id.button_post).performClick();
        // An empty title stops the post with a prompt before anything is sent.
        assertEquals(editor.getString(R.string.message_please_input_entry_title), Screens.dialogMessage());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) editor.findViewById(R.id.edit_entry_title)).setText("No body");
        editor.findViewById(R.id.button_post).performClick();
        // With a title but no body, the prompt asks for the body.
        assertEquals(editor.getString(R.string.message_please_input_entry_description), Screens.dialogMessage());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Neither attempt reached the service: there are no public and no closed entries.
        assertEquals(0, onServer(user, EntryState.Public).size() + onServer(user, EntryState.Close).size());

        Screens.write(editor, "Private note", "Only for me");
        // Marks the entry closed; here one confirmation dialog follows the post button, and the
        // test opens no post screen before the entry is sent.
        editor.findViewById(R.id.radio_close).performClick();
        editor.findViewById(R.id.button_post).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.waitForProgress();
        // The entry is stored as closed and not as public.
        assertEquals("Private note", onServer(user, EntryState.Close).get(0).getTitle());
        assertEquals(0, onServer(user, EntryState.Public).size());

        EntryListActivity entries = (EntryListActivity) Screens.showTab(main, 1);
        Screens.waitForProgress();
        // Switches the list to closed entries, which load on a worker thread.
        entries.findViewById(R.id.button_entry_list_close).performClick();
        ListView entryList = entries.findViewById(R.id.entry_list);
        Screens.waitUntil(() -> entryList.getAdapter().getCount() == 2);
        assertEquals("Private note", ((Entry) entryList.getAdapter().getItem(1)).getTitle());
    }
}
