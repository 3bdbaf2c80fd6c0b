/*
 * Alternates Bluetooth with each alarm: a fire with the adapter off switches it on. The next fire
 * switches it off again unless a headset or audio device connected meanwhile, or TimeOutBluetooth
 * is false; a missing key counts as true.
 */
package com.rentanor.safebattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Fired by the Bluetooth search alarm: Bluetooth off is switched on to look for a device;
 * Bluetooth on with no device connected is switched off when the Bluetooth timeout is on.
 */
public class SearchBluetoothBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        BluetoothClass bluetoothClass = new BluetoothClass();

        if (!bluetoothClass.isBluetoothOn()) {

            bluetoothClass.setBluetooth(true);

        } else if (!bluetoothClass.isDeviceConnected()
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TimeOutBluetooth", true)) {

            bluetoothClass.setBluetooth(false);
        }
    }
}
