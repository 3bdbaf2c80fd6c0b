/*
 * Robolectric tests of the background path: AppService and AlarmClass arming alarms, the search
 * receivers fired through the shadow AlarmManager, and the Wi-Fi timeout run against a simulated
 * clock. Support supplies the app, preferences, broadcast and clock helpers. Each test sends real
 * broadcasts, so registered receivers react as they would on a device.
 */
package com.rentanor.safebattery;

import static com.rentanor.safebattery.Support.alarmFor;
import static com.rentanor.safebattery.Support.app;
import static com.rentanor.safebattery.Support.dataOn;
import static com.rentanor.safebattery.Support.networkChange;
import static com.rentanor.safebattery.Support.prefs;
import static com.rentanor.safebattery.Support.runFor;
import static com.rentanor.safebattery.Support.send;
import static com.rentanor.safebattery.Support.wifiState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    WifiManager wifi;

    @Before
    public void setUp() {
        // Static GlobalConstants flags outlive a test, so they are reset before each one.
        Support.resetFlags();
        wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static void fire(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Fires the scheduled alarm's intent; idling the main looper then runs the receiver before
        // the caller asserts.
        shadowOf(alarms).fireAlarm(alarmFor(receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void plugged(int plugged) {
        // 0 means unplugged; any other EXTRA_PLUGGED value should read as charging.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void serviceArmsAlarmsTracksChargingAndStopsCleanly() {
        // With the Bluetooth search off and a five-minute Wi-Fi interval, starting must arm only
        // the Wi-Fi alarm, at 300000 ms.
        prefs().edit().putBoolean("SearchBluetooth", false).putLong("WifiSearchTime", 300000).commit();
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create().startCommand(0, 1);

        assertTrue(prefs().getBoolean("ServiceRunning", false));
        assertEquals(300000, alarmFor(SearchWifiBroadcast.class).interval);
        assertNull(alarmFor(SearchBluetoothBroadcast.class));
        plugged(BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(GlobalConstants.IsCharging);
        plugged(0);
        assertFalse(GlobalConstants.IsCharging);

        service.destroy();
        assertFalse(prefs().getBoolean("ServiceRunning", true));
        assertNull(alarmFor(SearchWifiBroadcast.class));
        assertFalse(GlobalConstants.AlarmWifiOn);
        // The receiver is unregistered after destroy, so plugging in must leave IsCharging false.
        plugged(BatteryManager.BATTERY_PLUGGED_USB);
        assertFalse(GlobalConstants.IsCharging);
        // ServiceRunning is now false, so enabling directly must not arm anything.
        new AlarmClass(app()).EnableAlarmWifi();
        assertNull(alarmFor(SearchWifiBroadcast.class));
    }

    @Test
    public void wifiSearchSwitchesWifiOnAndItsNotificationOpensThePicker() throws Exception {
        prefs().edit().putBoolean("ReciveNotification", true).commit();
        wifi.setWifiEnabled(false);
        new AlarmClass(app()).EnableAlarmWifi();

        // Wi-Fi was off, so the search switches it on, marks haveNetwork and, with notices on,
        // posts id 1337.
        fire(SearchWifiBroadcast.class);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(prefs().getBoolean("haveNetwork", false));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1337);
        // Sending the notice's intent must start the picker activity.
        notification.contentIntent.send();
        assertEquals(NotifyNetworkWifi.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiWithoutNetworkIsSwitchedOffAfterThreeChecks() throws Exception {
        // haveNetwork marks Wi-Fi as switched on by a search. The supplicant scans without a
        // connection, and mobile data starts off.
        prefs().edit().putBoolean("haveNetwork", true).commit();
        wifiState(SupplicantState.SCANNING, false);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(false);

        // A lost-connection broadcast starts the timeout thread; the clock then advances in two
        // steps to bound when Wi-Fi goes off.
        send(networkChange(false));
        assertTrue(GlobalConstants.timingOut);
        runFor(6000);
        assertTrue(wifi.isWifiEnabled());
        // By 8.5 s in total, Wi-Fi must be off, the search alarm armed, mobile data back on and
        // the thread finished.
        runFor(2500);
        assertFalse(wifi.isWifiEnabled());
        assertNotNull(alarmFor(SearchWifiBroadcast.class));
        assertTrue(dataOn());
        assertFalse(GlobalConstants.timingOut);
    }

    @Test
    public void wifiThatConnectsInTimeStaysOn() throws Exception {
        prefs().edit().putBoolean("haveNetwork", true).commit();
        wifiState(SupplicantState.INACTIVE, false);
        send(networkChange(false));
        assertTrue(GlobalConstants.timingOut);
        // Connecting during the timeout must keep Wi-Fi on and still end the thread.
        wifiState(SupplicantState.COMPLETED, true);
        runFor(8500);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(GlobalConstants.timingOut);
    }

    @Test
    public void noTimeoutWhileChargingScanningSwitchedOffOrWithoutSearch() {
        // Each step below sets one blocking condition and clears it afterwards, so only that guard
        // can explain why no timeout starts.
        wifiState(SupplicantState.SCANNING, false);
        send(networkChange(false));
        assertFalse("no search switched Wi-Fi on", GlobalConstants.timingOut);

        // From here on haveNetwork stays true; charging blocks only when the TBCharging option is
        // also on.
        prefs().edit().putBoolean("haveNetwork", true).putBoolean("TBCharging", true).commit();
        GlobalConstants.IsCharging = true;
        send(networkChange(false));
        assertFalse(GlobalConstants.timingOut);
        GlobalConstants.IsCharging = false;

        // No timeout may start while the user picks a network.
        GlobalConstants.ScanningWifis = true;
        send(networkChange(false));
        assertFalse(GlobalConstants.timingOut);
        GlobalConstants.ScanningWifis = false;

        prefs().edit().putBoolean("TimeOutWifi", false).commit();
        send(networkChange(false));
        assertFalse(GlobalConstants.timingOut);

        prefs().edit().putBoolean("TimeOutWifi", true).commit();
        wifiState(SupplicantState.COMPLETED, false);
        send(networkChange(false));
        assertFalse("a connected supplicant goes to the ping check", GlobalConstants.timingOut);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothSearchSwitchesOnAndTimesOutWithoutADevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off with the alarm armed on defaults. The first fire switches it on,
        // and the second, with nothing connected, switches it off.
        adapter.disable();
        new AlarmClass(app()).EnableAlarmBluetooth();

        fire(SearchBluetoothBroadcast.class);
        assertTrue(adapter.isEnabled());
        fire(SearchBluetoothBroadcast.class);
        assertFalse(adapter.isEnabled());

        adapter.enable();
        // A connected audio device keeps Bluetooth on through a fire.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        fire(SearchBluetoothBroadcast.class);
        assertTrue(adapter.isEnabled());

        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        // With TimeOutBluetooth false, an unconnected adapter also stays on.
        prefs().edit().putBoolean("TimeOutBluetooth", false).commit();
        fire(SearchBluetoothBroadcast.class);
        assertTrue(adapter.isEnabled());
    }
}
