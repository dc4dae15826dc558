package jp.co.nobot.libAdMaker;

/**
 * Plain stand-in for the AdMaker SDK's listener.
 */
public interface AdMakerListener {

    void onReceiveAdMaker();

    void onFailedToReceiveAdMaker(String errorMsg);
}
