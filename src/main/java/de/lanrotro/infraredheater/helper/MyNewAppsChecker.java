/*
 * Downloads a JSON list of apps on a background task and then, on the UI thread, shows a yes/no
 * dialog for the first listed app that meets three tests: its "time" is newer than the last one
 * offered, it is not later than this object's creation time, and its package neither starts nor
 * ends with this class's log tag. The offered entry's time is stored under "appLastNewMsg" in
 * "app_prefs" before the dialog appears, so each entry is offered at most once. The yes button
 * opens the entry's URL, or a market link built from its package. Download and parse errors set a
 * shared flag that suppresses the dialog.
 */
package de.lanrotro.infraredheater.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import de.lanrotro.infraredheater.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class manage new apps in playstore and show alert if a new app is available
 * it use setting by $url and show dialog if new app is available
 */
public class MyNewAppsChecker {
    // PRIVATE CONSTANTS
    private static final String APP_TAG = "de.lanrotro.checknewapps";

    // PRIVATE VARS
    private Integer timeNow = (int)(System.currentTimeMillis()/1000);
    /**
     * Set by the background step on a download failure and checked in onPostExecute; doRequest
     * clears it before each request.
     */
    private boolean hasError = false;
    /**
     * Hold the entry being checked. The yes-button listener reads newAppUrl and newAppPackage only
     * when clicked, and they still belong to the shown entry because the loop stops right after
     * showing it.
     */
    private String newAppName, newAppUrl, newAppPackage;
    private Integer newAppTime;

    // OBJECTS
    private Activity activity;

    /**
     * constructur
     * @param newActivity
     */
    public MyNewAppsChecker(Activity newActivity) {
        Log.d(APP_TAG, "init");
        this.activity = newActivity;
    }

    /**
     * start a request
     *
     * @param url
     */
    public void doRequest(String url) {
        Log.d(APP_TAG, "doRequest");

        hasError = false;

        CheckNewAppsByJSON jsonNewAppsTask = new CheckNewAppsByJSON();
        // Returns at once; the dialog, if any, appears later from onPostExecute.
        jsonNewAppsTask.execute(url);
    }

    /**
     * request json data for information about new apps
     */
    public class CheckNewAppsByJSON extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String response = null;
            try {
                // Only the first argument is used. Any exception leaves response null and sets the
                // error flag.
                response = transfer(new URL(url[0]));
            } catch (MalformedURLException e) {
                Log.e(APP_TAG, "JSON: url-problem");
                hasError = true;
            } catch (Exception e) {
                Log.e(APP_TAG, "JSON: transfer-problem");
                hasError = true;
            }
            return response;
        }

        /**
         * open connection, stream data
         *
         * @param url
         * @return
         * @throws IOException
         */
        public String transfer(URL url) throws IOException {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bin = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                // Lines are rejoined with CRLF because readLine strips terminators. An empty body
                // yields an empty string, which fails JSON parsing.
                String line = bin.readLine();
                StringBuffer sb = new StringBuffer();
                while (line != null) {
                    sb.append(line);
                    sb.append("\r\n");
                    line = bin.readLine();
                }
                inputStream.close();
                return sb.toString();
            } finally {
                urlConnection.disconnect();
            }
        }

        /**
         * parse json-data and see if local saved data has to be updatet
         *
         * @param jsonResult
         */
        @Override
        protected void onPostExecute(String jsonResult) {
            // A finished or destroyed activity can show no dialog; the app is offered next time.
            if (!hasError && !activity.isFinishing() && !activity.isDestroyed()) {
                Log.d(APP_TAG, "got (json)Result");
                try {
                    JSONObject jsonJObject = new JSONObject(jsonResult);
                    JSONArray jsonApps = jsonJObject.getJSONArray("apps");
                    // Cleared once a dialog is shown, so at most one app is offered per response.
                    // Entries are tested in array order, not sorted by time.
                    Boolean looping = true;

                    for(int i=0; i<jsonApps.length(); i++) {
                        if (!looping) {
                            break;
                        }

                        SharedPreferences prefs = activity.getSharedPreferences("app_prefs", Activity.MODE_PRIVATE);
                        // The default of 0 lets any entry dated in the past qualify when nothing
                        // has been offered yet.
                        int prefsLastNewMsg = prefs.getInt("appLastNewMsg", 0);

                        JSONObject jsonApp = jsonApps.getJSONObject(i);

                        // getInt and getString throw JSONException for a missing or unconvertible
                        // value, which abandons the remaining entries through the catch below.
                        newAppTime = jsonApp.getInt("time");
                        newAppPackage = jsonApp.getString("package");

                        // check if entry is newer than the last shown one, not in the future AND not "de.lanrotro.checknewapps"
                        if (newAppTime > prefsLastNewMsg && newAppTime <= timeNow && !newAppPackage.toLowerCase().startsWith(APP_TAG.toLowerCase()) && !newAppPackage.toLowerCase().endsWith(APP_TAG.toLowerCase())) {
                            // save last viewed time in preferences
                            SharedPreferences.Editor prefEditor = prefs.edit();
                            // Saved before the dialog appears, so the app is not offered again,
                            // whichever button is pressed and even if the dialog is simply
                            // dismissed.
                            prefEditor.putInt("appLastNewMsg", newAppTime);
                            prefEditor.apply();

                            newAppName = jsonApp.getString("name");
                            newAppUrl = jsonApp.getString("url");

                            Log.d(APP_TAG, "package: " + newAppPackage);

                            // show dialog to install app
                            AlertDialog.Builder dlgNewApp = new AlertDialog.Builder(activity);
                            dlgNewApp.setIcon(android.R.drawable.ic_dialog_alert);
                            dlgNewApp.setTitle(newAppName);
                            // The "[NAME]" placeholder in the string resource is replaced by the
                            // app's name.
                            dlgNewApp.setMessage(activity.getResources().getString(R.string.dialog_newappdownload_question).replace("[NAME]", newAppName));
                            dlgNewApp.setPositiveButton(activity.getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((newAppUrl.length() >= 5) ? newAppUrl : "market://details?id="+ newAppPackage));
                                    try {
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // When no installed app can open the link, the error is
                                        // only logged and the dialog still closes.
                                        Log.e(APP_TAG, "no app for " + intent.getData());
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dlgNewApp.setNegativeButton(activity.getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = dlgNewApp.create();
                            dialog.show();

                            looping = false;
                        }
                    }

                } catch (JSONException e) {
                    // Reached when the body is not a JSON object, has no "apps" array, or an entry
                    // lacks a field; no dialog is shown for this response.
                    Log.e(APP_TAG, "Error parsing JSON-data " + e.toString());
                    hasError = true;
                }

            }
        }
    }

}
