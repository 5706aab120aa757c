/*
 * Shows a remote page, whose URL comes from a string resource, in a JavaScript-enabled WebView; on
 * a load error it swaps in a bundled offline page and shows a toast. Each lifecycle step is
 * forwarded to an ad manager set up only for the app-wall type. The QuitApp extra, set when
 * MainActivity hands off on quit, decides when the app-wall ad loads: at creation in that case,
 * otherwise when Back is pressed.
 */
package de.lanrotro.infraredheater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.lanrotro.infraredheater.helper.MyAdManager;

@SuppressLint("SetJavaScriptEnabled")
public class MoreGamesActivity extends Activity {
	private final static String APP_TAG = "de.lanrotro.irheater";
	private Context context							= this;
	private MyAdManager myAdManager			        = new MyAdManager(MoreGamesActivity.this);
	/**
	 * Stays false unless the starting intent carries QuitApp set to true.
	 */
	private boolean isQuitApp						= false;	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(APP_TAG, "onCreate MoreGamesActivity");
		requestWindowFeature(Window.FEATURE_NO_TITLE); // activity ohne titel
		setContentView(R.layout.webview_activity);
		
		// set ad-type for this activity
		myAdManager.initAdTypes[MyAdManager.ADTYPE_APPWALL] = true;
		
		myAdManager.onCreate();
		
		Intent i						= getIntent();
		Bundle bundle 					= i.getExtras();
		
		// getExtras() returns null when the intent has no extras, as with the menu entry.
		if(bundle!=null) {
			isQuitApp					= bundle.getBoolean("QuitApp", false);
		}
		
		if(isQuitApp) {
			myAdManager.loadAd(MyAdManager.ADTYPE_APPWALL);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(APP_TAG, "onResume MoreGamesActivity");
		
		WebView wvBrowser = (WebView)findViewById(R.id.wvBrowser);
		// The client and settings are applied on every resume and the page is reloaded each time,
		// so the scroll position is lost.
		wvBrowser.setWebViewClient(new WebViewClient() {
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
				Log.d(APP_TAG, "webview-error: " + errorCode);
				// The failing page is replaced by the bundled asset, which loads without a
				// network.
				view.loadUrl("file:///android_asset/html/offline.html");
				Toast.makeText(context, getResources().getString(R.string.app_moreappsbydeveloper_offline), Toast.LENGTH_LONG).show();
			}
		});
		wvBrowser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wvBrowser.getSettings().setJavaScriptEnabled(true);
		wvBrowser.getSettings().setSupportMultipleWindows(false);
		wvBrowser.getSettings().setSupportZoom(false);
		wvBrowser.setScrollbarFadingEnabled(true);
		wvBrowser.setVerticalScrollBarEnabled(false);
		wvBrowser.loadUrl(getResources().getString(R.string.app_moreappsbydeveloper));
		
		// resume ads
		myAdManager.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.i(APP_TAG, "onPause MoreGamesActivity");
		
		// pause ads
		myAdManager.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Log.i(APP_TAG, "onStop MoreGamesActivity");
		
		// stop ads
		myAdManager.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(APP_TAG, "onDestroy MoreGamesActivity");
		
		// stop ads
		myAdManager.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(APP_TAG, "onSaveInstanceState MoreGamesActivity");
		
		// save ad data
		myAdManager.onSaveInstanceState(outState);  
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(APP_TAG, "onRestoreInstanceState MoreGamesActivity");
		
		// load ad data
		myAdManager.onRestoreInstanceState(savedInstanceState);
		// As in MainActivity, the ad state is restored before the framework restores the views.
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean eventProcessed = false;
		// Only when the activity was not opened for quitting does Back load the app-wall ad and
		// finish; in quit mode the ad has already loaded in onCreate and Back gets the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && !isQuitApp) {
			eventProcessed = false;
			// load ad
			myAdManager.loadAd(MyAdManager.ADTYPE_APPWALL);
			finish();
		} else {
			eventProcessed = super.onKeyDown(keyCode, event);
		}		
		return eventProcessed;
	}
}
