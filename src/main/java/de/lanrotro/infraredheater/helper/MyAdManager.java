/*
 * Shows banner and full-screen ads from several ad networks for one activity, picking networks
 * from a per-ad-type priority table kept in the "ad_prefs" SharedPreferences. The owner sets
 * initAdTypes and then forwards activity lifecycle calls. onCreate reads the table, may request a
 * refreshed one, and sets up each network SDK named in an active type's slots. loadAd limits how
 * often each ad type is requested, using stored timestamps, and passes each chosen network to
 * initAd at once or after a timer. Network callbacks report to onAdAction, which records which
 * slots hold an ad and, for banners, lets showAd make the highest-priority received banner the
 * only visible one.
 */
package de.lanrotro.infraredheater.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.banner3d.Banner3D;
import com.vtqgtzxykh.htjgjxhiem102040.AdConfig;
import com.vtqgtzxykh.htjgjxhiem102040.Main;

import de.lanrotro.infraredheater.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyAdManager {
    private static final String APP_TAG = "de.lanrotro.myadmanager";

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region enums and constants

    public static final int ADTYPE_BANNER               = 0;
    /**
     * The ad-type values are row indices into adNetworks, isAdNetworksReceived, initAdTypes,
     * adNetworkTypeShown, adTimeLimit and adShowDelay, so they must stay in the range 0 to 3, and
     * banner must stay 0.
     */
    public static final int ADTYPE_INTERSTITIAL         = 1;
    public static final int ADTYPE_APPWALL              = 2;
    public static final int ADTYPE_VIDEO                = 3;

    /**
     * Network ids are the values stored in the priority table and the indices into
     * isAdNetworksInit; -1 in a table slot means the slot is empty and is skipped everywhere.
     */
    public static final int ADNETWORK_ADMOB             = 0;
    public static final int ADNETWORK_STARTAPP          = 1;
    public static final int ADNETWORK_MOBILCORE         = 2;
    public static final int ADNETWORK_AIRPUSH           = 3;

    /**
     * Only LOADED, CACHED and FAILED change the received flags in onAdAction; the other actions
     * are only logged.
     */
    private static final int ADACTION_LOADED            = 1;
    private static final int ADACTION_CACHED            = 2;
    private static final int ADACTION_FAILED            = 3;
    private static final int ADACTION_CLICKED           = 4;
    private static final int ADACTION_CLOSED            = 5;
    private static final int ADACTION_DISPLAYED         = 6;
    private static final int ADACTION_DISMISSED         = 7;

    // in seconds
    private static final int refreshPriorityDelay = 86400; // once a day
    /**
     * Indexed by ad type: the minimum number of seconds between two non-banner loads when the
     * caller passes no limit of its own; 0 for banner and appwall means no wait.
     */
    private static final int[] adTimeLimit =            { 0, 60, 0, 60 };
    // in milliseconds
    private static final int[] adShowDelay =            { 0, 2500, 0, 2500 };

    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region global vars

    private final boolean isActive = true;
    /**
     * Captured once, in seconds, when the manager is built; refreshAdPriority compares against
     * this value, while loadAd reads the clock again on every call.
     */
    private final Integer timeNow = (int) (System.currentTimeMillis() / 1000L);

    /**
     * Used for preferences, view lookup, SDK setup and UI-thread posting; it must be the activity
     * whose layout contains R.id.llAdBanner.
     */
    private Activity activity = null;
    /**
     * Looked up in onCreate only when the banner type is active; initAd and setBannerVisibility
     * use it without a null check, so banner paths need onCreate to have run with
     * initAdTypes[ADTYPE_BANNER] set.
     */
    private LinearLayout llAdBanner = null;

    private MyHelper myHelper = null;
    /**
     * True between onResume and onPause; delayed ads check it when their timer fires, so an ad
     * whose delay ends while the activity is paused is dropped.
     */
    private boolean isVisible = false;

    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region admob

    private final String adAdmobUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Built once in onCreate when AdMob is set up, then reused by the AdMob banner's loadAd.
     */
    private AdRequest adAdmobAdRequest = null;
    private AdView adAdmobBanner = null;

    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region startapp

    private final String adStartappKey = "YOUR_STARTAPP_APP_ID";
    /**
     * Created only when StartApp is set up; the lifecycle forwards check it for null, so they do
     * nothing when StartApp is not in any active slot.
     */
    private StartAppAd startappAd = null;
    private Banner3D adStartappBanner = null;

    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region mobilcore

    private final String adMobilcoreKey = "YOUR_MOBILCORE_DEV_HASH";

    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region airpush

    private final String adAirpushApiKey = "YOUR_AIRPUSH_API_KEY";
    private final int adAirpushAppId = 0;
    /**
     * Created in onCreate only when Airpush is in an active slot; initAd uses it for interstitial,
     * appwall and video without a null check.
     */
    private Main airpushMain = null;
    private com.vtqgtzxykh.htjgjxhiem102040.AdView adAirpushBanner = null;

    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region ad network priorities and states

    private final int[][] adNetworksDefault = new int[][] {
            { 0, 1, -1, -1, -1, -1, -1, -1, -1, -1 },
            { 1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
            { 1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
            { 1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
    };
    /**
     * Starts as the same array object as adNetworksDefault, not a copy; onCreate replaces it with
     * whatever readAdPriority returns.
     */
    private int[][] adNetworks = adNetworksDefault;
    // networks to be initialized                                                   0      1      2      3      4      5      6      7      8      9
    private boolean[] isAdNetworksInit = new boolean[] {                            false, false, false, false, false, false, false, false, false, false };
    // ad types to be initialized                                                   0      1      2      3
    public boolean[] initAdTypes = new boolean[] {                                  false, false, false, false };
    // avoids displaying ads of the same network at different levels within one ad type
    private int[] adNetworkTypeShown = new int[] {                                  -1,    -1,    -1,    -1 };
    /**
     * Indexed by ad type and then by priority slot, not by network id, so a network listed in two
     * slots has two flags, and onAdAction updates both.
     */
    private boolean[][] isAdNetworksReceived = new boolean[][] {
            // networks in active slots for this adType                             0      1      2      3      4      5      6      7      8      9
            /* banner */                                                          { false, false, false, false, false, false, false, false, false, false },
            /* interstitial on request */                                         { false, false, false, false, false, false, false, false, false, false },
            /* appwall on request */                                              { false, false, false, false, false, false, false, false, false, false },
            /* video on request */                                                { false, false, false, false, false, false, false, false, false, false }
    };

    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region init

    public MyAdManager(Activity p_activity) {
        // The constructor does no ad work; initAdTypes must be set and onCreate called afterwards.
        // MyHelper is used here only for isNetworkConnected.
        Log.d(APP_TAG, "init");

        // set activity
        this.activity = p_activity;

        // init MyHelper
        this.myHelper = new MyHelper(this.activity);

    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region events

    public void onCreate() {
        // Must run after the activity's layout is set, because the banner container is found with
        // findViewById, and after initAdTypes is filled. The priority table is read before the
        // SDKs are set up, so the networks that get set up match the stored table.
        Log.d(APP_TAG, "onCreate");

        // load ad networks priorities into adPriorities
        // this will lead to a default priority if there is never any data loaded
        adNetworks = this.readAdPriority();

        // refresh priorities if needed
        this.refreshAdPriority();

        // init active ad types, links adMob banner
        for (int t=0; t<this.initAdTypes.length; t++)  {
            // Types left false get no SDK setup, so their networks stay uninitialised unless
            // another active type lists them.
            if (this.initAdTypes[t]==true) {
                // The container is looked up only once; later onCreate calls keep the first view
                // found.
                if (t==ADTYPE_BANNER && llAdBanner==null) {
                    llAdBanner = (LinearLayout)this.activity.findViewById(R.id.llAdBanner);
                }
                // Every slot is scanned, not only the first, so a network in a lower-priority slot
                // is also ready when loadAd falls through to it or loads all banner slots.
                for (int n=0; n<adNetworks[t].length; n++) {
                    if (adNetworks[t][n]>=0) {
                        switch (adNetworks[t][n]) {
                            case ADNETWORK_ADMOB:
                                // isAdNetworksInit is indexed by network id, so each SDK is set up
                                // once even when its network appears in several types or slots.
                                if (isAdNetworksInit[adNetworks[t][n]] == false) {
                                    Log.d(APP_TAG, "init admob");
                                    // The request is built once here and shared by every later
                                    // AdMob banner load; only the emulator is marked as a test
                                    // device.
                                    isAdNetworksInit[adNetworks[t][n]] = true;

                                    // init tags for test ads
                                    this.adAdmobAdRequest = new AdRequest.Builder()
                                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // in emulator
                                            .build();
                                }
                                break;
                            case ADNETWORK_STARTAPP:
                                if (isAdNetworksInit[adNetworks[t][n]] == false) {
                                    Log.d(APP_TAG, "init startapp");
                                    isAdNetworksInit[adNetworks[t][n]] = true;
                                    // The StartAppAd object is created before the SDK is
                                    // initialised; it is later used by the lifecycle forwards and
                                    // by initAd for interstitial, appwall and video.
                                    this.startappAd = new StartAppAd(this.activity);
                                    StartAppSDK.init(this.activity, adStartappKey, true);
                                }
                                break;
                            case ADNETWORK_MOBILCORE:
                                if (isAdNetworksInit[adNetworks[t][n]] == false) {
                                    Log.d(APP_TAG, "init mobilcore");
                                    isAdNetworksInit[adNetworks[t][n]] = true;
                                    // MobileCore is set up for the interstitial unit only, which
                                    // matches initAd, where MobileCore handles only
                                    // ADTYPE_INTERSTITIAL.
                                    MobileCore.init(activity, adMobilcoreKey, MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);
                                }
                                break;
                            case ADNETWORK_AIRPUSH:
                                if (isAdNetworksInit[adNetworks[t][n]] == false) {
                                    Log.d(APP_TAG, "init airpush");
                                    isAdNetworksInit[adNetworks[t][n]] = true;
                                    // The AdConfig values are set before Main is constructed, and
                                    // caching is turned off.
                                    AdConfig.setAppId(adAirpushAppId);
                                    AdConfig.setApiKey(adAirpushApiKey);
                                    AdConfig.setCachingEnabled(false);
                                    AdConfig.setPlacementId(0);
                                    this.airpushMain = new Main(activity);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }
    public void onResume() {
        Log.d(APP_TAG, "onResume");

        // Re-enables delayed ads scheduled by loadAd; timers that fired while paused were already
        // dropped.
        this.isVisible = true;

        // resurrect sleeping ads
        if (this.startappAd!=null) { this.startappAd.onResume(); }

    }

    public void onPause() {
        Log.d(APP_TAG, "onPause");

        // Any delayed ad whose timer fires from now until the next onResume is discarded.
        this.isVisible = false;

        // stop ads from demanding moar cpu
        if (this.startappAd!=null) { this.startappAd.onPause(); }

    }

    public void onStop() {
        Log.d(APP_TAG, "onStop");

    }

    public void onDestroy() {
        Log.d(APP_TAG, "onDestroy");


    }
    
    /**
     * Forwards the state only to StartApp; the other networks keep no saved state through this
     * class.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(APP_TAG, "onSaveInstanceState");

        // save state for ads
        if (this.startappAd!=null) { this.startappAd.onSaveInstanceState(savedInstanceState); }

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(APP_TAG, "onRestoreInstanceState");

        // restore state for ads
        if (this.startappAd!=null) { this.startappAd.onRestoreInstanceState(savedInstanceState); }

    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region load Ad to network
    public void loadAd(final int adType) {
        // A delay of -1 shows the ad at once, and a limit of -1 means the per-type adTimeLimit is
        // used.
        this.loadAd(adType, -1, -1);
    }

    public void loadAd(final int adType, final int adDelay) {
        // Passes -1 as the limit, so the per-type adTimeLimit decides the throttling.
        this.loadAd(adType, adDelay, -1);
    }

    /**
     * adLimitTimer decides throttling for non-banner types: 0 never throttles, a positive value is
     * the required gap in seconds, and a negative value uses adTimeLimit. For example, with an
     * interstitial, a limit of -1, a stored last show at 1000 and adTimeLimit[1] of 60, a call at
     * 1059 does nothing because 1060 is not <= 1059; a call at 1060 goes on. adDelay below 0 loads
     * at once, 0 uses adShowDelay, and a positive value is the delay in milliseconds.
     */
    public void loadAd(final int adType, final int adDelay, int adLimitTimer) {
        Log.d(APP_TAG, "loadAd(t=" + Integer.toString(adType) + ")");

        // get preferences
        SharedPreferences prefs = this.activity.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);

        // current time
        int thisTime = (int) (System.currentTimeMillis() / 1000L);

        // load last ad show timer
        int lastTime = prefs.getInt("adLastShow_" + Integer.toString(adType), 0);

        // always go on with inline ad banners, and also with interstitial ads,
        // that are called externally with a $adLimitTimer timer,
        // if the timer of the last ad call is longer (before) than $adLimitTimer seconds ago,
        // or if adLimitTimer is 0.
        // for interstitials that are not called with an external timer
        // (if the parameter is empty and $adLimitTimer stays at -1),
        // check the display timer.
        if (adType == ADTYPE_BANNER
                || adLimitTimer == 0
                || (adLimitTimer >= 1 && lastTime + adLimitTimer <= thisTime)
                || (adLimitTimer < 0 && adTimeLimit[adType] + lastTime <= thisTime)) {

            // iterate over all networks for this adType, honoring their priority
            for (int n=0; n<adNetworks[adType].length; n++) {
                // prevent ads loaded twice for the same network
                boolean adNetworkAlreadyLoaded = false;
                // Compares only with earlier slots, so a network that repeats later is skipped;
                // with a row {1, 0, 1}, slot 2 is ignored.
                for (int nc=0; nc<n; nc++) {
                    if (adNetworks[adType][n]==adNetworks[adType][nc]) { adNetworkAlreadyLoaded = true; }
                }
                // Banners go on through every slot, creating one view per distinct network. Any
                // other type returns at the end of this block, so only the first non-empty slot,
                // the highest priority, is ever tried.
                if (adNetworkAlreadyLoaded==false && adNetworks[adType][n]>=0) {

                    // check for internet here so "last shown" timer will only be set if there will be an ad
                    if (adType != ADTYPE_BANNER && this.myHelper!=null && this.myHelper.isNetworkConnected()) {
                        // save last shown
                        SharedPreferences.Editor prefEditor = prefs.edit();
                        // The timestamp is written when the request is made, before the ad shows
                        // or even after a delayed ad is later dropped, so throttling counts
                        // requests, not displayed ads.
                        prefEditor.putInt("adLastShow_" + Integer.toString(adType), thisTime);
                        // apply writes in the background, but the in-memory preferences are
                        // updated at once, so an immediate second call already sees the new time.
                        prefEditor.apply();
                    }

                    // Banners ignore adDelay and are always created at once.
                    if (adType == ADTYPE_BANNER || adDelay < 0) {
                        // don't delay
                        this.initAd(adType, adNetworks[adType][n]);
                    } else {
                        // delay
                        final int thisNetwork = n;
                        // The slot index and activity are copied into finals so that the anonymous
                        // TimerTask below can capture them.
                        final Activity mActivity = this.activity;
                        // A new Timer per call, cancelled once it has fired; a pending ad fires even
                        // after the activity has moved on, and is dropped there only by the
                        // isVisible check.
                        final Timer timer = new Timer();
                        // With adDelay 0 the wait comes from adShowDelay, for example 2500 ms for
                        // an interstitial; with adDelay 4000 it is 4000 ms.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling inside run ends this one-shot Timer's background
                                // thread after its single task.
                                timer.cancel();
                                // TimerTask runs on the Timer's own thread, and the SDK and view
                                // calls in initAd have to be made on the UI thread.
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {

                                        if (isVisible) {
                                            // adNetworks is read when the timer fires, not when it
                                            // was scheduled, so the network used is whatever the
                                            // table holds at that slot at that moment.
                                            initAd(adType, adNetworks[adType][thisNetwork]);
                                        }

                                    }
                                });
                            }
                        }, (adDelay == 0 ? adShowDelay[adType] : adDelay));
                    }

                    // fetch all ad-banners / stop after one successful ad-network try
                    if (adType!=ADTYPE_BANNER) { return; }
                }
            }
        }
    }

    /**
     * Switches first on network and then on ad type; a pairing without a case, such as an AdMob
     * interstitial, does nothing and raises no callback. Every banner view is added to llAdBanner
     * hidden, and only showAd later makes one visible.
     */
    private void initAd(final int adType, final int adNetwork) {
        Log.d(APP_TAG, "initAd(t=" + Integer.toString(adType) + "/n=" + adNetwork + ")");

        switch (adNetwork) {

            //region admob
            case ADNETWORK_ADMOB:

                switch (adType) {
                    case ADTYPE_BANNER:
                        // init banner
                        this.adAdmobBanner = new AdView(activity);
                        // SMART_BANNER lets the banner height follow the screen size and
                        // orientation.
                        this.adAdmobBanner.setAdSize(AdSize.SMART_BANNER);
                        this.adAdmobBanner.setAdUnitId(adAdmobUnitId);
                        // Each SDK callback is turned into one ADACTION for onAdAction; onAdOpened
                        // is counted as a click, and leaving the application reports nothing.
                        this.adAdmobBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                onAdAction(adType, adNetwork, ADACTION_LOADED);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                onAdAction(adType, adNetwork, ADACTION_FAILED);
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                onAdAction(adType, adNetwork, ADACTION_CLOSED);
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                onAdAction(adType, adNetwork, ADACTION_CLICKED);
                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                            }
                        });
                        // The view starts loading, is kept GONE and is then added to the
                        // container; it becomes visible only once onAdLoaded reports LOADED and
                        // showAd selects AdMob.
                        this.adAdmobBanner.loadAd(this.adAdmobAdRequest);
                        this.adAdmobBanner.setVisibility(View.GONE);
                        llAdBanner.addView(this.adAdmobBanner);
                        break;
                }
                break;
            //endregion

            //region startapp
            case ADNETWORK_STARTAPP:

                switch (adType) {
                    case ADTYPE_BANNER:
                        // Only receive, fail and click are reported; Banner3D gives no close event
                        // here.
                        this.adStartappBanner = new Banner3D(activity, new BannerListener()
                        {
                            @Override
                            public void onReceiveAd(View banner) {
                                onAdAction(adType, adNetwork, ADACTION_LOADED);
                            }

                            @Override
                            public void onFailedToReceiveAd(View banner) {
                                onAdAction(adType, adNetwork, ADACTION_FAILED);
                            }

                            @Override
                            public void onClick(View banner) {
                                onAdAction(adType, adNetwork, ADACTION_CLICKED);
                            }
                        });
                        // Hidden before it is added, so a received StartApp banner stays out of
                        // sight until showAd chooses it.
                        this.adStartappBanner.hideBanner();
                        llAdBanner.addView(this.adStartappBanner);
                        break;
                    case ADTYPE_INTERSTITIAL:
                        // load and show are called back to back, with no wait for a load callback,
                        // and no ADACTION is reported for these full-screen types.
                        this.startappAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                        this.startappAd.showAd();
                        break;
                    case ADTYPE_APPWALL:
                        this.startappAd.loadAd(StartAppAd.AdMode.OFFERWALL);
                        this.startappAd.showAd();
                        break;
                    case ADTYPE_VIDEO:
                        this.startappAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
                        this.startappAd.showAd();
                        break;
                }
                break;
            //endregion

            //region mobilcore
            case ADNETWORK_MOBILCORE:

                switch (adType) {
                    case ADTYPE_INTERSTITIAL:
                        // Only interstitials are handled for MobileCore, and MobileCore has no
                        // banner case, so a MobileCore slot in the banner row never gets a view.
                        MobileCore.showInterstitial(activity, null);
                        break;
                }
                break;
            //endregion

            //region airpush
            case ADNETWORK_AIRPUSH:

                switch (adType) {
                    case ADTYPE_BANNER:
                        // The Airpush banner reports through many callbacks; showing and caching
                        // both count as received, so the slot can become eligible before the ad is
                        // fully displayed.
                        this.adAirpushBanner = new com.vtqgtzxykh.htjgjxhiem102040.AdView(this.activity);
                        this.adAirpushBanner.setBannerType("rich_media");
                        this.adAirpushBanner.setBannerAnimation("fade");
                        this.adAirpushBanner.showMRinInApp(false);
                        this.adAirpushBanner.setNewAdListener(new com.vtqgtzxykh.htjgjxhiem102040.AdListener()
                        {
                            @Override
                            public void onAdLoadedListener()
                            {
                                onAdAction(adType, adNetwork, ADACTION_LOADED);
                            }

                            @Override
                            public void onAdLoadingListener()
                            {
                                // do nothing
                            }

                            @Override
                            public void onAdShowing()
                            {
                                // Reported as LOADED as well, so a banner that starts showing
                                // without a separate load callback is still marked as received.
                                onAdAction(adType, adNetwork, ADACTION_LOADED);
                            }

                            @Override
                            public void onAdCached(AdConfig.AdType p_adType)
                            {
                                onAdAction(adType, adNetwork, ADACTION_CACHED);
                            }

                            @Override
                            public void onIntegrationError(String p_errorMessage)
                            {
                                // Integration errors, missing ads and ad errors all clear the
                                // slot's received flag, so showAd falls back to another received
                                // network.
                                onAdAction(adType, adNetwork, ADACTION_FAILED);
                            }

                            @Override
                            public void noAdListener()
                            {
                                onAdAction(adType, adNetwork, ADACTION_FAILED);
                            }

                            @Override
                            public void onAdError(String p_errorMessage)
                            {
                                onAdAction(adType, adNetwork, ADACTION_FAILED);
                            }

                            @Override
                            public void onAdClickedListener()
                            {
                                onAdAction(adType, adNetwork, ADACTION_CLICKED);
                            }

                            @Override
                            public void onAdClosed()
                            {
                                onAdAction(adType, adNetwork, ADACTION_CLOSED);
                            }

                            @Override
                            public void onAdExpandedListner()
                            {
                                // Expanded and dismissed are reported but leave the received flags
                                // unchanged.
                                onAdAction(adType, adNetwork, ADACTION_DISPLAYED);
                            }

                            @Override
                            public void onCloseListener()
                            {
                                onAdAction(adType, adNetwork, ADACTION_DISMISSED);
                            }
                        });
                        // Like the other banners, it loads while GONE and is made visible only
                        // through showAd and setBannerVisibility.
                        this.adAirpushBanner.loadAd();
                        this.adAirpushBanner.setVisibility(View.GONE);
                        llAdBanner.addView(this.adAirpushBanner);
                        break;
                    case ADTYPE_INTERSTITIAL:
                        // The full-screen types all go through the Main object created in
                        // onCreate, differing only in the AdConfig.AdType passed.
                        this.airpushMain.startInterstitialAd(AdConfig.AdType.interstitial);
                        break;
                    case ADTYPE_APPWALL:
                        this.airpushMain.startInterstitialAd(AdConfig.AdType.smartwall);
                        break;
                    case ADTYPE_VIDEO:
                        this.airpushMain.startInterstitialAd(AdConfig.AdType.video);
                        break;
                }
                break;
            //endregion

        }

    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region update visibility
    private void onAdAction(int adType, int adNetwork, int action) {
        // Callbacks may come from any network view for this type; the flags are set per slot, and
        // only the banner type goes on to change visibility.
        Log.d(APP_TAG, "onAdAction(t=" + Integer.toString(adType) + "/n=" + Integer.toString(adNetwork) + "/a=" + Integer.toString(action) + ")");

        // new ad received or previous ad removed
        if (action == ADACTION_LOADED || action == ADACTION_CACHED) {
            // iterate all slots where this ad ad network is found
            for (int n=0; n<adNetworks[adType].length; n++) {
                // Every slot holding this network is marked, so a network listed twice is received
                // in both positions.
                if (adNetworks[adType][n]==adNetwork) {
                    this.isAdNetworksReceived[adType][n] = true;
                }
            }
        }
        // A failure clears every slot of this network, which can move the visible banner to the
        // next received slot on the following showAd.
        if (action == ADACTION_FAILED) {
            // iterate all slots where this ad ad network is found
            for (int n=0; n<adNetworks[adType].length; n++) {
                if (adNetworks[adType][n]==adNetwork) {
                    this.isAdNetworksReceived[adType][n] = false;
                }
            }
        }

        // Full-screen types show themselves through their SDKs, so no visibility work is done for
        // them.
        if (adType == ADTYPE_BANNER) { this.showAd(adType); }

    }

    private void showAd(int adType) {
        this.showAd(adType, 0);
    }

    /**
     * loops counts recursive passes; callers start it at 0.
     */
    private void showAd(int adType, int loops) {
        Log.d(APP_TAG, "showAd(t=" + Integer.toString(adType) + ")");

        if (adType==ADTYPE_BANNER) {

            // banners
            int adNetworkShownLast = this.adNetworkTypeShown[adType];

            // iterate networks for this ad slot
            for (int n=0; n<this.adNetworks[adType].length; n++) {
                // is this ad already received?
                boolean isAdNetworkReceived = this.isAdNetworksReceived[adType][n];
                // Slots are walked in priority order, and the loop stops at the first received
                // one, so a lower slot never wins over a higher one that is received.
                if (isAdNetworkReceived) {
                    // ad has been received so, if this is a different network than has last been shown,
                    // save this one for later and the next slot's ad will be shown
                    if (adNetworkShownLast != this.adNetworks[adType][n]) {
                        Log.d(APP_TAG, "showAd(t=" + Integer.toString(adType) + "/n=" + Integer.toString(this.adNetworks[adType][n]) + ")");
                        this.adNetworkTypeShown[adType] = this.adNetworks[adType][n];
                    }
                    // Also stops when the winner is the network already shown, leaving
                    // adNetworkTypeShown as it was. If no slot is received, the previous value
                    // stays, and -1 keeps every banner hidden.
                    break;
                }
            }

            // set visibility according to found visible networks
            int banVis = 0;
            // Exactly the selected network is asked to show and every other one to hide. For
            // example, with a row {0, 1, ...}, AdMob failed and StartApp loaded, slot 1 wins,
            // StartApp is shown and AdMob is hidden.
            if (this.adNetworkTypeShown[adType] == ADNETWORK_ADMOB) {
                setBannerVisibility(ADNETWORK_ADMOB, true);
                banVis++;
            } else {
                setBannerVisibility(ADNETWORK_ADMOB, false);
            }
            if (this.adNetworkTypeShown[adType] == ADNETWORK_STARTAPP) {
                setBannerVisibility(ADNETWORK_STARTAPP, true);
                banVis++;
            } else {
                setBannerVisibility(ADNETWORK_STARTAPP, false);
            }
            if (this.adNetworkTypeShown[adType] == ADNETWORK_MOBILCORE) {
                setBannerVisibility(ADNETWORK_MOBILCORE, true);
                banVis++;
            } else {
                setBannerVisibility(ADNETWORK_MOBILCORE, false);
            }
            if (this.adNetworkTypeShown[adType] == ADNETWORK_AIRPUSH) {
                setBannerVisibility(ADNETWORK_AIRPUSH, true);
                banVis++;
            } else {
                setBannerVisibility(ADNETWORK_AIRPUSH, false);
            }

            // try again
            if (loops <= 5 && banVis >= 2) {
                this.showAd(adType, loops+1);
            }

        }

    }

    /**
     * The container is made visible before showAd, because setBannerVisibility does nothing while
     * the container is not visible. A container that is already visible returns early.
     */
    public void showBanner() {
        if (llAdBanner!=null && llAdBanner.getVisibility()!=View.VISIBLE) {
            Log.d(APP_TAG, "showBanner()");

            llAdBanner.setVisibility(View.VISIBLE);
            this.showAd(ADTYPE_BANNER);
        }
    }

    public void hideBanner() {
        if (llAdBanner!=null && llAdBanner.getVisibility()==View.VISIBLE) {
            Log.d(APP_TAG, "hideBanner()");

            // The current network's banner is hidden first, while the container is still visible;
            // once the container is GONE, setBannerVisibility ignores every request.
            setBannerVisibility(this.adNetworkTypeShown[ADTYPE_BANNER], false);
            llAdBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Changes a network's banner view only while the container is visible, and only when the view
     * exists and its state differs from the request, so repeated calls neither log nor touch the
     * view.
     */
    private void setBannerVisibility(int adNetwork, boolean visible) {
        // banner is initialized and is displayed, manipulate visibility for an external element
        if (this.llAdBanner.getVisibility() == View.VISIBLE) {
            switch (adNetwork) {
                case ADNETWORK_ADMOB:
                    if (this.adAdmobBanner!=null) {
                        // admob is already visible and must be hidden
                        // OR admob not visible while it will be
                        if ((visible == true && this.adAdmobBanner.getVisibility() != View.VISIBLE)) {
                            Log.d(APP_TAG, "setBannerVisibility(n=" + Integer.toString(adNetwork) + "/s=1)");
                            this.adAdmobBanner.setVisibility(View.VISIBLE);
                        } else if (visible == false && this.adAdmobBanner.getVisibility() == View.VISIBLE) {
                            Log.d(APP_TAG, "setBannerVisibility(n=" + Integer.toString(adNetwork) + "/s=0)");
                            this.adAdmobBanner.setVisibility(View.GONE);
                        }
                    }
                    break;
                case ADNETWORK_STARTAPP:
                    if (this.adStartappBanner!=null) {
                        // startapp is already visible and must be hidden
                        // OR startapp not visible while it will be
                        if ((visible == true && this.adStartappBanner.getVisibility() != View.VISIBLE)) {
                            Log.d(APP_TAG, "setBannerVisibility(n=" + Integer.toString(adNetwork) + "/s=1)");
                            // StartApp is switched with its own showBanner and hideBanner rather
                            // than setVisibility, matching how it was hidden in initAd.
                            this.adStartappBanner.showBanner();
                        } else if (visible == false && this.adStartappBanner.getVisibility() == View.VISIBLE) {
                            Log.d(APP_TAG, "setBannerVisibility(n=" + Integer.toString(adNetwork) + "/s=0)");
                            this.adStartappBanner.hideBanner();
                        }
                    }
                    break;
                case ADNETWORK_AIRPUSH:
                    if (this.adAirpushBanner!=null) {
                        // airpush is already visible and must be hidden
                        // OR airpush not visible while it will be
                        if ((visible == true && this.adAirpushBanner.getVisibility() != View.VISIBLE)) {
                            Log.d(APP_TAG, "setBannerVisibility(n=" + Integer.toString(adNetwork) + "/s=1)");
                            adAirpushBanner.setVisibility(View.VISIBLE);
                        } else if (visible == false && this.adAirpushBanner.getVisibility() == View.VISIBLE) {
                            Log.d(APP_TAG, "setBannerVisibility(n=" + Integer.toString(adNetwork) + "/s=0)");
                            this.adAirpushBanner.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////////////////////
    //region ad priorities

    private int[][] readAdPriority() {
        // starts with the default array
        // this way not the whole set for one getInt, split and compare stuff
        // is needed, but only a few calls to sharedpreferences and
        // if slots are not set, you already get default values
        int[][] newArray = this.adNetworksDefault;

        // get preferences
        SharedPreferences prefs = activity.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);

        // priorities
        // -1:nothing, ad-network defined in this class:ad networks for those with same priority index
        // "-1,-1,-1,-1,-1,-1,-1,-1,-1,-1;-1,-1,-1,-1,-1,-1,-1,-1,-1,-1;-1,-1,-1,-1,-1,-1,-1,-1,-1,-1;-1,-1,-1,-1,-1,-1,-1,-1,-1,-1"
        final String adPriorityString = prefs.getString("adPriority", "");
        // The stored string holds up to four rows separated by ";", one per ad type, each with up
        // to ten comma-separated network ids. An empty or missing string leaves the default table.
        Log.d(APP_TAG, "readAdPriority(" + adPriorityString + ")");
        // For example, "1,0;0" splits into the banner row "1,0" and the interstitial row "0".
        final String[] adPriorityStringTypes = adPriorityString.split(";");

        // go through all types
        if (adPriorityString.length()>=1) {
            // Only runs for a non-empty string, and only the first four rows are read; rows the
            // string lacks keep their current values.
            for (int t = 0; t < newArray.length; t++) {
                if (adPriorityStringTypes.length >= t+1) {
                    // explode this types networks by comma
                    final String[] adPriorityStringNetworks = adPriorityStringTypes[t].split(",");

                    // go through all networks
                    for (int n = 0; n < newArray[t].length; n++) {
                        // Only positions the stored row provides are overwritten, so "1,0" changes
                        // slots 0 and 1 and leaves slots 2 to 9 as they were, and values past the
                        // tenth are ignored.
                        if (adPriorityStringNetworks.length >= n+1) {
                            // overwrite array with value from string
                            try {
                                // newArray is adNetworksDefault itself, so parsed values are
                                // written into that array and are also seen by anything else that
                                // holds it, including adNetworks and resetAdPriority.
                                newArray[t][n] = Integer.parseInt(adPriorityStringNetworks[n]);
                            } catch (NumberFormatException ex) {
                                // A value that cannot be parsed, such as an empty piece between
                                // two commas, empties that slot.
                                newArray[t][n] = -1;
                            }
                        }
                    }
                }
            }
        }

        // done
        return newArray;
    }
    /**
     * Writes the current contents of adNetworksDefault to "adPriority" in the same format that
     * readAdPriority parses.
     */
    private void resetAdPriority() {
        Log.d(APP_TAG, "resetAdPriority()");

        // get preferences
        SharedPreferences prefs = activity.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();

        // compact string with format like "-1,-1,-1,-1,-1,-1,-1,-1,-1,-1;-1,-1,-1,-1,-1,-1,-1,-1,-1,-1;-1,-1,-1,-1,-1,-1,-1,-1,-1,-1;-1,-1,-1,-1,-1,-1,-1,-1,-1,-1"
        String savePriority = "";
        for (int t=0; t<this.adNetworksDefault.length; t++) {
            // ";" goes before every row except the first and "," before every value except the
            // first, so the defaults shown above give "0,1,-1,...;1,-1,..." with ten values per
            // row.
            savePriority += (t!=0 ? ";" : "");
            for (int n=0; n<this.adNetworksDefault[t].length; n++) {
                savePriority += (n!=0 ? "," : "") + Integer.toString(this.adNetworksDefault[t][n]);
            }
        }

        // save values
        prefEditor.putString("adPriority", savePriority);
        // apply saves in the background; the in-memory preferences see the new string at once.
        prefEditor.apply();
    }

    private void refreshAdPriority() {
        // Refreshes only when the stored update time has expired.
        this.refreshAdPriority(false);
    }

    private void refreshAdPriority(boolean forceRefresh) {

        // Nothing happens while offline, and no update time is stored, so the next onCreate with a
        // connection tries again.
        if (this.myHelper!=null && this.myHelper.isNetworkConnected()) {
            // get preferences
            SharedPreferences prefs = activity.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);

            // check for last priority update
            final int prefsLastAdPriorityUpdate = prefs.getInt("adPriorityUpdate", 0);
            Log.d(APP_TAG, Integer.toString(prefsLastAdPriorityUpdate+refreshPriorityDelay) + "-" + Integer.toString(timeNow));
            // A refresh is due once a full day, 86400 seconds, has passed since the stored mark;
            // forceRefresh skips that check.
            if (prefsLastAdPriorityUpdate+refreshPriorityDelay <= timeNow || forceRefresh) {
                Log.d(APP_TAG, "refreshAdPriority(" + (forceRefresh ? "true" : "false") + ")");

                // store update time
                SharedPreferences.Editor prefEditor = prefs.edit();
                // The stored mark is set back in time so the next refresh is due soon. With
                // timeNow at 1000000 and no earlier mark, it stores 60 + 1000000 - 86400 = 913660,
                // due again at 1000060, 60 seconds later; after a first refresh the gap is 900
                // seconds. The mark is written before the request, so a failed request still waits
                // out this gap.
                prefEditor.putInt("adPriorityUpdate", (prefsLastAdPriorityUpdate==0 ? 60 : 900)+(timeNow-refreshPriorityDelay));
                prefEditor.apply();

                // get update!
                MyAdManagerPriorityRefresh myAdManagerPriorityRefresh = new MyAdManagerPriorityRefresh(activity);
                // adNetworks was assigned in onCreate before this request starts, and nothing in
                // this class reads the "adPriority" preference again until the next onCreate.
                myAdManagerPriorityRefresh.doRequest(activity.getResources().getString(R.string.app_adpriorityjson));
            }
        }
    }
    //endregion

}
