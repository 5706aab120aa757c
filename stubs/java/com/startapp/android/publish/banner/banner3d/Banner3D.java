// Stand-in for the StartApp SDK's Banner3D (ad services are not rebuilt here): a plain orange
// bar saying "StartApp" that reports a received ad to its listener once it is created.
package com.startapp.android.publish.banner.banner3d;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.startapp.android.publish.banner.BannerListener;

public class Banner3D extends TextView {
    private static final String APP_TAG = "stub.startapp";

    public Banner3D(Activity activity, final BannerListener bannerListener) {
        super(activity);
        setText("StartApp");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 160, 40));
        setGravity(Gravity.CENTER);
        setHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        Log.d(APP_TAG, "new Banner3D");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                bannerListener.onReceiveAd(Banner3D.this);
            }
        });
    }

    public void showBanner() {
        Log.d(APP_TAG, "showBanner");
        setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        Log.d(APP_TAG, "hideBanner");
        setVisibility(View.GONE);
    }
}
