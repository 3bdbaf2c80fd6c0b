/*
 * Plain static booleans with no locking or persistence: each starts false in a new process, and
 * tests reset them through Support.resetFlags. Anything that must outlive the process is kept in
 * SharedPreferences instead.
 */
package com.rentanor.safebattery;

/**
 * Flags shared by the activities, the service and the receivers while the process lives.
 */
public class GlobalConstants {

    // true while the Wi-Fi / Bluetooth search alarm is armed
    public static boolean AlarmWifiOn = false;
    public static boolean AlarmBluetoothOn = false;

    // true while the user picks a Wi-Fi network; no timeout switches Wi-Fi off meanwhile
    public static boolean ScanningWifis = false;

    // true while TimeOutBroadcast's timeout thread runs
    public static boolean timingOut = false;

    // true while the phone is plugged in, kept by AppService
    public static boolean IsCharging = false;
}
