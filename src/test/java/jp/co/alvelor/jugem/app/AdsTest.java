/*
 * Two checks on banner sources in a test activity. reports collects callback results in arrival
 * order, and receivedView keeps the view from the latest success, so the shared listener serves
 * both of the custom event's requests.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bribefen.adsta.AdstaMediationAdapter;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.jalreza.adserver.AdServerListener;
import com.jalreza.adserver.AdServerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final List<String> reports = new ArrayList<>();
    private View receivedView;

    private final CustomEventBannerListener listener = new CustomEventBannerListener() {
        @Override
        public void onReceivedAd(View view) {
            reports.add("received " + view.getClass().getSimpleName());
            receivedView = view;
        }

        @Override
        public void onFailedToReceiveAd() {
            reports.add("failed");
        }
    };

    @Test
    public void adstaCustomEventRefusesABadParameterAndReceivesABanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The parameter has no comma. The failure is read at index 0 with no wait, so it must be
        // reported during the call itself.
        new AdstaMediationAdapter().requestBannerAd(listener, activity, "t", "only-one", AdSize.BANNER,
                new MediationAdRequest(), null);
        assertEquals("failed", reports.get(0));
        new AdstaMediationAdapter().requestBannerAd(listener, activity, "t", "media01,slot01", AdSize.BANNER,
                new MediationAdRequest(), null);
        // Success arrives later, so the test polls until there is a second report.
        Screens.waitUntil(() -> reports.size() == 2);
        assertEquals("received AdView", reports.get(1));
        // The host then shows the view; attaching it again leaves one rotation running.
        activity.setContentView(receivedView);
        Screens.waitUntil(receivedView::isAttachedToWindow);
        // Counts the live threads that have a frame from a class nested in the adsta AdView. A
        // count of exactly one means that showing the view again did not start another one.
        Screens.waitUntil(() -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith("com.bribefen.adsta.AdView$"))).count() == 1);
    }

    @Test
    public void adServerViewReportsReceived() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdServerView view = new AdServerView(activity);
        view.setParam("media02", 3);
        view.setListener(new AdServerListener() {
            @Override
            public void onReceived() {
                reports.add("received");
            }

            @Override
            public void onFailed() {
                reports.add("failed");
            }
        });
        // The result is awaited only after the view is attached to the window.
        activity.setContentView(view);
        Screens.waitUntil(() -> !reports.isEmpty());
        assertEquals("received", reports.get(0));
        // A received ad must have left at least one child view inside the server view.
        assertTrue(view.getChildCount() > 0);
    }
}
