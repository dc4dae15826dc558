/*
 * Tests adding a photo in the body editor, taken from the gallery or the camera, through the
 * rotate screen to an img tag in the body. pickPhoto serves a generated JPEG through the content
 * resolver and returns the rotate screen. The tests then check the scaled bitmap in
 * EditEntryBodyActivity.uploadImageBitmap and the width and height written into the tag.
 * MediaScanner answers the media-store call made when the camera's output file is set up.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jp.co.alvelor.jugem.app.bean.UserSettings;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics make Bitmap real, so compress writes actual JPEG bytes that the app can decode
 * back to the given width and height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

    /** Picks a photo of the given size in the gallery; returns the rotate screen it leads to. */
    private static EditImageActivity pickPhoto(EditEntryBodyActivity body, int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Each open of the uri gets a new stream over the same bytes, so the app can read the
        // photo more than once.
        shadowOf(body.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        body.findViewById(R.id.btn_add_image).performClick();
        // Item 0 of the add-image dialog is the gallery, as the ACTION_PICK check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult pick = shadowOf(body).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked uri comes back as the result's data, and idling then lets the app handle it
        // and start the rotate screen.
        shadowOf(body).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Screens.idle();
        return Screens.next(body);
    }

    @Test
    public void rotatedPhotoIsUploadedWithWidthAndHeightSwapped() throws Exception {
        MainActivity main = Screens.tabs(Screens.account(RuntimeEnvironment.getApplication(), "photo001"));
        EditEntryBodyActivity body = Screens.openBody((EditActivity) main.getCurrentActivity());
        EditImageActivity rotate = pickPhoto(body, 800, 600);
        // Scaled to the account's default image width, 320.
        assertEquals(320, EditEntryBodyActivity.uploadImageBitmap.getWidth());
        // 800 by 600 scaled to 320 wide gives 320 by 240, and one rotation swaps the sides, so the
        // tag must carry width 240 and height 320.
        rotate.findViewById(R.id.button_edit_image_rotate).performClick();
        rotate.findViewById(R.id.button_edit_image_ok).performClick();
        Screens.returnResult(rotate);
        EditText text = body.findViewById(R.id.edit_entry_body);
        // The upload runs on a worker thread, so the looper runs until the body text is written.
        Screens.waitUntil(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().matches(
                "<img src=\"http://api\\.blogservice\\.example/images/\\d+/\\d{8}_\\d{9}\\.jpg\" alt=\"\" width=\"240\" height=\"320\" class=\"pict\" />\\s*"));
    }

    @Test
    public void cameraPhotoIsScaledToTheAccountsImageSize() throws Exception {
        MainActivity main = Screens.tabs(Screens.account(RuntimeEnvironment.getApplication(), "photo003"));
        UserSettings settings = JUGEMUtil.getUserSettings("photo003", main);
        // Sets the account's image size to the first choice UserSettingsManager offers and stores
        // it, so the body editor reads it when it opens.
        settings.setImageSize(UserSettingsManager.getImageSize(0));
        UserSettingsManager.getInstance().update(settings, main);
        EditEntryBodyActivity body = Screens.openBody((EditActivity) main.getCurrentActivity());
        // The device's media provider, which registers the camera's output file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        body.findViewById(R.id.btn_add_image).performClick();
        // Item 1 is the camera, and its intent carries the file uri the camera must write to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult camera = shadowOf(body).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        // Writes a 1280 by 960 JPEG to that file's path, where the camera would.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data intent, because the photo is read back from the output file.
        shadowOf(body).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Screens.idle();
        EditImageActivity rotate = Screens.next(body);
        rotate.findViewById(R.id.button_edit_image_ok).performClick();
        Screens.returnResult(rotate);
        EditText text = body.findViewById(R.id.edit_entry_body);
        Screens.waitUntil(() -> text.getText().length() > 0);
        // 1280 by 960 comes out as 640 by 480, halved on both sides with the aspect kept.
        assertTrue(text.getText().toString(), text.getText().toString().contains("width=\"640\" height=\"480\""));
    }

    /** Answers the media scan the framework asks for a file it hands to the camera, keeping its file Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded, while the operations below store nothing and return
            // null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cancelUploadsNothing() throws Exception {
        MainActivity main = Screens.tabs(Screens.account(RuntimeEnvironment.getApplication(), "photo002"));
        EditEntryBodyActivity body = Screens.openBody((EditActivity) main.getCurrentActivity());
        EditImageActivity rotate = pickPhoto(body, 600, 450);
        // A photo 640 wide or narrower keeps its size.
        assertEquals(600, EditEntryBodyActivity.uploadImageBitmap.getWidth());
        // Cancel on the rotate screen must neither upload nor write into the body.
        rotate.findViewById(R.id.button_edit_image_cancel).performClick();
        Screens.returnResult(rotate);
        // The pause gives any worker thread time to post a result before the checks, so a stray
        // upload would show up.
        Thread.sleep(300);
        Screens.idle();
        assertEquals("", ((EditText) body.findViewById(R.id.edit_entry_body)).getText().toString());
        // No progress dialog may be left showing either.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }
}
