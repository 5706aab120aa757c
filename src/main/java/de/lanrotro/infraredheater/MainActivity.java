/*
 * Fills the screen with a bitmap of three vertical gradient bands on a dark background, and each
 * tap toggles it between an on and an off palette with a click sound, a short vibration and full
 * screen brightness while on. onCreate counts app starts in shared preferences, asks for cookie
 * consent before the banner ad loads, and on the 10th, 20th or 30th start offers a rating link; on
 * other starts it may run a new-apps check. onResume sizes the bitmap from the display and creates
 * the vibrator and media player, and onStop releases them, so the two stay paired. Back opens a
 * quit dialog that can hand off to MoreGamesActivity.
 */
package de.lanrotro.infraredheater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import de.lanrotro.infraredheater.helper.MyAdManager;
import de.lanrotro.infraredheater.helper.MyHelper;
import de.lanrotro.infraredheater.helper.MyNewAppsChecker;

public class MainActivity extends Activity
{
	private final static String APP_TAG = "de.lanrotro.irheater";
	/**
	 * In seconds, like timeNow, so 86400 is one day between new-apps checks.
	 */
	private final static int newAppCheckDelay = 86400;
	
	/**
	 * Epoch seconds taken when the activity object is constructed; it is used as the first and
	 * last start time and as the base for the 15-second check in the click handler.
	 */
	private final Integer timeNow = (int)(System.currentTimeMillis()/1000);
	private Typeface layoutFontFace;
	private DisplayMetrics displayMetrics		= new DisplayMetrics();
	private int displayWidth, displayHeight;
	private float displayScale;
	
	private ImageView ivUvLight							= null;
	private Vibrator vibrator							= null;
	private MediaPlayer mp								= null;
	private float oldScreenBrightness					= 0f;
	private boolean isLightOn							= false;
	/**
	 * Kept so the anonymous listeners can reach the activity as a Context.
	 */
	private Context context								= this;
	/**
	 * Created during field initialisation; its ad-type flags are set in onCreate before
	 * myAdManager.onCreate() runs.
	 */
	private MyAdManager myAdManager			            = new MyAdManager(MainActivity.this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(APP_TAG, "onCreate MainActivity");
		requestWindowFeature(Window.FEATURE_NO_TITLE); // activity ohne titel
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // vollbild ohne statusleiste
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // wake lock - app nicht in den ruhezustand versetzen
		setContentView(R.layout.main_activity);
		
		MyHelper myHelper = new MyHelper(MainActivity.this);
		
		// set ad-type for this activity
		myAdManager.initAdTypes[MyAdManager.ADTYPE_BANNER] = true;
		myAdManager.initAdTypes[MyAdManager.ADTYPE_INTERSTITIAL] = true;
		
		myAdManager.onCreate();
	
		// get app-preferences
		SharedPreferences prefs							= getSharedPreferences("app_prefs", MODE_PRIVATE);
		// Missing keys fall back to 0 or false, so on a first run the counter goes from 0 to 1 and
		// appStartFirst is written.
		int prefsStartCounter 							= prefs.getInt("appStartCounter", 0);
		int prefsStartFirst 							= prefs.getInt("appStartFirst", 0);
		// Read from "appLastNewMsg", which this class never writes; with the default 0 the time
		// condition below always holds.
		int prefsLastNewAppCheck 						= prefs.getInt("appLastNewMsg", 0);
		boolean prefsAcceptCookies						= prefs.getBoolean("appAcceptCookies", false);
		
		// update preferences
		prefsStartCounter++;
		SharedPreferences.Editor prefEditor				= prefs.edit();
		prefEditor.putInt("appStartCounter", prefsStartCounter);
		// Written only while no first-start time is stored, so later starts keep the original
		// value.
		if(prefsStartFirst <= 0) prefEditor.putInt("appStartFirst", timeNow);
		prefEditor.putInt("appStartLast", timeNow);
		prefEditor.apply();
		
		// display cookies yes/no dialog
		if(!prefsAcceptCookies) {
			AlertDialog.Builder dlgCookies		= new AlertDialog.Builder(MainActivity.this);
			dlgCookies.setIcon(android.R.drawable.ic_dialog_alert);
			dlgCookies.setTitle(getResources().getString(R.string.app_name));
			dlgCookies.setMessage(getResources().getString(R.string.dialog_acceptcookies_question));	
			dlgCookies.setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// save "accept cookies" setting
					SharedPreferences.Editor prefEdit	= getSharedPreferences("app_prefs", MODE_PRIVATE).edit();
					prefEdit.putBoolean("appAcceptCookies", true);
					prefEdit.apply();
					
					// init ads
					myAdManager.loadAd(MyAdManager.ADTYPE_BANNER);
					
					dialog.dismiss();
				}
			});		
			AlertDialog dialog = dlgCookies.create();
			dialog.show();
		} else {
			// init ads
			myAdManager.loadAd(MyAdManager.ADTYPE_BANNER);
		}
		
		// show rate-dialog?
		if(prefsStartCounter == 10 || prefsStartCounter == 20 || prefsStartCounter == 30) {
			AlertDialog.Builder dlgRate		= new AlertDialog.Builder(MainActivity.this);
			dlgRate.setIcon(android.R.drawable.ic_dialog_alert);
			dlgRate.setTitle(getResources().getString(R.string.app_name));
			dlgRate.setMessage(getResources().getString(R.string.dialog_ratemarket_question));	
			dlgRate.setPositiveButton(getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent intent 					= new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_marketlink)));
					startActivity(intent);
					dialog.dismiss();
				}
			});		
			dlgRate.setNegativeButton(getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});			
			AlertDialog dialog = dlgRate.create();
			dialog.show();
		} else
		// check for new apps?
		if(prefsStartCounter >= 2 && myHelper.isNetworkConnected() && (prefsLastNewAppCheck+newAppCheckDelay) <= timeNow) {
			MyNewAppsChecker myNewAppsChecker = new MyNewAppsChecker(MainActivity.this);
			myNewAppsChecker.doRequest(getResources().getString(R.string.app_newjson));
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(APP_TAG, "onResume MainActivity");
		
		// get displaydata
		displayMetrics					= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		displayWidth					= displayMetrics.widthPixels;
		displayHeight					= displayMetrics.heightPixels;
		// Ratio to a 1080-pixel-wide reference; a 720-pixel-wide display gives about 0.667.
		displayScale					= displayWidth/1080f;
		
		try {
			// If the asset cannot be loaded, the system default face is used instead of failing.
			layoutFontFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		} catch (Exception e) {
			Log.e(APP_TAG, "Typeface.createFromAsset: " + e);
			layoutFontFace = Typeface.DEFAULT;
		}
		
		// The vibrator is null on the first resume and after onStop cleared it; otherwise any
		// running vibration is cancelled.
		if(vibrator == null) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		} else {
			vibrator.cancel();
		}
		
		// load gui-elements
		ivUvLight = (ImageView)findViewById(R.id.ivUvLight);
		// Redrawn on every resume because onStop recycles the old bitmap and drops the view
		// reference, and the display size may have changed.
		ivUvLight.setImageBitmap(drawLight(isLightOn));
		// Created on resume when onStop has released it, or on the first one. create() can return
		// null, which the click handler checks.
		if(mp == null) {
			mp = MediaPlayer.create( getApplicationContext() , R.raw.swich_on );
		}
		
		// define onclick-listener
		ivUvLight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isLightOn = !isLightOn;				
				Log.d(APP_TAG, "swich light " + (isLightOn ? "on" : "off"));
								
				// A sound that is still playing is not restarted, so rapid taps do not stack
				// clicks.
				if (mp != null && !mp.isPlaying()) {
					mp.start();
				}	
				
				if(vibrator != null) {
					// Vibrates 25 ms when switching on and 15 ms when switching off.
					vibrator.vibrate(isLightOn ? 25 : 15);
				}
					
				if(ivUvLight != null) {
					ivUvLight.setImageBitmap(drawLight(isLightOn));		
				}
				
				WindowManager.LayoutParams lp 		= getWindow().getAttributes();
				// Full brightness while the light is on; otherwise brightness goes back to the
				// system setting.
				lp.screenBrightness 	= isLightOn ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				getWindow().setAttributes(lp);
				
				// load ad
				myAdManager.loadAd(MyAdManager.ADTYPE_INTERSTITIAL, 2250, (timeNow+15) <= (System.currentTimeMillis()/1000) ? 30 : 10);
			}
        });
		
		// resume ads
		myAdManager.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.i(APP_TAG, "onPause MainActivity");
		
		// pause ads
		myAdManager.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.i(APP_TAG, "onStop MainActivity");
		
		// stop ads
		myAdManager.onStop();
		
		// cleanup
		if(vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}	
		if (ivUvLight != null) {
			// The drawable is taken before the view is cleared so its bitmap can be recycled once
			// nothing displays it.
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable)ivUvLight.getDrawable();						
			ivUvLight.setImageBitmap(null);
			ivUvLight.setImageDrawable(null);
			ivUvLight = null;
			if(tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if(tmpBitmap != null && !tmpBitmap.isRecycled()) {
					tmpBitmap.recycle();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(APP_TAG, "onDestroy MainActivity");
		
		// stop ads
		myAdManager.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(APP_TAG, "onSaveInstanceState MainActivity");
		
		// store ads
		myAdManager.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(APP_TAG, "onRestoreInstanceState MainActivity");
		
		// load ad data
		myAdManager.onRestoreInstanceState(savedInstanceState);  
		// The ad manager restores its state before the framework restores the views.
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public Bitmap drawLight(boolean isOn) {
		// Needs displayWidth and displayHeight from onResume, since createBitmap rejects zero
		// sizes; at 1080x1920 in ARGB_8888 each call allocates 8,294,400 bytes.
		Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Each band is one sixth of the width, e.g. 180 px on a 1080-px display.
        int lightWidth = (int)(displayWidth/6f);
        int colorDark = Color.parseColor(isOn ? "#F6000C" : "#1F0903");
        int colorLight = Color.parseColor(isOn ? "#FBFD2E" : "#3A0F01");
        
        paint.setColor(colorDark);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
                
        for(int i = 1; i <= 3; i++) {
        	// Bands are centred at one, two and three quarters of the width; at 1080 px the
        	// centres are 270, 540 and 810, so the left edges are 180, 450 and 720.
        	int lightPos = (int)(bitmap.getWidth()/4f*i-lightWidth/2f);
        	// The gradient runs dark, light, dark across exactly the band's width, so each band is
        	// brightest in its middle and fades into the background at its edges.
        	Shader shader = new LinearGradient(lightPos, 0, lightPos+lightWidth, 0, 
        					new int[] {colorDark,colorLight,colorDark},
        					null, Shader.TileMode.MIRROR);        	
        	// From here on the shader, not the plain colour, fills the rectangles.
        	paint.setShader(shader);
        	canvas.drawRect(lightPos, 0, lightPos+lightWidth, bitmap.getHeight(), paint);
        }
		
		return bitmap;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean eventProcessed = false;
		// Back always opens the quit dialog and reports the key as not handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			eventProcessed = false;
			quitApp();
		} else {
			eventProcessed = super.onKeyDown(keyCode, event);
		}		
		return eventProcessed;
	}
	
	public void quitApp() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);   
	    builder.setTitle(getResources().getString(R.string.dialog_quitapp));
	    builder.setMessage(getResources().getString(R.string.dialog_quitapp_morequestion));
	    // Opens MoreGamesActivity flagged as quitting, then finishes this activity without a
	    // transition animation.
	    builder.setPositiveButton(getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		// more apps!
	    		Log.d(APP_TAG, "load more apps (user clicked yes)");
	    		Intent intent = new Intent(context, MoreGamesActivity.class);
	    		intent.putExtra("QuitApp", true);
	    		startActivity (intent);
	    		finish();
				overridePendingTransition( 0, 0 );
	    	}
	    });
	    // Closes only this activity.
	    builder.setNeutralButton(getResources().getString(R.string.dialog_button_nothanks), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    	 	Log.d(APP_TAG, "quit app");	    		
	    	 	finish();
	        }
	    });
	    builder.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
	    	// Leaves the app running; the dialog closes on its own.
	    	public void onClick(DialogInterface dialog, int which) {
	    		Log.d(APP_TAG, "cancel quit");
	        }
	    });
	    builder.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.defaultmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		switch (item.getItemId()) {
			// Started without the QuitApp extra, so Back there loads the app-wall ad and closes
			// it.
			case R.id.menu_moreapps:
				Intent wvIntent = new Intent(this, MoreGamesActivity.class);
				startActivity(wvIntent);			
			break;
			
			case R.id.menu_rateapp:
				Intent intent 						= new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_marketlink)));
				startActivity(intent);
			break;
			
			case R.id.menu_sharefriends:
				Intent shareIntent					= new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
				shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_sharelink));
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
			break;
		}
		
		// Reports every item as handled, including ids not listed in the switch.
		return true;
	}
}
