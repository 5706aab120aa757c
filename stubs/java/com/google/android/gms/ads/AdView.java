// Stand-in for the AdMob SDK's banner AdView (ad services are not rebuilt here): a plain blue
// bar saying "AdMob" that reports a received ad to its listener when asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final String APP_TAG = "stub.admob";

    private AdListener adListener = null;

    public AdView(Context context) {
        super(context);
        setText("AdMob");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(25, 70, 160));
        setGravity(Gravity.CENTER);
        setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdSize(AdSize adSize) {
        Log.d(APP_TAG, "setAdSize(" + adSize + ")");
    }

    public void setAdUnitId(String adUnitId) {
        Log.d(APP_TAG, "setAdUnitId(" + adUnitId + ")");
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(APP_TAG, "loadAd(" + adRequest + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
