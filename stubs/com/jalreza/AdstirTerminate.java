package com.jalreza;

import android.content.Context;

/**
 * Plain stand-in for the adstir SDK's clean-up call made when the app's screen closes; there is
 * no SDK state here to release.
 */
public class AdstirTerminate {

    public static void init(Context context) {
    }
}
