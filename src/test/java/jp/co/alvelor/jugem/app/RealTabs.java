package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric replaces TabHost, its TabSpec, ActivityGroup and TabActivity with shadows that add no tab views
 * and start no tab activities; the empty shadows here put the framework's own code back, so
 * MainActivity's tabs run as on a device. The host cannot start an embedded activity the
 * framework's way, so TabContent starts each tab's activity with Robolectric and hands its window
 * to the TabHost, pausing the tab left and resuming the tab shown, and pausing and resuming the shown tab with
 * the tab screen, as LocalActivityManager does.
 * Registered in robolectric.properties.
 */
final class RealTabs {

    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class TabContent {
        /**
         * One controller per tab id, kept for the host's life, so returning to a tab reuses its
         * activity.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private String current;
        private boolean hostResumed;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Pause only a tab the host had resumed. A paused host has already paused it.
            if (hostResumed && current != null && !current.equals(id)) {
                started.get(current).pause();
            }
            ActivityController<? extends Activity> controller = started.get(id);
            if (controller == null) {
                Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                // A new tab is created and started but resumed only while the host is resumed, so
                // its state matches the host.
                controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
                started.put(id, controller);
                if (hostResumed) {
                    controller.resume();
                }
            } else if (hostResumed && !id.equals(current)) {
                controller.resume();
            }
            current = id;
            // The TabHost puts this window's decor view in the tab content.
            return controller.get().getWindow();
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // Cleared first, so a tab switched to while paused is not resumed.
            hostResumed = false;
            if (current != null) {
                started.get(current).pause();
            }
        }

        @Implementation
        protected void dispatchResume() {
            hostResumed = true;
            if (current != null) {
                started.get(current).resume();
            }
        }

        @Implementation
        protected Activity getActivity(String id) {
            // Null for an id never started.
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : started.get(current).get();
        }
    }
}
