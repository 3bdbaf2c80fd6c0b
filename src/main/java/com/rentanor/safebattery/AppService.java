/*
 * A sticky, never-bound service that owns the search alarms and a battery receiver. onStartCommand
 * stores ServiceRunning true and then arms both alarms. onDestroy stores false, cancels the alarms
 * and unregisters the receiver.
 */
package com.rentanor.safebattery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Runs while the action bar switch is on: arms the search alarms and keeps
 * GlobalConstants.IsCharging current. ServiceRunning stores whether it is on.
 */
public class AppService extends Service {

    AlarmClass AlarmClass;

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A plugged value of 0 means running on battery; any source, AC or USB, counts as
            // charging.
            GlobalConstants.IsCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
    };

    @Override
    public void onCreate() {

        super.onCreate();
        AlarmClass = new AlarmClass(getApplicationContext());
        // Battery changes are sticky broadcasts, so IsCharging is set right after registering
        // rather than waiting for the next change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Written before arming, because the enable methods refuse to arm while ServiceRunning is
        // false.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ServiceRunning", true).commit();
        AlarmClass.EnableAlarmWifi();
        AlarmClass.EnableAlarmBluetooth();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ServiceRunning", false).commit();
        AlarmClass.DisableAlarmWifi();
        AlarmClass.DisableAlarmBluetooth();
        // After this, battery broadcasts no longer update IsCharging, so it keeps its last value.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
