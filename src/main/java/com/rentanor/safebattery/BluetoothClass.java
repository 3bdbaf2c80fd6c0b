/*
 * Thin wrapper over the default BluetoothAdapter, used by SearchBluetoothBroadcast to check power
 * and connections and to switch power.
 */
package com.rentanor.safebattery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

/**
 * Reads and switches the Bluetooth adapter: the Bluetooth twin of WifiClass.
 */
public class BluetoothClass {

	private BluetoothAdapter adapter;

	public BluetoothClass() {

		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public boolean isBluetoothOn() {

		return adapter.isEnabled();
	}

	/**
	 * True when a headset or an audio device is connected.
	 */
	public boolean isDeviceConnected() {

		int[] profiles = {BluetoothProfile.HEADSET, BluetoothProfile.A2DP};
		// Returns on the first of the two profiles found connected; any other profile counts as
		// not connected.
		for (int profile : profiles) {
			if (adapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED) {
				return true;
			}
		}
		return false;
	}

	public void setBluetooth(boolean on) {

		if (on) {
			adapter.enable();
		} else {
			adapter.disable();
		}
	}
}
