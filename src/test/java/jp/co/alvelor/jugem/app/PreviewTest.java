/*
 * Checks the blog preview tab and the editor's preview screen. The tab loads the account's blog
 * page into a WebView, the editor's preview renders the entry body with a font size that differs
 * between phone and PC view, and an account unknown to the service gets the no-data message
 * instead of a page.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void previewTabLoadsTheBlogAndTheEditorPreviewSwitchesBetweenPhoneAndPc() throws Exception {
        MainActivity main = Screens.tabs(Screens.account(RuntimeEnvironment.getApplication(), "prevw001"));
        PreviewActivity blog = (PreviewActivity) Screens.showTab(main, 2);
        WebView page = blog.findViewById(R.id.preview_webview);
        // The URL is not set at once, so the looper runs until the WebView records one.
        Screens.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://prevw001.blog.example?smartphone_app=android", shadowOf(page).getLastLoadedUrl());

        EditActivity editor = (EditActivity) Screens.showTab(main, 0);
        Screens.write(editor, "Look", "<b>Bold words</b>");
        editor.findViewById(R.id.button_preview).performClick();
        PreviewActivity preview = Screens.next(editor);
        WebView entry = preview.findViewById(R.id.preview_webview);
        // The body goes into the page's body unchanged, phone view first at 1.0em, and the PC
        // button reloads the same WebView at 0.7em.
        String phone = shadowOf(entry).getLastLoadDataWithBaseURL().data;
        assertTrue(phone, phone.contains("font-size: 1.0em;") && phone.contains("<body><b>Bold words</b></body>"));
        preview.findViewById(R.id.button_preview_pc).performClick();
        String pc = shadowOf(entry).getLastLoadDataWithBaseURL().data;
        assertTrue(pc, pc.contains("font-size: 0.7em;") && pc.contains("<b>Bold words</b>"));
    }

    @Test
    public void anAccountTheServiceNoLongerHasShowsNoData() {
        User gone = new User();
        gone.setJugemId("gone0001");
        gone.setPassword(JUGEMUtil.md5("secret01"));
        // Empties UserManager's account cache so it reads this test's database before the unknown
        // account is added and made current.
        Screens.forgetAccounts();
        UserManager.getInstance().add(gone, RuntimeEnvironment.getApplication());
        UserManager.getInstance().setCurrent(gone);
        PreviewActivity blog = (PreviewActivity) Screens.showTab(Screens.tabs(gone), 2);
        WebView page = blog.findViewById(R.id.preview_webview);
        Screens.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(blog.getString(R.string.message_no_data)));
    }
}
