/*
 * Schedules and cancels two repeating wake-up alarms and records their state in GlobalConstants.
 * One alarm broadcasts to SearchWifiBroadcast and the other to SearchBluetoothBroadcast. Each
 * enable call reads SharedPreferences afresh, so a new interval or switch takes effect the next
 * time a caller re-enables. AppService enables both on start and disables both on destroy.
 */
package com.rentanor.safebattery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Arms and cancels the repeating alarms that fire the Wi-Fi and Bluetooth searches. An alarm is
 * armed only while its search switch and the service are on.
 */
public class AlarmClass {

    Context context;
    AlarmManager alarmManager;
    SharedPreferences sp;

    public AlarmClass(Context context) {

        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void EnableAlarmWifi() {

        // Missing keys count as on, so a fresh install arms the alarm. The ServiceRunning check
        // stops any caller from re-arming after AppService has stored false.
        if (sp.getBoolean("SearchWifi", true) && sp.getBoolean("ServiceRunning", true)) {
            arm(sp.getLong("WifiSearchTime", 60000), SearchWifiBroadcast.class);
            GlobalConstants.AlarmWifiOn = true;
        }
    }

    public void DisableAlarmWifi() {

        alarmManager.cancel(searchIntent(SearchWifiBroadcast.class));
        GlobalConstants.AlarmWifiOn = false;
    }

    public void EnableAlarmBluetooth() {

        if (sp.getBoolean("SearchBluetooth", true) && sp.getBoolean("ServiceRunning", true)) {
            arm(sp.getLong("BluetoothTimeSearch", 120000), SearchBluetoothBroadcast.class);
            GlobalConstants.AlarmBluetoothOn = true;
        }
    }

    public void DisableAlarmBluetooth() {

        alarmManager.cancel(searchIntent(SearchBluetoothBroadcast.class));
        GlobalConstants.AlarmBluetoothOn = false;
    }

    private void arm(long interval, Class<?> receiver) {

        // The first broadcast comes one interval from now and then repeats every interval; the
        // 60000 default fires first a minute later.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                interval, searchIntent(receiver));
    }

    private PendingIntent searchIntent(Class<?> receiver) {

        // Both alarms share request code 0 but differ by target class, so they stay separate.
        // Rebuilding an equal PendingIntent here is what lets cancel find the armed one.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
