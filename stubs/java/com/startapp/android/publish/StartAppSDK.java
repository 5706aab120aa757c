// Stand-in for the StartApp SDK's StartAppSDK (ad services are not rebuilt here): init only logs.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAds) {
        Log.d("stub.startapp", "init(" + appId + ", returnAds=" + returnAds + ")");
    }
}
