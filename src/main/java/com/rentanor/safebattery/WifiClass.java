/*
 * Answers wifi queries for a given Context: whether the wifi network is connected and the SSID of
 * the current connection. Each call asks the system service afresh, so results reflect the state
 * at call time.
 */
package com.rentanor.safebattery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiClass {

	private WifiManager wifi;
	public String SSID;
	Context context;
	SupplicantState supState;
	
	public WifiClass(Context context) {
		
		this.context = context;
		wifi=(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		
		
	}
	
	
	/**
	 * Same test as in TimeOutBroadcast: true only when wifi NetworkInfo is non-null and CONNECTED;
	 * exceptions give false.
	 */
	public boolean isNetworkOnline() {
	    boolean status=false;
	    try{
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getNetworkInfo(cm.TYPE_WIFI);
	        if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
	        {
	            status = true;
	        }
	    }catch(Exception e){
	        e.printStackTrace();  
	        status = false;
	    }
	    return status;
	
	}
	

	
	/**
	 * Reads the SSID of the current connection from a newly fetched WifiManager and returns it as
	 * the system reports it.
	 */
	public String getSSID() {
	
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo info = wifiManager.getConnectionInfo();
		String CurrentSSID = info.getSSID();
		
		return CurrentSSID;
		
	}
}
