// Stand-in for the Airpush SDK's banner AdView (ad services are not rebuilt here): a plain green
// bar saying "Airpush" that reports a received ad to its listener when asked to load.
package com.vtqgtzxykh.htjgjxhiem102040;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final String APP_TAG = "stub.airpush";

    private AdListener adListener = null;

    public AdView(Activity activity) {
        super(activity);
        setText("Airpush");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(30, 120, 50));
        setGravity(Gravity.CENTER);
        setHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
    }

    public void setBannerType(String bannerType) {
        Log.d(APP_TAG, "setBannerType(" + bannerType + ")");
    }

    public void setBannerAnimation(String bannerAnimation) {
        Log.d(APP_TAG, "setBannerAnimation(" + bannerAnimation + ")");
    }

    public void showMRinInApp(boolean show) {
        Log.d(APP_TAG, "showMRinInApp(" + show + ")");
    }

    public void setNewAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Log.d(APP_TAG, "loadAd");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoadedListener();
                }
            }
        });
    }
}
