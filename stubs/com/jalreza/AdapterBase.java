package com.jalreza;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * Plain stand-in for the adstir SDK's adapter base: the SDK asks an adapter for its view with the
 * parameters of its ad network, and the adapter reports back through recived() and failed().
 */
public abstract class AdapterBase {

    /** Whoever uses the adapter hears of the outcome here. */
    public interface Listener {
        void onReceived(AdapterBase adapter);

        void onFailed(AdapterBase adapter);
    }

    private Listener listener;

    protected abstract View createView(Activity activity, Map<String, String> params);

    /** Asks the adapter for its ad view; null when the parameters do not suit it. */
    public View getView(Activity activity, Map<String, String> params, Listener listener) {
        this.listener = listener;
        return createView(activity, params);
    }

    protected void recived() {
        if (listener != null) {
            listener.onReceived(this);
        }
    }

    protected void failed() {
        if (listener != null) {
            listener.onFailed(this);
        }
    }
}
