package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

    @Test
    public void listsFourGroupsAndAChildOpensItsDialog() {
        SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsListActivity.class)).setup().get();
        ExpandableListView list = settings.getExpandableListView();
        assertEquals(4, settings.getExpandableListAdapter().getGroupCount());
        assertEquals(7, settings.getExpandableListAdapter().getChildrenCount(1));
        list.expandGroup(3);
        Screens.idle();
        // The image group's second child, the image size.
        list.performItemClick(null, 5, 0);
        assertEquals("画像サイズ", Screens.dialogMessage());
    }
}
