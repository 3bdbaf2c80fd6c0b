/*
 * Tests, under Robolectric, how the app's receivers switch mobile data. A Wi-Fi-disabled broadcast
 * should turn data on. TimeOutBroadcast's NetTask should turn data off when its command passes and
 * on when it fails, clearing notification 1338 either way. With both settings saved false, data
 * should stay as it is. setUp clears the shared GlobalConstants flags and starts every test with
 * data off in the shadow TelephonyManager, which Support.dataOn reads back.
 */
package com.rentanor.safebattery;

import static com.rentanor.safebattery.Support.app;
import static com.rentanor.safebattery.Support.dataOn;
import static com.rentanor.safebattery.Support.networkChange;
import static com.rentanor.safebattery.Support.prefs;
import static com.rentanor.safebattery.Support.runFor;
import static com.rentanor.safebattery.Support.send;
import static com.rentanor.safebattery.Support.wifiState;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings saved as a user of an Android older than 5.0 would have them. */
@RunWith(RobolectricTestRunner.class)
public class MobileDataTest {

    NotificationManager notifications;

    @Before
    public void setUp() {
        // The flags are static fields, so a value set by an earlier test in the same run could
        // otherwise remain.
        Support.resetFlags();
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every test starts with data off, so a later assertTrue(dataOn()) can only pass if the
        // app switched it on.
        setData(false);
    }

    private static void setData(boolean on) {
        // Writes the Robolectric shadow's data flag, the same one Support.dataOn reads back
        // through isDataEnabled.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(on);
    }

    @Test
    public void wifiOffTurnsMobileDataOn() {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The broadcast carries WIFI_STATE_DISABLED, and send idles the main looper so the
        // receiver has run before the assertion.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertTrue(dataOn());
    }

    @Test
    public void pingCheckSwitchesMobileDataOffWhenItPassesAndOnWhenItFails() throws Exception {
        // Wi-Fi connected with supplicant COMPLETED, the state the ping check is tested in.
        wifiState(SupplicantState.COMPLETED, true);
        TimeOutBroadcast receiver = new TimeOutBroadcast();
        // Notification 1338 is posted first so the test can see the check remove it, whichever way
        // the check ends.
        notifications.notify(1338, new Notification());
        // Driving the receiver directly with a connected network change starts its check; runFor
        // gives the background task 1.5 s and runs its result on the main looper.
        receiver.onReceive(app(), networkChange(true));
        runFor(1500);
        assertTrue("this machine has no /system/bin/ping, so the check fails", dataOn());
        assertNull(shadowOf(notifications).getNotification(1338));

        notifications.notify(1338, new Notification());
        // The command "true" exits with code 0, so this run passes and data should go off.
        receiver.new NetTask().execute("true");
        runFor(1500);
        assertFalse(dataOn());
        assertNull(shadowOf(notifications).getNotification(1338));
    }

    @Test
    public void eitherSettingOffLeavesMobileDataAsItIs() throws Exception {
        // Both preferences false: neither the Wi-Fi-off path nor the ping check should touch
        // mobile data.
        prefs().edit().putBoolean("TurnOnMobileData", false).putBoolean("TurnOffMobileData", false).commit();
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertFalse(dataOn());

        wifiState(SupplicantState.COMPLETED, true);
        TimeOutBroadcast receiver = new TimeOutBroadcast();
        receiver.onReceive(app(), networkChange(true));
        runFor(1500);
        assertFalse(dataOn());
        // Data is switched on by hand so that a passing check leaving it on shows
        // TurnOffMobileData being honoured.
        setData(true);
        receiver.new NetTask().execute("true");
        runFor(1500);
        assertTrue(dataOn());
    }

    @Test
    public void pingCountsOnlyExitCodeZero() {
        // NetTask is an inner class, so it needs a TimeOutBroadcast; doInBackground is then called
        // on the test thread, bypassing any executor.
        TimeOutBroadcast.NetTask ping = new TimeOutBroadcast().new NetTask();
        assertTrue(ping.doInBackground("true"));
        assertFalse(ping.doInBackground("false"));
        // A command that cannot be started must count as a failure, not throw.
        assertFalse(ping.doInBackground("/no/such/ping -c 1 127.0.0.1"));
    }
}
