/*
 * Fetches a JSON document from a given URL on a background task and, when its "AdPriority" array
 * has at least one entry, stores that first entry's four priorities as one semicolon-joined string
 * in the "ad_prefs" preferences, together with a timestamp. doRequest clears the shared error flag
 * and starts the task. doInBackground downloads the text through transfer, and onPostExecute
 * parses it on the UI thread only if no error was flagged. Any URL, network or parse failure is
 * logged and leaves the stored values unchanged.
 */
package de.lanrotro.infraredheater.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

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
 * this class manage new ad-priority based on json-file
 */
public class MyAdManagerPriorityRefresh {
    // PRIVATE CONSTANTS
    private static final String APP_TAG = "de.lanrotro.myadmanager";

    // PRIVATE VARS
    private final Integer timeNow = (int)(System.currentTimeMillis()/1000);
    /**
     * Shared between the task's background step and its UI-thread step. It is set on any download
     * or parse failure so that onPostExecute skips parsing, and doRequest clears it before each
     * new request.
     */
    private boolean hasError = false;

    // OBJECTS
    private Activity activity;

    /**
     * constructor
     * @param newActivity
     */
    public MyAdManagerPriorityRefresh(Activity newActivity) {
        Log.d(APP_TAG, "PriorityRefresh: init");
        // The activity is used only later, to open the preferences file after the download
        // finishes.
        this.activity = newActivity;
    }

    /**
     * start a request
     *
     * @param url
     */
    public void doRequest(String url) {
        Log.d(APP_TAG, "PriorityRefresh: doRequest");

        hasError = false;
        CheckAdPriorityByJSON jsonAdPriorityTask = new CheckAdPriorityByJSON();
        // Returns at once; download and parsing run asynchronously, so no result is available to
        // the caller here.
        jsonAdPriorityTask.execute(url);
    }

    /**
     * request json data for the ad-priority
     */
    public class CheckAdPriorityByJSON extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String response = null;
            try {
                // Only the first argument is used. Any exception, including an HTTP error raised
                // by the connection, leaves response null and sets the error flag.
                response = transfer(new URL(url[0]));
            } catch (MalformedURLException e) {
                Log.e(APP_TAG, "PriorityRefresh: JSON -> url-problem");
                hasError = true;
            } catch (Exception e) {
                Log.e(APP_TAG, "PriorityRefresh: JSON -> transfer-problem");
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
                // readLine drops line terminators, so each line is re-terminated with CRLF. An
                // empty body gives an empty string, which the JSON parser later rejects.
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
                // Closes the connection and its stream on every path, a read error included.
                urlConnection.disconnect();
            }
        }

        /**
         * parse json-data and see if local saved data has to be updated
         *
         * @param jsonResult
         */
        @Override
        protected void onPostExecute(String jsonResult) {
            if (!hasError) {
                Log.d(APP_TAG, "PriorityRefresh: got JSON-results");
                try {
                    JSONObject jsonJObject = new JSONObject(jsonResult);
                    JSONArray jsonAdPriority = jsonJObject.getJSONArray("AdPriority");

                    // Only the first entry of the array is read; an empty array stores nothing.
                    if ( jsonAdPriority.length() >= 1) {
                        // getString throws JSONException for a missing key, so all four keys must
                        // be present or nothing is saved.
                        String priorityBanner = jsonAdPriority.getJSONObject(0).getString("banner");
                        String priorityInterstitial = jsonAdPriority.getJSONObject(0).getString("interstitial");
                        String priorityAppwall = jsonAdPriority.getJSONObject(0).getString("appwall");
                        String priorityVideo = jsonAdPriority.getJSONObject(0).getString("video");
                        // For example, banner "1", interstitial " 2", appwall "3 " and video "0"
                        // become "1;2;3;0". Every space is removed, including spaces inside a
                        // value.
                        String priorityString = (priorityBanner + ";" +
                                priorityInterstitial + ";" +
                                priorityAppwall + ";" +
                                priorityVideo).replace(" ", "");

                        SharedPreferences prefs = activity.getSharedPreferences("ad_prefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = prefs.edit();

                        // Stores the time captured when this object was built, in seconds since
                        // the epoch, not the time the response arrived.
                        prefEditor.putInt("adPriorityUpdate", timeNow);
                        prefEditor.putString("adPriority", priorityString);
                        // apply updates the in-memory preferences at once and writes them to
                        // storage in the background.
                        prefEditor.apply();

                        Log.d(APP_TAG, "PriorityRefresh: save (" + priorityString + ")");
                    }

                }
                catch (JSONException e) {
                    // Also reached when the body is not a JSON object or lacks the "AdPriority"
                    // array; the previously stored priority stays.
                    Log.e(APP_TAG, "PriorityRefresh: Error parsing JSON-data " + e.toString());
                    hasError = true;
                }

            }
        }
    }

}
