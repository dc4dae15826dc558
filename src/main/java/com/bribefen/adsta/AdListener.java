/*
 * Callback pair a caller signals once an ad arrives or fails.
 */
package com.bribefen.adsta;

public interface AdListener {
    public void onReceived();
    public void onFailed();
}
