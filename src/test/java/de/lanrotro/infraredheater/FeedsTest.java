/*
 * Exercises the app's two network feeds, a new-apps list and an ad-priority list, by serving them
 * from a local HTTP server on port 8000 and starting MainActivity against it. setUp puts the host
 * online, starts the server and stores cookie acceptance with a start count of 1 in app_prefs.
 * Each test fills the feeds map with the paths it wants served and calls start, which clears
 * recorded dialogs and builds a fresh activity. Results are read from prefs, dialogs, started
 * intents and Robolectric's log, and tearDown stops the server so the next test can bind the port
 * again.
 */
package de.lanrotro.infraredheater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The feeds, served on localhost:8000 where the app's strings point. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    /**
     * The four entries are one timed far ahead of the rest, one whose package lies under
     * de.lanrotro.checknewapps, and two ordinary ones; the test expects only Lamp and then Globe
     * to be offered, with Globe's empty url turned into a market link.
     */
    private static final String NEWAPPS = "{\"apps\":["
            + "{\"time\":2000000000,\"package\":\"com.example.future\",\"name\":\"Future\",\"url\":\"https://example.com/future\"},"
            + "{\"time\":1600000000,\"package\":\"de.lanrotro.checknewapps.x\",\"name\":\"Excluded\",\"url\":\"https://example.com/x\"},"
            + "{\"time\":1700000000,\"package\":\"com.example.lamp\",\"name\":\"Lamp\",\"url\":\"https://example.com/lamp\"},"
            + "{\"time\":1750000000,\"package\":\"com.example.globe\",\"name\":\"Globe\",\"url\":\"\"}]}";

    /**
     * Maps a request path to its response body; the server thread reads it while the test thread
     * writes it, and a path with no entry is answered with 404.
     */
    private final Map<String, String> feeds = new HashMap<String, String>();
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.prepare(true);
        server = HttpServer.create(new InetSocketAddress(8000), 0);
        // An empty body is sent with length -1, which HttpServer takes as no body at all, while 0
        // would mean a chunked reply.
        server.createContext("/", exchange -> {
            String body = feeds.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // A counter of 1 makes the next start count as the second, which is where the new-apps
        // request begins.
        SharedPreferences.Editor app = Host.prefs("app_prefs").edit();
        app.putBoolean("appAcceptCookies", true).putInt("appStartCounter", 1).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Resetting first means getLatestAlertDialog only sees dialogs opened by this start.
     */
    private void start() {
        ShadowAlertDialog.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits up to 5 s for a dialog, checks that both its title and its message name the app,
     * presses yes, and returns the URI of the ACTION_VIEW intent that the click started.
     */
    private String acceptOffer(String name) throws InterruptedException {
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(name, shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(name));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void newAppsAreOfferedOneByOneFromTheSecondStart() throws Exception {
        feeds.put("/newapps.json", NEWAPPS);
        // Counter 0 makes this the first start, on which no request is logged.
        Host.prefs("app_prefs").edit().putInt("appStartCounter", 0).commit();
        start();
        assertFalse(Host.logged("de.lanrotro.checknewapps", "doRequest"));

        // Requests are held instead of run, so the activity can be finished before the fetch
        // completes; running them afterwards must show no dialog and must leave appLastNewMsg at
        // 0.
        List<Runnable> requests = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        start();
        activity.finish();
        ShadowPausedAsyncTask.overrideExecutor(null);
        requests.forEach(Runnable::run);
        Host.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, Host.prefs("app_prefs").getInt("appLastNewMsg", 0));

        start();
        assertEquals("https://example.com/lamp", acceptOffer("Lamp"));
        assertEquals(1700000000, Host.prefs("app_prefs").getInt("appLastNewMsg", 0));
        start();
        assertEquals("market://details?id=com.example.globe", acceptOffer("Globe"));
        assertEquals(1750000000, Host.prefs("app_prefs").getInt("appLastNewMsg", 0));
    }

    @Test
    public void aBadOrUnreachableFeedIsLoggedAndShowsNothing() throws Exception {
        // No feed is registered yet, so the server answers 404 and the app logs a transfer
        // problem.
        start();
        Host.idleUntil(() -> Host.logged("de.lanrotro.checknewapps", "JSON: transfer-problem"), 5000);
        assertTrue(Host.logged("de.lanrotro.checknewapps", "JSON: transfer-problem"));

        // A truncated document and an entry without a package must both log a parse error and show
        // no dialog; the counter is set back to 1 on each pass so that every start fetches again.
        for (String feed : new String[] {"{\"apps\":[", "{\"apps\":[{\"time\":1700000000,\"name\":\"Lamp\",\"url\":\"\"}]}"}) {
            feeds.put("/newapps.json", feed);
            Host.prefs("app_prefs").edit().putInt("appStartCounter", 1).commit();
            ShadowLog.clear();
            start();
            Host.idleUntil(() -> parseErrorLogged(), 5000);
            assertTrue(parseErrorLogged());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    /**
     * Matched by prefix because the logged message continues with the exception text.
     */
    private static boolean parseErrorLogged() {
        return ShadowLog.getLogsForTag("de.lanrotro.checknewapps").stream().anyMatch(item -> item.msg.startsWith("Error parsing JSON-data"));
    }

    @Test
    public void adPriorityIsFetchedAtMostDailyAndOrdersTheNetworksOfTheNextScreen() throws Exception {
        // Spaces inside a list are dropped when it is stored: "3, 0,1" becomes "3,0,1", and the
        // four lists are joined with ';' in banner, interstitial, appwall, video order;
        // adPriorityUpdate holds the fetch time in seconds, checked to within 5.
        feeds.put("/adpriority.json", "{\"AdPriority\":[{\"banner\":\"3, 0,1\",\"interstitial\":\"2,1\",\"appwall\":\"1\",\"video\":\"3\"}]}");
        SharedPreferences ads = Host.prefs("ad_prefs");
        int now = (int) (System.currentTimeMillis() / 1000);
        start();
        Host.idleUntil(() -> ads.contains("adPriority"), 5000);
        assertEquals("3,0,1;2,1;1;3", ads.getString("adPriority", ""));
        assertEquals(now, ads.getInt("adPriorityUpdate", 0), 5);

        // The next start applies the stored order: three banners are added with only the first one
        // shown, and a tap leads to showInterstitial under the mobilecore tag, not to the startapp
        // automatic ad.
        start();
        assertTrue(Host.logged("de.lanrotro.myadmanager", "init mobilcore"));
        assertTrue(Host.logged("de.lanrotro.myadmanager", "init airpush"));
        Host.idle();
        LinearLayout banners = activity.findViewById(R.id.llAdBanner);
        assertEquals(3, banners.getChildCount());
        assertEquals(View.VISIBLE, banners.getChildAt(0).getVisibility());
        assertTrue(banners.getChildAt(0) instanceof com.vtqgtzxykh.htjgjxhiem102040.AdView);
        assertEquals(View.GONE, banners.getChildAt(1).getVisibility());
        activity.findViewById(R.id.ivUvLight).performClick();
        Host.idleUntil(() -> Host.logged("stub.mobilecore", "showInterstitial"), 4000);
        assertTrue(Host.logged("stub.mobilecore", "showInterstitial"));
        assertFalse(Host.logged("stub.startapp", "showAd(AUTOMATIC)"));
    }

    @Test
    public void aFailedRefreshIsRetriedAndKeepsThePriority() throws Exception {
        SharedPreferences ads = Host.prefs("ad_prefs");
        ads.edit().putString("adPriority", "1").commit();
        int now = (int) (System.currentTimeMillis() / 1000);
        // With no feed served, a failed fetch stamps now + 60 - 86400, one minute short of a day
        // old.
        start();
        Host.idleUntil(() -> Host.logged("de.lanrotro.myadmanager", "PriorityRefresh: JSON -> transfer-problem"), 5000);
        assertEquals(now + 60 - 86400, ads.getInt("adPriorityUpdate", 0), 5);
        // Given an old stamp of 1000, the next failure stamps now + 900 - 86400 instead, a
        // 15-minute gap, and the stored priority "1" is kept.
        ads.edit().putInt("adPriorityUpdate", 1000).commit();
        start();
        assertEquals(now + 900 - 86400, ads.getInt("adPriorityUpdate", 0), 5);
        assertEquals("1", ads.getString("adPriority", ""));

        // A feed that lacks the "video" key logs a JSONException and leaves the old priority in
        // place.
        feeds.put("/adpriority.json", "{\"AdPriority\":[{\"banner\":\"0\",\"interstitial\":\"1\",\"appwall\":\"1\"}]}");
        ads.edit().putInt("adPriorityUpdate", 1000).commit();
        start();
        Host.idleUntil(() -> Host.logged("de.lanrotro.myadmanager", "PriorityRefresh: Error parsing JSON-data org.json.JSONException: No value for video"), 5000);
        assertEquals("1", ads.getString("adPriority", ""));

        // With only ethernet connected the app does not count as online, so no fetch is made and
        // the stamp stays at 1000.
        Host.setNetworks(ConnectivityManager.TYPE_ETHERNET);
        ads.edit().putInt("adPriorityUpdate", 1000).commit();
        start();
        assertEquals(1000, ads.getInt("adPriorityUpdate", 0));
    }
}
