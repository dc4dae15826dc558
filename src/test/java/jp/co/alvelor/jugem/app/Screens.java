package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.SetupBlogParameters;
import jp.co.alvelor.jugem.api.bean.Sex;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: follow the app from one screen to the next as a user would, and wait for the
 * worker threads, which talk to the stand-in services, to post their results.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Maps an opened screen to its opener and the intent that opened it, so the result goes back
     * with the original request.
     */
    private static final Map<Activity, Object[]> OPENERS = new HashMap<>();

    /** Opens the screen the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create through resume, as the system does for a screen coming to the front.
        T opened = Robolectric.buildActivity(type, intent).setup().get();
        OPENERS.put(opened, new Object[] {from, intent});
        return opened;
    }

    /** Hands the result of a finished screen back to the screen that opened it. */
    static void returnResult(Activity opened) {
        // The screen must come from next and not be returned yet. Otherwise opener is null.
        Object[] opener = OPENERS.remove(opened);
        shadowOf((Activity) opener[0]).receiveResult((Intent) opener[1], shadowOf(opened).getResultCode(),
                shadowOf(opened).getResultIntent());
        idle();
    }

    /** The tab screen for an account, as choosing it on the account screen opens it. */
    static MainActivity tabs(User user) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("user", user)).setup();
        // The controller is kept so comeBack can drive the tab screen's lifecycle later.
        TABS.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<MainActivity, ActivityController<MainActivity>> TABS = new HashMap<>();

    /** The tab screen goes to the background while another screen covers it, and comes back. */
    static void comeBack(MainActivity main) {
        // Pause then resume also pauses and resumes the shown tab, through the tab content.
        TABS.get(main).pause().resume();
        idle();
    }

    /**
     * Shows a tab and lays the screen out at once. The stand-in answers on loopback within
     * milliseconds, before the first frame; on a device the first frame comes long before the
     * blog service answers, and the settings tab relies on its rows existing by then.
     */
    static Activity showTab(MainActivity main, int index) {
        main.getTabHost().setCurrentTab(index);
        if (main.getCurrentActivity() instanceof PreferenceActivity) {
            // A preference screen binds its list in a message of its own, before the first frame.
            ListView list = ((PreferenceActivity) main.getCurrentActivity()).getListView();
            // Runs one message at a time until the list is bound, before the layout below runs.
            while (list.getAdapter() == null) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        View screen = main.getWindow().getDecorView();
        // The screen keeps its size. A measure and layout right now create the rows before the
        // answer arrives.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        return main.getCurrentActivity();
    }

    /** What sign-up sends for a new blog; the password is "pass" and the id. */
    static SetupBlogParameters signup(String jugemId, String subDomain) {
        SetupBlogParameters params = new SetupBlogParameters();
        params.setJugemId(jugemId);
        // The password is the md5 of "pass" plus the id, e.g. "passupdate01".
        params.setPasswordMD5(JUGEMUtil.md5("pass" + jugemId));
        params.setSubDomain(subDomain);
        params.setEmail(jugemId + "@mail.example");
        params.setSex(Sex.Female);
        params.setBirthStr("19900101");
        return params;
    }

    /** Drops the account list UserManager keeps across tests, so it reads this test's database. */
    static void forgetAccounts() {
        try {
            // Clearing before the list was ever loaded throws. Then there is nothing to drop.
            UserManager.getInstance().clear();
        } catch (NullPointerException notLoadedYet) {
        }
    }

    /**
     * Signs up a new blog on the stand-in service through the app's own client, and stores the
     * account in the app as sign-up does, as the current one.
     */
    static User account(Context context, String jugemId) throws Exception {
        // The id doubles as the subdomain, so the blog lives at the id's own host.
        SetupBlogParameters params = signup(jugemId, jugemId);
        forgetAccounts();
        JugemResult result = new DefaultJugem().setupBlog(params);
        // Any code other than 200 means no blog was made, and the test stops here.
        assertEquals(200, result.getCode());
        User user = new User();
        user.setJugemId(jugemId);
        // The app stores the md5 hash, never the plain password.
        user.setPassword(params.getPasswordMD5());
        UserManager.getInstance().add(user, context);
        UserManager.getInstance().setCurrent(user);
        return user;
    }

    /** Taps the editor's body area, which opens the body editor. */
    static EditEntryBodyActivity openBody(EditActivity editor) throws ClassNotFoundException {
        View body = editor.findViewById(R.id.layout_entry_description);
        // A down and an up at the same point inside the area, 10 ms apart, read as a tap.
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        return next(editor);
    }

    /** Writes a title and, through the body editor, a body into the editor. */
    static void write(EditActivity editor, String title, String body) throws ClassNotFoundException {
        ((EditText) editor.findViewById(R.id.edit_entry_title)).setText(title);
        EditEntryBodyActivity bodyEditor = openBody(editor);
        ((EditText) bodyEditor.findViewById(R.id.edit_entry_body)).setText(body);
        // Saving sets the result that returnResult hands to the editor.
        bodyEditor.findViewById(R.id.button_description_save).performClick();
        returnResult(bodyEditor);
    }

    /** Waits until no progress dialog shows. */
    static void waitForProgress() {
        // Also passes when no dialog was ever shown.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads do their calls. */
    static void waitUntil(BooleanSupplier condition) {
        // 15 seconds of wall-clock time before the test fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Advancing the clock lets the choreographer lay out and draw, as time passes on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                // idleFor only moves the looper's clock. The real sleep gives worker threads time
                // to do their calls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The message of the dialog shown last, or null when none shows. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A progress dialog is an AlertDialog too, but has no message to report here.
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void clickDialogButton(int which) {
        // An alert dialog must be showing. Idling afterwards runs what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }
}
