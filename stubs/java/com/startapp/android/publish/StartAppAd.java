// Stand-in for the StartApp SDK's StartAppAd (ad services are not rebuilt here): every call
// writes one log line naming the network and what was asked, and shows nothing.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {
    private static final String APP_TAG = "stub.startapp";

    public enum AdMode { AUTOMATIC, OFFERWALL, REWARDED_VIDEO }

    private AdMode adMode = null;

    public StartAppAd(Context context) {
        Log.d(APP_TAG, "new StartAppAd");
    }

    public void loadAd(AdMode adMode) {
        this.adMode = adMode;
        Log.d(APP_TAG, "loadAd(" + adMode + ")");
    }

    public void showAd() {
        Log.d(APP_TAG, "showAd(" + this.adMode + ")");
    }

    public void onResume() {
        Log.d(APP_TAG, "onResume");
    }

    public void onPause() {
        Log.d(APP_TAG, "onPause");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(APP_TAG, "onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(APP_TAG, "onRestoreInstanceState");
    }
}
