// Stand-in for the Airpush SDK's Main (ad services are not rebuilt here): asking for an ad
// writes one log line naming the network and the ad type, and shows nothing.
package com.vtqgtzxykh.htjgjxhiem102040;

import android.app.Activity;
import android.util.Log;

public class Main {
    private static final String APP_TAG = "stub.airpush";

    public Main(Activity activity) {
        Log.d(APP_TAG, "new Main");
    }

    public void startInterstitialAd(AdConfig.AdType adType) {
        Log.d(APP_TAG, "startInterstitialAd(" + adType + ")");
    }
}
