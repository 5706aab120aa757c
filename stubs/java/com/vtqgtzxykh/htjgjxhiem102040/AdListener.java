// Stand-in for the Airpush SDK's banner AdListener (ad services are not rebuilt here).
package com.vtqgtzxykh.htjgjxhiem102040;

public interface AdListener {
    void onAdLoadedListener();

    void onAdLoadingListener();

    void onAdShowing();

    void onAdCached(AdConfig.AdType adType);

    void onIntegrationError(String errorMessage);

    void noAdListener();

    void onAdError(String errorMessage);

    void onAdClickedListener();

    void onAdClosed();

    void onAdExpandedListner();

    void onCloseListener();
}
