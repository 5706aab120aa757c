/*
 * Drives MainActivity on an offline host and checks the start-up state, the cookie and rating
 * dialogs, switching the heater by tapping it, the back-key quit dialog and the options menu. Each
 * start call builds and resumes a fresh activity, and since SharedPreferences persist within a
 * test, repeated calls act as successive launches. Helpers sample pixels of the drawn heater
 * picture, fetch the latest dialog while asserting its message, and click its buttons with a
 * looper idle afterwards so that posted work and started intents are settled before the asserts.
 */
package de.lanrotro.infraredheater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.prepare(false);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Storing acceptance ahead of time keeps the cookie question from opening, so the dialog
     * checked later is the one under test.
     */
    private void acceptCookies() {
        Host.prefs("app_prefs").edit().putBoolean("appAcceptCookies", true).commit();
    }

    private Bitmap picture() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivUvLight)).getDrawable()).getBitmap();
    }

    /** Red of a bar centre (a quarter of the width) against red of the background. */
    private int[] reds() {
        Bitmap bitmap = picture();
        // Both samples sit at mid height; the background sample is 2 px in from the left edge.
        int y = bitmap.getHeight() / 2;
        return new int[] {Color.red(bitmap.getPixel(bitmap.getWidth() / 4, y)), Color.red(bitmap.getPixel(2, y))};
    }

    private AlertDialog dialog(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * Idling runs what the click posted before the caller checks the result.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void startDrawsTheHeaterOffCountsTheStartAndAsksForCookies() throws Exception {
        // When off, the picture spans the display width, the background red is about 0x1F (±2),
        // and the bars are brighter but at most 0x3A; the first start writes counter 1 with equal
        // first and last start stamps.
        start();
        Bitmap bitmap = picture();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, bitmap.getWidth());
        int[] reds = reds();
        assertEquals(0x1F, reds[1], 2);
        assertTrue(reds[0] > reds[1] && reds[0] <= 0x3A);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        dialog(R.string.dialog_acceptcookies_question);
        assertEquals(1, Host.prefs("app_prefs").getInt("appStartCounter", 0));
        int first = Host.prefs("app_prefs").getInt("appStartFirst", 0);
        assertTrue(first > 0 && first == Host.prefs("app_prefs").getInt("appStartLast", 0));

        // A later start raises the counter and keeps an existing appStartFirst, shown by the
        // planted 1000 surviving.
        Host.prefs("app_prefs").edit().putInt("appStartFirst", 1000).commit();
        start();
        assertEquals(2, Host.prefs("app_prefs").getInt("appStartCounter", 0));
        assertEquals(1000, Host.prefs("app_prefs").getInt("appStartFirst", 0));
    }

    @Test
    public void cookiesOkStoresTheAnswerAndLoadsBannersWhichLaterStartsLoadAtOnce() throws Exception {
        // No banner loads before cookies are accepted; pressing OK stores the answer and adds two.
        start();
        LinearLayout banners = activity.findViewById(R.id.llAdBanner);
        assertEquals(0, banners.getChildCount());
        click(dialog(R.string.dialog_acceptcookies_question), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.prefs("app_prefs").getBoolean("appAcceptCookies", false));
        assertEquals(2, banners.getChildCount());

        // The reset lets the next start prove that no dialog opens, and with acceptance stored the
        // two banners load at once.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.idle();
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.llAdBanner)).getChildCount());
    }

    @Test
    public void rateQuestionOnTheTenthStartOnly() throws Exception {
        acceptCookies();
        // Counter 8 makes the next two starts the 9th and 10th; only the 10th asks for a rating,
        // and yes opens the market link.
        Host.prefs("app_prefs").edit().putInt("appStartCounter", 8).commit();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        click(dialog(R.string.dialog_ratemarket_question), DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(activity.getString(R.string.app_marketlink), market.getDataString());
    }

    @Test
    public void tapSwitchesTheHeaterWithSoundVibrationBrightnessAndALaterInterstitial() throws Exception {
        acceptCookies();
        // WiFi is connected here, unlike the offline default from setUp.
        Host.setNetworks(android.net.ConnectivityManager.TYPE_WIFI);
        start();
        int[] off = reds();
        // Switching on lifts the background red to about 0xF6 and brightens the bars, starts the
        // click sound, vibrates for 25 ms, sets full screen brightness and stamps adLastShow_1.
        activity.findViewById(R.id.ivUvLight).performClick();
        assertEquals(0xF6, reds()[1], 2);
        assertTrue(reds()[0] > off[0]);
        MediaPlayer mp = ReflectionHelpers.getField(activity, "mp");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(25, shadowOf(vibrator).getMilliseconds());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(Host.prefs("ad_prefs").getInt("adLastShow_1", 0) > 0);

        // After 1.5 s the interstitial must not have been requested yet, but it must be within a
        // further 3 s.
        Host.idleUntil(() -> false, 1500);
        assertFalse(Host.logged("stub.startapp", "showAd(AUTOMATIC)"));
        Host.idleUntil(() -> Host.logged("stub.startapp", "showAd(AUTOMATIC)"), 3000);
        assertTrue(Host.logged("stub.startapp", "showAd(AUTOMATIC)"));

        // Switching off darkens the background, vibrates for 15 ms and sets brightness back to -1,
        // the window value for no override.
        activity.findViewById(R.id.ivUvLight).performClick();
        assertEquals(0x1F, reds()[1], 2);
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void anInterstitialDueWhilePausedIsDropped() throws Exception {
        acceptCookies();
        start();
        // Pausing right after the tap means the delayed interstitial is not requested even after 3
        // s.
        activity.findViewById(R.id.ivUvLight).performClick();
        controller.pause();
        Host.idleUntil(() -> false, 3000);
        assertFalse(Host.logged("stub.startapp", "showAd(AUTOMATIC)"));
    }

    @Test
    public void backAsksToQuit() throws Exception {
        acceptCookies();
        start();
        Host.pressBack(activity);
        // No keeps the activity open and starts nothing; yes opens MoreGamesActivity with QuitApp
        // set and finishes; the neutral button finishes without starting anything.
        click(dialog(R.string.dialog_quitapp_morequestion), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Host.pressBack(activity);
        click(dialog(R.string.dialog_quitapp_morequestion), DialogInterface.BUTTON_POSITIVE);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreGamesActivity.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("QuitApp", false));
        assertTrue(activity.isFinishing());

        start();
        Host.pressBack(activity);
        click(dialog(R.string.dialog_quitapp_morequestion), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuOpensMoreAppsTheMarketAndAShareChooser() throws Exception {
        acceptCookies();
        start();
        // More apps opens MoreGamesActivity, rate opens the market link, and share wraps a
        // text/plain ACTION_SEND carrying the subject and link strings in an ACTION_CHOOSER.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_moreapps));
        assertEquals(MoreGamesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_rateapp);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(activity.getString(R.string.app_marketlink), market.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_sharefriends);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_app_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.app_sharelink), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
