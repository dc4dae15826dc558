package com.google.ads.mediation;

/**
 * Plain stand-in for the AdMob mediation host's ad request; the custom events only pass it on.
 */
public class MediationAdRequest {
}
