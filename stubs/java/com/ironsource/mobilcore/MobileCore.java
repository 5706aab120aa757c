// Stand-in for the MobileCore SDK (ad services are not rebuilt here): init and showInterstitial
// each write one log line naming the network and what was asked, and show nothing.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class MobileCore {
    private static final String APP_TAG = "stub.mobilecore";

    public enum LOG_TYPE { DEBUG }

    public enum AD_UNITS { INTERSTITIAL }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
        Log.d(APP_TAG, "init(" + devHash + ", " + logType + ", " + Arrays.toString(adUnits) + ")");
    }

    /** The callback is passed on as the app gives it (null there); the stand-in calls nothing back. */
    public static void showInterstitial(Activity activity, Object callback) {
        Log.d(APP_TAG, "showInterstitial");
    }
}
