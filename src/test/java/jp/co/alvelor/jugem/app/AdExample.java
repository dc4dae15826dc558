/*
 * Runs each bundled banner source once inside a test activity and prints one line per source. The
 * outcome map is the only shared state: every call first files its key as "waiting", and the
 * matching callback, or a missing view, replaces that value. The test then pumps the main looper
 * until no entry is still waiting or ten seconds pass. Custom events and adapters go through
 * different entry points, but both end in attach, which adds the view over the activity's content.
 */
package jp.co.alvelor.jugem.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.jalreza.AdapterBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's ad example: does the ad SDK's part and no more. Loads each bundled custom event and
 * adapter by class name, asks it for a banner with the example's parameters, attaches the view it
 * gets, and prints what each reported. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    /**
     * Keyed by class name plus parameters, so the two calls to the same adapter class with
     * different parameters keep separate entries.
     */
    private final Map<String, String> outcome = new HashMap<>();
    private Activity activity;

    @Test
    public void run() throws Exception {
        // setup() drives the activity through creation and resume, so it can host the views
        // attached later.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        customEvent("jp.co.alvelor.jugem.AdlantisEventBanner", "adlantis-key");
        customEvent("jp.co.alvelor.jugem.nendEventBanner", "nend-key");
        customEvent("com.bribefen.adsta.AdstaMediationAdapter", "media01,slot01");
        customEvent("com.bribefen.adsta.AdstaMediationAdapter", "no-comma-here");
        customEvent("com.bribefen.adstir.rtb.RTBMediationAdapter", "media02,3");
        adapter("com.jalreza.adapters.AdMakerAdapter", "SiteID", "1234", "ZoneID", "5678", "AdUrl", "http://ads.example/admaker");
        adapter("com.jalreza.adapters.AdPapriAdapter");
        adapter("com.jalreza.adapters.AdstaAdapter", "ADSTA_MEDIA_ID", "media03", "ADSTA_SLOT_ID", "2");
        long deadline = System.currentTimeMillis() + 10000;
        // A source that never calls back stays "waiting" and only ends the loop at the deadline.
        // Idling the main looper runs callbacks posted to it, and the 50 ms sleep gives other
        // threads time between passes.
        while (outcome.containsValue("waiting") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Sorting the keys gives a fixed print order, because HashMap iteration order is
        // unspecified.
        outcome.keySet().stream().sorted().forEach(key -> System.out.println(key + ": " + outcome.get(key)));
    }

    /**
     * The key is put before the request so that a callback arriving during requestBannerAd
     * overwrites "waiting" rather than being overwritten by it.
     */
    private void customEvent(String className, final String parameter) throws Exception {
        final String key = className + " [" + parameter + "]";
        outcome.put(key, "waiting");
        CustomEventBanner banner = (CustomEventBanner) Class.forName(className).getDeclaredConstructor().newInstance();
        banner.requestBannerAd(new CustomEventBannerListener() {
            @Override
            public void onReceivedAd(View view) {
                outcome.put(key, "received " + view.getClass().getName());
                // Android refuses to add a view that already has a parent, so a view the source
                // has already placed is only recorded.
                if (view.getParent() == null) {
                    attach(view);
                }
            }

            @Override
            public void onFailedToReceiveAd() {
                outcome.put(key, "failed");
            }
        }, activity, "example", parameter, AdSize.BANNER, new MediationAdRequest(), null);
    }

    /**
     * The params are name/value pairs, so an odd count would index past the end at params[i + 1].
     * No params gives an empty map and a key ending in a space.
     */
    private void adapter(String className, String... params) throws Exception {
        final String key = className + " " + String.join(",", params);
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        outcome.put(key, "waiting");
        AdapterBase adapter = (AdapterBase) Class.forName(className).getDeclaredConstructor().newInstance();
        View view = adapter.getView(activity, map, new AdapterBase.Listener() {
            @Override
            public void onReceived(AdapterBase adapter) {
                outcome.put(key, "received");
            }

            @Override
            public void onFailed(AdapterBase adapter) {
                outcome.put(key, "failed");
            }
        });
        // "no view" replaces whatever a callback reported during getView, including "failed".
        if (view == null) {
            outcome.put(key, "no view");
        } else {
            attach(view);
        }
    }

    private void attach(View view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
