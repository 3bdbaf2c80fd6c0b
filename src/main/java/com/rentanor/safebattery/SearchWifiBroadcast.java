/*
 * Handles each Wi-Fi search alarm, acting only when Wi-Fi is off, so fires while Wi-Fi is already
 * on change nothing. When it switches Wi-Fi on, it marks the search in haveNetwork and can post a
 * notice. Tapping that notice opens NotifyNetworkWifi.
 */
package com.rentanor.safebattery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

/**
 * Fired by the Wi-Fi search alarm: a Wi-Fi that is off is switched on to look for a known
 * network. haveNetwork tells TimeOutBroadcast to switch it off again if none is found.
 */
public class SearchWifiBroadcast extends BroadcastReceiver {

    /**
     * Fixed id, so a new notice replaces the previous one, and the main screen cancels it by the
     * same id.
     */
    private static final int NOTIFY_ME_ID = 1337;

    @Override
    public void onReceive(Context context, Intent intent) {

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        if (!wifi.isWifiEnabled()) {

            // commit writes synchronously, so the flag is stored before Wi-Fi's state changes
            // start the timeout logic.
            sp.edit().putBoolean("haveNetwork", true).commit();
            wifi.setWifiEnabled(true);

            // Notices stay off unless the stored key is true.
            if (sp.getBoolean("ReciveNotification", false)) {
                addNotification(context);
            }
        }
    }

    // A tap opens the Wi-Fi picker
    private void addNotification(Context context) {

        Intent intent = new Intent(context, NotifyNetworkWifi.class);
        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP clears
        // activities above an existing picker.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.SearchNotificationTitle))
                .setContentText(context.getString(R.string.SearchNotificationText))
                .setSmallIcon(R.mipmap.ic_launcher_savebattery)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ME_ID, notification);
    }
}
