package de.lanrotro.infraredheater;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that a device does for the app: networks with their type names, and the
 * click sound's media info for Robolectric's MediaPlayer.
 */
public class Host {
    public static void prepare(boolean online) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.swich_on),
                new ShadowMediaPlayer.MediaInfo(50, 0));
        setNetworks(online ? ConnectivityManager.TYPE_WIFI : -1);
    }

    /** Names the host's WIFI and MOBILE networks and connects the one of this type (-1: none). */
    public static void setNetworks(int connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, connected}) {
            if (type >= 0) {
                NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, type == connected);
                ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(type));
                shadowOf(cm).setNetworkInfo(type, info);
            }
        }
    }
}
