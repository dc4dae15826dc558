package jp.co.dac.smarti.android;

/**
 * Plain stand-in for the DAC SDK's ad view listener.
 */
public interface AdViewListener {

    void onAdLoaded();

    void onAdNothing();

    void onException(Exception e);

    void onInteractiveAdExpand();
}
