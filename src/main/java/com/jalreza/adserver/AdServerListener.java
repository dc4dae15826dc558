/*
 * Same two callbacks: one for a received ad, one for failure.
 */
package com.jalreza.adserver;

public interface AdServerListener {
    public void onReceived();
    public void onFailed();
}
