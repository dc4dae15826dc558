package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.alvelor.jugem.app.bean.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoSearchTest {

    @Test
    public void searchPagesWithMoreAndInsertsTheChosenVideo() throws Exception {
        MainActivity main = Screens.tabs(Screens.account(RuntimeEnvironment.getApplication(), "video001"));
        EditEntryBodyActivity body = Screens.openBody((EditActivity) main.getCurrentActivity());
        body.findViewById(R.id.btn_add_video).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_search_word)).setText("travel");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        MovieActivity videos = Screens.next(body);
        ListView list = videos.findViewById(R.id.list_video);
        Screens.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(21, list.getAdapter().getCount());
        Movie first = (Movie) list.getAdapter().getItem(0);
        assertNotNull(first.getImage());
        assertEquals(first.getTitle(), ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.text_video_title)).getText().toString());
        assertNull(((Movie) list.getAdapter().getItem(20)).getUrl());

        shadowOf(list).performItemClick(20);
        Screens.waitUntil(() -> list.getAdapter().getCount() != 21);
        assertEquals(25, list.getAdapter().getCount());
        assertNotNull(((Movie) list.getAdapter().getItem(24)).getUrl());

        shadowOf(list).performItemClick(0);
        Screens.returnResult(videos);
        String id = first.getUrl().substring(first.getUrl().indexOf("v=") + 2);
        String text = ((EditText) body.findViewById(R.id.edit_entry_body)).getText().toString();
        assertEquals("<iframe src=\"http://www.youtube.com/embed/" + id + "\" allowfullscreen=\"\" frameborder=\"0\""
                + " height=\"315\" width=\"560\" class=\"movieif_smartphone_resize\"></iframe>", text.trim());

        // A search word with a reserved character is sent encoded.
        body.findViewById(R.id.btn_add_video).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_search_word)).setText("100%");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ListView found = Screens.next(body).findViewById(R.id.list_video);
        Screens.waitUntil(() -> found.getAdapter().getCount() > 0);
        assertEquals("Cooking: 100% buckwheat soba", ((Movie) found.getAdapter().getItem(0)).getTitle());
    }
}
