// Stand-in for the Airpush SDK's AdConfig (ad services are not rebuilt here): settings are
// only logged.
package com.vtqgtzxykh.htjgjxhiem102040;

import android.util.Log;

public class AdConfig {
    private static final String APP_TAG = "stub.airpush";

    public enum AdType { interstitial, smartwall, video }

    public static void setAppId(int appId) {
        Log.d(APP_TAG, "setAppId(" + appId + ")");
    }

    public static void setApiKey(String apiKey) {
        Log.d(APP_TAG, "setApiKey(" + apiKey + ")");
    }

    public static void setCachingEnabled(boolean cachingEnabled) {
        Log.d(APP_TAG, "setCachingEnabled(" + cachingEnabled + ")");
    }

    public static void setPlacementId(int placementId) {
        Log.d(APP_TAG, "setPlacementId(" + placementId + ")");
    }
}
