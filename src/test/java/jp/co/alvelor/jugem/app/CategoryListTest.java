/*
 * Opens the category picker from the editor and checks its rows, the single check mark, adding a
 * category, and the choice returned to the editor. The helpers build a fresh row view through the
 * adapter each time, so they reflect the adapter's current state rather than views recycled on
 * screen.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.alvelor.jugem.api.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.text_category_name)).getText().toString();
    }

    /**
     * Passing null as the reusable view makes the adapter build a new row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A row counts as chosen when its check image is visible.
     */
    private static boolean checked(ListView list, int position) {
        return row(list, position).findViewById(R.id.image_category_select).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsChecksPicksAndAddsCategories() throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), "cats0001");
        MainActivity main = Screens.tabs(user);
        EditActivity editor = (EditActivity) main.getCurrentActivity();
        editor.findViewById(R.id.layout_category).performClick();
        CategoryActivity categories = Screens.next(editor);
        ListView list = categories.findViewById(R.id.list_category);
        // One server category sits between the fixed "No category" row and the "Add category" row,
        // which makes three rows.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("No category", name(list, 0));
        assertEquals("Diary", name(list, 1));
        assertEquals("Add category", name(list, 2));
        assertEquals(true, checked(list, 0));
        assertEquals(false, checked(list, 1));

        // Only one row is chosen at a time: choosing row 1 clears the check on row 0.
        shadowOf(list).performItemClick(1);
        assertEquals(false, checked(list, 0));
        assertEquals(true, checked(list, 1));

        // The last row opens the add dialog. The name is trimmed, and the new category is inserted
        // before the add row while the check stays on Diary.
        shadowOf(list).performItemClick(2);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_category_name)).setText(" Travel ");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Travel", name(list, 2));
        assertEquals(true, checked(list, 1));

        categories.findViewById(R.id.button_category).performClick();
        // Confirms the pick, delivers the result, and the editor shows the chosen category's name.
        Screens.returnResult(categories);
        assertEquals("Diary", ((TextView) editor.findViewById(R.id.text_category)).getText().toString());
    }
}
