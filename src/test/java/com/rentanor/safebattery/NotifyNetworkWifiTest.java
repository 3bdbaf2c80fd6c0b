/*
 * Tests the NotifyNetworkWifi activity, which shows a progress dialog until scan results arrive
 * and then a dialog listing networks strongest first. Tapping an open network adds a configuration
 * at once, while a secured one first opens a password dialog. The tests follow the outcome through
 * toasts, the activity finishing, the Wi-Fi switch and the SearchWifiBroadcast alarm that setUp
 * schedules through AlarmClass. WifiAdapter.security is checked on its own.
 */
package com.rentanor.safebattery;

import static com.rentanor.safebattery.Support.alarmFor;
import static com.rentanor.safebattery.Support.app;
import static com.rentanor.safebattery.Support.runFor;
import static com.rentanor.safebattery.Support.send;
import static com.rentanor.safebattery.Support.wifiState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotifyNetworkWifiTest {

    /**
     * The shared WifiManager whose shadow holds the scan results and collects the configurations
     * the activity adds.
     */
    WifiManager wifi;
    /**
     * Set in scannedList; tests drive its lifecycle by hand to reach what onDestroy leaves behind.
     */
    ActivityController<NotifyNetworkWifi> picker;

    @Before
    public void setUp() {
        Support.resetFlags();
        // Wi-Fi on but still scanning and not connected, so the activity has to wait for results
        // rather than close as already connected.
        wifiState(SupplicantState.SCANNING, false);
        wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Results are given out of signal order (-80, -60 and -40 dBm after sorting) so the sort
        // is visible; Weak is WEP, Strong WPA2 and Mid open.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Weak", "00:00:00:00:00:01", "[WEP][ESS]", -80, 2412),
                ShadowScanResult.newInstance("Strong", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("Mid", "00:00:00:00:00:03", "[ESS]", -60, 2412))));
        // Schedules the SearchWifiBroadcast alarm so the tests can see whether closing the picker
        // keeps or cancels it.
        new AlarmClass(app()).EnableAlarmWifi();
    }

    private ListView scannedList() {
        // setup() runs create, start and resume; the progress dialog must then be the newest
        // dialog.
        picker = Robolectric.buildActivity(NotifyNetworkWifi.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The scan-results broadcast must dismiss the progress dialog, after which the network
        // list is the newest dialog.
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertFalse(progress.isShowing());
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    private static void tapRow(ListView list, int row) {
        // performItemClick needs a row view, so one is built from the adapter; the idle runs
        // anything the click listener posted.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean toasted(String text) {
        // Toast texts end with the SSID from the current connection info, so the expected prefix
        // is joined to it.
        return ShadowToast.showedToast(text + wifi.getConnectionInfo().getSSID());
    }

    private WifiConfiguration added() {
        // The activity should add exactly one configuration, so the first is the one under test.
        return wifi.getConfiguredNetworks().get(0);
    }

    @Test
    public void listsNetworksStrongestFirstAndCancelSwitchesWifiOff() {
        ListView list = scannedList();
        assertTrue(GlobalConstants.ScanningWifis);
        assertEquals(3, list.getAdapter().getCount());
        // Expected order follows signal strength: -40, then -60, then -80 dBm.
        String[] names = {"Strong", "Mid", "Weak"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }

        ShadowDialog.getLatestDialog().findViewById(R.id.btCancelConnectToWifi).performClick();
        assertTrue(picker.get().isFinishing());
        // Under Robolectric finishing does not destroy the activity, so the rest of the lifecycle
        // is run by hand before checking what it left.
        picker.pause().stop().destroy();
        assertFalse(wifi.isWifiEnabled());
        // Cancelling keeps the periodic search alarm, unlike the already-connected case below.
        assertNotNull(alarmFor(SearchWifiBroadcast.class));
        assertFalse(GlobalConstants.ScanningWifis);
    }

    @Test
    public void openNetworkConnectsWithoutPassword() throws Exception {
        // Row 1 is Mid, the open network, so no password dialog appears; configured SSIDs are
        // stored in quotes.
        tapRow(scannedList(), 1);
        assertEquals("\"Mid\"", added().SSID);
        assertTrue(added().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        wifiState(SupplicantState.COMPLETED, true);
        // Waits 2.8 s in real time for the app to notice the COMPLETED state and toast.
        runFor(2800);
        assertTrue(toasted("Connected to "));
        assertTrue(picker.get().isFinishing());
    }

    @Test
    public void securedNetworkAsksPasswordAndFailureShowsTheListAgain() throws Exception {
        ListView list = scannedList();
        Dialog networks = ShadowDialog.getLatestDialog();
        // Row 2 is Weak (WEP); cancelling its password dialog must leave the list still showing.
        tapRow(list, 2);
        Dialog password = ShadowDialog.getLatestDialog();
        assertEquals("Weak", ((TextView) password.findViewById(R.id.textViewSSID)).getText().toString());
        password.findViewById(R.id.btCancelConnectToWifi).performClick();
        assertFalse(password.isShowing());
        assertTrue(networks.isShowing());

        tapRow(list, 0);
        password = ShadowDialog.getLatestDialog();
        EditText field = (EditText) password.findViewById(R.id.etPasswordWifi);
        CheckBox show = (CheckBox) password.findViewById(R.id.cbShowPassword);
        // Checking shows the password with no transformation; unchecking masks it again.
        show.setChecked(true);
        assertNull(field.getTransformationMethod());
        show.setChecked(false);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The field is left empty, so the stored pre-shared key is an empty quoted string.
        password.findViewById(R.id.btConnectToWifi).performClick();
        assertEquals("\"Strong\"", added().SSID);
        assertEquals("\"\"", added().preSharedKey);
        // Supplicant DISCONNECTED means the attempt must fail once the wait is over.
        wifiState(SupplicantState.DISCONNECTED, false);
        runFor(4500);
        assertTrue(toasted("Could not connect to "));
        assertFalse(password.isShowing());
        // After a failure the list is shown again and the activity stays open for another choice.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.get().isFinishing());
    }

    @Test
    public void closesByItselfWhenAlreadyConnectedAndCancelsTheAlarm() throws Exception {
        // Already connected before the results arrive, so the picker should close on its own.
        wifiState(SupplicantState.COMPLETED, true);
        scannedList();
        runFor(4500);
        assertTrue(toasted("Already connected to "));
        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();
        assertTrue(wifi.isWifiEnabled());
        // Unlike cancelling, this path keeps Wi-Fi on and removes the search alarm.
        assertNull(alarmFor(SearchWifiBroadcast.class));
    }

    @Test
    public void securityNamesTheKeyOrSaysOpen() {
        // The adapter's list is empty since only security() is used; it is given lowercase
        // capability strings.
        WifiAdapter adapter = new WifiAdapter(app(), android.R.layout.select_dialog_item, new ArrayList<ScanResult>());
        assertEquals("WEP", adapter.security("[wep][ess]"));
        // A string listing both WPA and WPA2 PSK still yields the single label WPA/PSK.
        assertEquals("WPA/PSK", adapter.security("[wpa-psk-tkip][wpa2-psk-ccmp][ess]"));
        assertEquals("EAP", adapter.security("[wpa2-eap-ccmp][ess]"));
        assertEquals("WPA3/SAE", adapter.security("[rsn-sae-ccmp][ess]"));
        assertEquals("Open", adapter.security("[ess]"));
    }
}
