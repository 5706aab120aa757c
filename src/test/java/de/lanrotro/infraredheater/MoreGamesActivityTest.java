/*
 * Starts MoreGamesActivity with or without the QuitApp extra and checks its WebView setup, its
 * offline fallback, and when it asks for the appwall, seen as a "showAd(OFFERWALL)" log under the
 * stub.startapp tag.
 */
package de.lanrotro.infraredheater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesActivityTest {
    @Before
    public void setUp() {
        Host.prepare(false);
    }

    private MoreGamesActivity start(boolean quitApp) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (quitApp) {
            intent.putExtra("QuitApp", true);
        }
        return Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
    }

    private boolean appwallAsked() {
        return Host.logged("stub.startapp", "showAd(OFFERWALL)");
    }

    @Test
    public void loadsTheAppListAndFallsBackToTheOfflinePage() {
        MoreGamesActivity activity = start(false);
        WebView browser = activity.findViewById(R.id.wvBrowser);
        assertEquals(activity.getString(R.string.app_moreappsbydeveloper), shadowOf(browser).getLastLoadedUrl());
        assertTrue(browser.getSettings().getJavaScriptEnabled());
        assertFalse(browser.getSettings().supportZoom());

        // Simulating a load error through the WebViewClient must switch to the bundled offline
        // page and toast the offline string.
        shadowOf(browser).getWebViewClient().onReceivedError(browser, -2, "offline", shadowOf(browser).getLastLoadedUrl());
        assertEquals("file:///android_asset/html/offline.html", shadowOf(browser).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.app_moreappsbydeveloper_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromTheMenuShowsTheAppwallAndReturns() {
        // Opened from the menu, nothing is asked for on opening; back asks for the appwall and
        // then finishes.
        MoreGamesActivity activity = start(false);
        assertFalse(appwallAsked());
        Host.pressBack(activity);
        assertTrue(appwallAsked());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inQuitModeTheAppwallShowsOnOpeningAndBackLeavesNormally() {
        // In quit mode the appwall is asked for on opening; the log is cleared so the test can
        // show that back does not ask again.
        MoreGamesActivity activity = start(true);
        assertTrue(appwallAsked());
        ShadowLog.clear();
        Host.pressBack(activity);
        assertFalse(appwallAsked());
        assertTrue(activity.isFinishing());
    }
}
