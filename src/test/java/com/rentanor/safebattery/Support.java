/*
 * Static helpers that reach the Robolectric application and its shadows. The setters write Wi-Fi,
 * connectivity and data states into the shadows of WifiManager, ConnectivityManager and
 * TelephonyManager, and the readers return what the app left there. send and runFor both drain the
 * main looper, send once and runFor repeatedly in real time, because the app's background work
 * posts its results there.
 */
package com.rentanor.safebattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** What the tests share: the app, its settings, alarms and network states, and waiting for its threads. */
class Support {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The default shared preferences, where the tests write the app's settings such as
        // TurnOnMobileData.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void resetFlags() {
        // Every static flag is set false, the state each test assumes at its start.
        GlobalConstants.AlarmWifiOn = false;
        GlobalConstants.AlarmBluetoothOn = false;
        GlobalConstants.ScanningWifis = false;
        GlobalConstants.timingOut = false;
        GlobalConstants.IsCharging = false;
    }

    /** The repeating alarm that fires the given receiver, or null. */
    static ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Matches on the receiver class named in each PendingIntent's saved intent; the first
        // match wins.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Lets the app's threads run for the given time, running what they post to the main thread. */
    static void runFor(long millis) throws InterruptedException {
        // Wall-clock time, since background threads run for real: 1500 ms gives about thirty
        // rounds of a 50 ms sleep followed by an idle.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Idling runs everything posted to the main looper so far, such as a finished
            // AsyncTask's onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void send(Intent intent) {
        app().sendBroadcast(intent);
        // Robolectric delivers broadcasts through the main looper, so idling makes the receivers
        // run before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wi-Fi on with the given supplicant state, its network connected or not. */
    static void wifiState(SupplicantState supplicant, boolean connected) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is always switched on, even when the state passed is disconnected.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(supplicant);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected flag goes to ConnectivityManager for TYPE_WIFI, so both managers
        // report one state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo(connected));
    }

    static NetworkInfo wifiInfo(boolean connected) {
        // Detailed and coarse states both follow connected; the type is TYPE_WIFI, subtype 0,
        // available true.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    static Intent networkChange(boolean connected) {
        // NETWORK_STATE_CHANGED_ACTION carrying the same Wi-Fi network info.
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo(connected));
    }

    static boolean dataOn() {
        // Reads the flag that MobileDataTest's setData writes through the shadow.
        return ((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
    }
}
