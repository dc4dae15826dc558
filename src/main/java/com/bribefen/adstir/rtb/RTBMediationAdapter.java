/*
 * Exposes the com.jalreza.rtb adapter under this package by subclassing it without changes.
 */
package com.bribefen.adstir.rtb;

public class RTBMediationAdapter extends
		com.jalreza.rtb.RTBMediationAdapter {
}
