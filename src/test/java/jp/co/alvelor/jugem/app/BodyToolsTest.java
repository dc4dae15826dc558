/*
 * Exercises the entry body editor's tools through its buttons and dialogs. openBody signs an
 * account in, opens the editor tab and its body screen, and stores that screen and its main text
 * field in body and text, which the helpers then act on. tool selects a range before pressing a
 * button. menu puts the cursor at the end and picks an item from the list dialog that opens. The
 * tests check the exact markup each tool inserts, what the save returns to the editor, and the
 * per-account settings the tools read and write.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.bean.UserSettings;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyToolsTest {

    private EditEntryBodyActivity body;
    private EditText text;

    /**
     * Returns the editor so that a test can check what the body screen hands back to it after
     * saving.
     */
    private EditActivity openBody(String jugemId) throws Exception {
        User user = Screens.account(RuntimeEnvironment.getApplication(), jugemId);
        EditActivity editor = (EditActivity) Screens.tabs(user).getCurrentActivity();
        body = Screens.openBody(editor);
        text = body.findViewById(R.id.edit_entry_body);
        return editor;
    }

    /**
     * When start equals end there is only a cursor, and the tools insert an empty tag pair there.
     */
    private void tool(int id, int start, int end) {
        text.setSelection(start, end);
        body.findViewById(id).performClick();
    }

    private void menu(int id, int item) {
        text.setSelection(text.length());
        body.findViewById(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void tagsWrapTheSelectionOrGoInAtTheCursorOfTheShownTab() throws Exception {
        EditActivity editor = openBody("tools001");
        text.setText("abcd");
        // Selecting indices 1 to 3 of "abcd" wraps "bc", which gives "a<strong>bc</strong>d".
        tool(R.id.btn_bold, 1, 3);
        assertEquals("a<strong>bc</strong>d", text.getText().toString());
        // Both empty pairs go in at index 0, and the later one lands in front, so underline ends
        // up before italic.
        tool(R.id.btn_italic, 0, 0);
        tool(R.id.btn_underline, 0, 0);
        tool(R.id.btn_strike, text.length(), text.length());
        assertEquals("<u></u><em></em>a<strong>bc</strong>d<del></del>", text.getText().toString());

        text.setText("see here");
        // The selection "here" (indices 4 to 8) becomes the link text, so only the URL field is
        // filled.
        tool(R.id.btn_link, 4, 8);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_anchor_url)).setText("http://a.example/");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("see <a href=\"http://a.example/\" target=\"_blank\">here</a>", text.getText().toString());
        text.setText("go ");
        // With no selection, the link text comes from the dialog's text field instead.
        tool(R.id.btn_link, 3, 3);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_anchor_url)).setText("http://b.example/");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_anchor_text)).setText("there");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("go <a href=\"http://b.example/\" target=\"_blank\">there</a>", text.getText().toString());

        text.setText("x");
        // With the cursor at the end, font-size item 0 inserts a "large" span and color item 3
        // inserts the blue span after it, both empty.
        menu(R.id.btn_font_size, 0);
        menu(R.id.btn_colors, 3);
        assertEquals("x<span style=\"font-size:large;\"></span><span style=\"color:#0000FF\"></span>", text.getText().toString());

        body.findViewById(R.id.button_description_sequel).performClick();
        EditText sequel = body.findViewById(R.id.edit_entry_sequel);
        assertEquals(View.VISIBLE, sequel.getVisibility());
        // The sequel field is now the shown one, so bold goes into it and the main text stays
        // unchanged.
        body.findViewById(R.id.btn_bold).performClick();
        assertEquals("<strong></strong>", sequel.getText().toString());

        body.findViewById(R.id.button_description_save).performClick();
        // Delivers the body screen's result to the editor, which then shows both texts.
        Screens.returnResult(body);
        assertEquals(text.getText().toString(), ((TextView) editor.findViewById(R.id.entry_body)).getText().toString());
        assertEquals("<strong></strong>", ((TextView) editor.findViewById(R.id.entry_sequel)).getText().toString());
    }

    @Test
    public void photoServiceImagesAreListedAndTheChosenSizeInserted() throws Exception {
        openBody("tools002");
        // Item 2 of the image menu is the photo service. Without a stored token it shows an error
        // toast and opens nothing.
        menu(R.id.btn_add_image, 2);
        assertEquals(body.getString(R.string.message_instagram_setting_dose_not_exists_error), ShadowToast.getTextOfLatestToast());

        // A token stored in the account's settings, as the photo service's sign-in leaves it.
        UserSettings settings = JUGEMUtil.getUserSettings("tools002", body);
        settings.setInstagramToken("token-photo-user2");
        UserSettingsManager.getInstance().update(settings, body);
        // body and text are looked up again because they must point to the newly opened body
        // screen.
        body = Screens.openBody((EditActivity) Screens.tabs(JUGEMUtil.getCurrentUser(body)).getCurrentActivity());
        text = body.findViewById(R.id.edit_entry_body);
        menu(R.id.btn_add_image, 2);
        InstagramSelectImageActivity photos = Screens.next(body);
        TableLayout table = photos.findViewById(R.id.table_instagram);
        // Three images are laid out two per row: a row of two, then a row of one.
        Screens.waitUntil(() -> table.getChildCount() == 2);
        assertEquals(2, ((ViewGroup) table.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) table.getChildAt(1)).getChildCount());
        ((ViewGroup) table.getChildAt(0)).getChildAt(0).performClick();
        // Size item 1 inserts the low image at 612 by 612. Item 2, used below, inserts the
        // thumbnail at 150 by 150.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.returnResult(photos);
        assertEquals("<img src=\"https://api.instagram.com/media/photouser2/3/low.jpg\" alt=\"\" width=\"612\" height=\"612\" class=\"pict\" />",
                text.getText().toString());

        // The small size inserts the thumbnail.
        menu(R.id.btn_add_image, 2);
        InstagramSelectImageActivity again = Screens.next(body);
        TableLayout grid = again.findViewById(R.id.table_instagram);
        Screens.waitUntil(() -> grid.getChildCount() == 2);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screens.returnResult(again);
        // A contains check, because this image is added after the one already in the text.
        assertTrue(text.getText().toString().contains(
                "<img src=\"https://api.instagram.com/media/photouser2/3/thumbnail.jpg\" alt=\"\" width=\"150\" height=\"150\""));
    }

    @Test
    public void mapOfTheLocationIsUploadedAndLinked() throws Exception {
        openBody("tools003");
        // Grants the location permission and enables the network provider, so the map tool can ask
        // for a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) body.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        body.findViewById(R.id.btn_add_map).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(35.5);
        here.setLongitude(139.25);
        // The simulated position feeds the coordinates in the link. The uploaded image's path
        // differs between runs, so the regex matches its digit groups only by count.
        shadowOf(locations).simulateLocation(here);
        Screens.waitUntil(() -> text.length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().matches(
                "<a href=\"http://maps\\.google\\.co\\.jp/maps\\?f=q&hl=ja&ll=35\\.5,139\\.25\"><img src=\"http://api\\.blogservice\\.example/images/\\d+/\\d{8}_\\d{9}\\.png\""
                + " alt=\"\" width=\"300\" height=\"300\" class=\"pict\" /></a>"));
    }

    @Test
    public void autoLineBreakIsStoredPerAccountAndKept() throws Exception {
        openBody("tools004");
        body.findViewById(R.id.button_edit_body_setting).performClick();
        // The settings button opens a popup window, which is read through the application's latest
        // popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        CheckBox autoBreak = popup.findViewById(R.id.button_auto_break);
        // On by default; turning it off asks first.
        assertTrue(autoBreak.isChecked());
        autoBreak.setChecked(false);
        assertEquals(body.getString(R.string.message_auto_break_insert), Screens.dialogMessage());
        // Even after the negative button the flag ends up off, and it is stored for this account
        // only, since blogger01 keeps the default.
        Screens.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(false, JUGEMUtil.getUserSettings("tools004", body).getAutoBreakFlg());
        assertEquals(true, JUGEMUtil.getUserSettings("blogger01", body).getAutoBreakFlg());

        // A new editor from fresh tabs reads the stored flag, so the checkbox opens unchecked.
        EditEntryBodyActivity again = Screens.openBody((EditActivity) Screens.tabs(JUGEMUtil.getCurrentUser(body)).getCurrentActivity());
        again.findViewById(R.id.button_edit_body_setting).performClick();
        assertEquals(false, ((CheckBox) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button_auto_break)).isChecked());
    }
}
