package com.rentanor.safebattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** What the tests share: the app, its settings, its alarms, and waiting for its threads. */
class Support {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void resetFlags() {
        GlobalConstants.AlarmWifiOn = false;
        GlobalConstants.AlarmBluetoothOn = false;
        GlobalConstants.ScanningWifis = false;
        GlobalConstants.timingOut = false;
        GlobalConstants.IsCharging = false;
    }

    /** The repeating alarm that fires the given receiver, or null. */
    static ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Lets the app's threads run for the given time, running what they post to the main thread. */
    static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
