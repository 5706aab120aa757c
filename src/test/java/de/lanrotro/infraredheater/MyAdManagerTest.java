/*
 * Runs the ad manager that MainActivity owns, taken from its myAdManager field, with cookies
 * accepted on an offline host. start stores a priority string in ad_prefs before building the
 * activity, so the manager reads it on creation, then idles so the banners load. banner finds the
 * child of the banner layout that has a given class and fails when there is none. The checks cover
 * banner order and failover, hiding and showing, interstitial time limits and the forwarding of
 * lifecycle calls, read from view visibility, prefs stamps and logs under the stub tags.
 */
package de.lanrotro.infraredheater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.banner3d.Banner3D;

import de.lanrotro.infraredheater.helper.MyAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The ad manager as MainActivity runs it, with the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyAdManagerTest {
    private ActivityController<MainActivity> controller;
    private MyAdManager ads;
    private LinearLayout banners;

    @Before
    public void setUp() {
        Host.prepare(false);
        Host.prefs("app_prefs").edit().putBoolean("appAcceptCookies", true).commit();
    }

    private void start(String priority) {
        Host.prefs("ad_prefs").edit().putString("adPriority", priority).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ads = ReflectionHelpers.getField(controller.get(), "myAdManager");
        banners = controller.get().findViewById(R.id.llAdBanner);
        Host.idle();
    }

    private View banner(Class<?> network) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (network.isInstance(banners.getChildAt(i))) {
                return banners.getChildAt(i);
            }
        }
        throw new AssertionError(network);
    }

    private boolean shown(Class<?> network) {
        return banner(network).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theFirstReceivedBannerInPriorityOrderShowsAndAFailedOneGivesWay() {
        // With an empty priority the AdView shows and Banner3D waits; failing the AdView through
        // its listener hides it and shows Banner3D, and hideBanner and showBanner toggle the
        // layout along with the shown banner.
        start("");
        assertTrue(shown(AdView.class));
        assertFalse(shown(Banner3D.class));

        ReflectionHelpers.<AdListener>getField(banner(AdView.class), "adListener").onAdFailedToLoad(3);
        assertFalse(shown(AdView.class));
        assertTrue(shown(Banner3D.class));

        ads.hideBanner();
        assertEquals(View.GONE, banners.getVisibility());
        assertFalse(shown(Banner3D.class));
        ads.showBanner();
        assertEquals(View.VISIBLE, banners.getVisibility());
        assertTrue(shown(Banner3D.class));
    }

    @Test
    public void aPartialPriorityKeepsTheSlotsItDoesNotName() {
        // "1,0" puts Banner3D ahead of AdView, and the slots it leaves out keep their defaults, so
        // a video request still logs a rewarded video.
        start("1,0");
        assertTrue(shown(Banner3D.class));
        assertFalse(shown(AdView.class));
        ads.loadAd(MyAdManager.ADTYPE_VIDEO);
        assertTrue(Host.logged("stub.startapp", "showAd(REWARDED_VIDEO)"));
    }

    /**
     * Clears the log, asks for an interstitial with the given limit, and waits up to 300 ms for
     * the startapp automatic ad.
     */
    private boolean interstitialAsked(int limit) throws InterruptedException {
        ShadowLog.clear();
        ads.loadAd(MyAdManager.ADTYPE_INTERSTITIAL, 1, limit);
        Host.idleUntil(() -> Host.logged("stub.startapp", "showAd(AUTOMATIC)"), 300);
        return Host.logged("stub.startapp", "showAd(AUTOMATIC)");
    }

    @Test
    public void onlyTheFirstNetworkIsAskedWithinTheTimeLimits() throws Exception {
        Host.setNetworks(ConnectivityManager.TYPE_MOBILE);
        // The interstitial list is "1,2"; on a mobile connection the first request shows at once
        // and stamps adLastShow_1, and the second network is not asked.
        start("0,1;1,2;1;1");
        int now = (int) (System.currentTimeMillis() / 1000);
        assertTrue(interstitialAsked(-1));
        assertFalse(Host.logged("stub.mobilecore", "showInterstitial"));
        assertEquals(now, Host.prefs("ad_prefs").getInt("adLastShow_1", 0), 5);
        // Right after a show, limit -1 refuses and limit 0 allows.
        assertFalse(interstitialAsked(-1));
        assertTrue(interstitialAsked(0));

        // Shown 40 s ago: -1 still refuses, while 30 allows; shown 90 s ago with limit 120, the
        // request is refused.
        Host.prefs("ad_prefs").edit().putInt("adLastShow_1", now - 40).commit();
        assertFalse(interstitialAsked(-1));
        assertTrue(interstitialAsked(30));
        Host.prefs("ad_prefs").edit().putInt("adLastShow_1", now - 90).commit();
        assertFalse(interstitialAsked(120));

        Host.prefs("ad_prefs").edit().putInt("adLastShow_1", 0).commit();
        // The overload without limits stamps adLastShow_1 as well.
        ads.loadAd(MyAdManager.ADTYPE_INTERSTITIAL);
        assertEquals(now, Host.prefs("ad_prefs").getInt("adLastShow_1", 0), 5);

        // Offline, the ad is still asked for but the stamp stays 0.
        Host.setNetworks(-1);
        Host.prefs("ad_prefs").edit().putInt("adLastShow_1", 0).commit();
        assertTrue(interstitialAsked(-1));
        assertEquals(0, Host.prefs("ad_prefs").getInt("adLastShow_1", 0));
    }

    @Test
    public void lifecycleReachesStartApp() {
        start("");
        ShadowLog.clear();
        // Pause, resume, state saving and recreation must each reach startapp, seen as one log per
        // call.
        controller.pause();
        assertTrue(Host.logged("stub.startapp", "onPause"));
        controller.resume();
        assertTrue(Host.logged("stub.startapp", "onResume"));
        controller.saveInstanceState(new Bundle());
        assertTrue(Host.logged("stub.startapp", "onSaveInstanceState"));
        controller.recreate();
        assertTrue(Host.logged("stub.startapp", "onRestoreInstanceState"));
    }
}
