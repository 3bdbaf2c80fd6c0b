/*
 * Reacts to wifi broadcasts by reading the user's preferences, turning mobile data on when wifi is
 * off, and calling AlarmClass.EnableAlarmWifi for the disabled and enabled wifi states. On a
 * network-state change it either starts a delayed check that switches wifi off when no connection
 * appears, or pings in the background to decide whether mobile data should be switched on or off.
 * GlobalConstants.timingOut is shared between broadcasts so that only one timeout runs at a time.
 * It is set before TimeOut() is called and cleared either by the worker thread or by TimeOut's
 * else branch. Nothing runs when the ServiceRunning preference is false.
 */
package com.rentanor.safebattery;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

public class TimeOutBroadcast extends BroadcastReceiver {

	Context context;	
	
	private WifiManager wifi;
	ConnectivityManager cm;
	
	MobileData MobileData;	
	AlarmClass AlarmClass;	
	
	SharedPreferences sp;

	public boolean TBCharging = false;
	public boolean TBTurnOffMobileData = false;
	public boolean TBTurnOnMobileData = false;
	
	@SuppressWarnings("static-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Kept in a field because the timeout thread, NetTask and the helper methods use it after
		// onReceive has returned.
		this.context = context;
		
		AlarmClass = new AlarmClass(context);
		
		MobileData = new MobileData(this.context);
		MobileData.GetDataConnectionAPI();
		
		sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		// Missing keys default to false for TBCharging and to true for both mobile-data
		// preferences.
		TBCharging = sp.getBoolean("TBCharging", false);			
		TBTurnOffMobileData = sp.getBoolean("TurnOffMobileData", true);	
		TBTurnOnMobileData = sp.getBoolean("TurnOnMobileData", true);	
		

		Log.d("WifiApagat","WifiApagat");
		
		// A missing ServiceRunning key counts as running.
		if (sp.getBoolean("ServiceRunning", true)) {

		wifi= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);	
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo info = cm.getActiveNetworkInfo();		
		
		int newWifiState;					
		
		
		// This runs for every broadcast received, not only state changes, whenever wifi is off and
		// TurnOnMobileData allows it.
		if ((!wifi.isWifiEnabled()) && TBTurnOnMobileData) {			
			
			MobileData.enableMobileData(this.context, true);																						
			 
		}

		// Broadcasts without this extra fall to WIFI_STATE_UNKNOWN and hit the default branch,
		// which does nothing.
		newWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		
		switch(newWifiState) {
			case WifiManager.WIFI_STATE_ENABLING:			
				break;
				
			case WifiManager.WIFI_STATE_DISABLED:
				
				AlarmClass.EnableAlarmWifi();			
				break;
				
			case WifiManager.WIFI_STATE_DISABLING:
				break;
				
			case WifiManager.WIFI_STATE_ENABLED:
			
				AlarmClass.EnableAlarmWifi();
				break;
				
			case WifiManager.WIFI_STATE_UNKNOWN:
			default:			
				break;
		}
		
		
		// Only network-state broadcasts reach the timeout and ping logic below.
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
		    
		    NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		    WifiInfo wifiInfo = wifi.getConnectionInfo();
	    
		    SupplicantState supState = wifiInfo.getSupplicantState();
		    
		  
		    //Check for wifi network:
		    
		    //Check for an active wifi
		    if (!GlobalConstants.AlarmWifiOn) {
		    // The alarm is re-enabled here only when GlobalConstants.AlarmWifiOn is false and wifi
		    // is off.
		    if (!wifi.isWifiEnabled()) {
		    	
		    		AlarmClass.EnableAlarmWifi();		    	
		    }
		    }
		    
		    // Timeout applies when the supplicant is INACTIVE with no connection, or SCANNING
		    // whatever the connection state; any other state, such as COMPLETED, goes to the ping.
		    if ((!netInfo.isConnected() && (supState.toString().toUpperCase().equals("INACTIVE")))
		    		|| (supState.toString().toUpperCase().equals("SCANNING"))) {
		    	
		    	//Validate user preference and if we meet all conditions
		    	//Timeout to disable wifi.
		    	
		    	//Lets do a timeout now	
		    	if (sp.getBoolean("haveNetwork", false)) {
			    	// Check-and-set of the shared flag, so broadcasts arriving during the wait do
			    	// not start a second thread.
			    	if (!GlobalConstants.timingOut) {		    		
			    		
			    		GlobalConstants.timingOut = true;
			    		
			    		TimeOut();
			    		
			    		Log.d("timeOutnetwork","timeout");	
			    		
			    	}
		    	}
		    }
		    else
		    {
				
				// A new task is built each time because an AsyncTask instance can execute only
				// once.
				NetTask Internetornot = new NetTask();
				
				Internetornot.execute("/system/bin/ping -c 1 8.8.8.8");
		    
		    }
		    
		    
		}	
		}
		
	}
	
	@SuppressWarnings("static-access")
	public void TimeOut() {				
		
		// Charging blocks the timeout only when both TBCharging and IsCharging are true; scanning,
		// the TimeOutWifi preference being off, or wifi already being off also skip it.
		if (((!TBCharging) || (!GlobalConstants.IsCharging)) && (!GlobalConstants.ScanningWifis) && sp.getBoolean("TimeOutWifi", true) && wifi.isWifiEnabled() ) {
			
			// Sleeps 5 s, then 1 s, then 1 s, checking after each wait. Wifi is switched off only
			// if all three checks, about 7 s in total, find it not connected. The flag is cleared
			// at the end of run whatever happened, including swallowed exceptions.
			Thread thread = new Thread(new Runnable(){
			    @Override
			    public void run() {
			    	
			        try {
			        	Thread.sleep(5000);		        		
			            if (!isNetworkOnline()) {
			            	Thread.sleep(1000);
			            	if (!isNetworkOnline()) {
			            		Thread.sleep(1000);
			            		if (!isNetworkOnline()) {

									wifi.setWifiEnabled(false);	
									
									if (!GlobalConstants.AlarmWifiOn) {
									AlarmClass.EnableAlarmWifi();	
									}
									removeNotificationWifiLogin();
									EnableMobileData();								

			            		}
			            	}
			           
			            }
			        } catch (Exception ignore) {
			        	
			        }
			      //Put this back so it will be free to be processed again

				GlobalConstants.timingOut = false;		
			        }
			    
			});
			
			thread.start();
		} else {
			// No thread to clear the flag, so free it here for a later broadcast.
			GlobalConstants.timingOut = false;
		}
	
	}
	
	/**
	 * Switches mobile data on only when the TurnOnMobileData preference allows it.
	 */
	private void EnableMobileData() {
		
		if (TBTurnOnMobileData) {
			
			MobileData.enableMobileData(context, true);	
		}
		
	}
	
	/**
	 * True only when the wifi-type NetworkInfo exists and is CONNECTED; a null result or an
	 * exception yields false.
	 */
	public boolean isNetworkOnline() {
	    boolean status=false;
	    try{
	        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
	 * Runs the command passed as params[0] off the main thread; the result is true only when the
	 * process exits with 0.
	 */
	public class NetTask extends AsyncTask<String, Integer, Boolean> 
	{


		@Override
		protected Boolean doInBackground(String... params) {
			Runtime runtime = Runtime.getRuntime();
			 Boolean NetOk = false;
		        try
		        {
		            String pingCommand = params[0];


		            Process mIpAddrProcess = runtime.exec(pingCommand);
		            // Blocks until ping finishes; with -c 1 it sends a single packet.
		            int mExitValue = mIpAddrProcess.waitFor();
		            // Releases the process and closes its streams.
		            mIpAddrProcess.destroy();
		            System.out.println(" mExitValue " + mExitValue);

		            if (mExitValue == 0)
		            {
		                // the network can ping the host
		                NetOk = true;
		            }
		            else
		            {
		                NetOk = false;
		            }
		        }
		        catch (InterruptedException ignore)
		        {
		            // Interruption or a failed exec leaves NetOk false, so onPostExecute treats it
		            // like no connectivity.
		            ignore.printStackTrace();
		            System.out.println(" Exception:" + ignore);
		            
		        }
		        catch (IOException e) 
		        {
		          e.printStackTrace();
		          System.out.println(" Exception:" + e);
		        }

			return NetOk;

		}
		 @Override
		    protected void onPostExecute(Boolean result) {
			 
		        // Both branches cancel the notification; failure turns mobile data on if
		        // TurnOnMobileData is set, and success turns it off if TurnOffMobileData is set.
		        if(!result)
		        {
		        	removeNotificationWifiLogin();	        	
		            
		            if (TBTurnOnMobileData) {    	
		            	MobileData.enableMobileData(context, true);	
		            }
		        }
		        else
		        {
		        	removeNotificationWifiLogin();
		        	
		        	if (TBTurnOffMobileData) {
			        	MobileData.enableMobileData(context, false);
		        	}
		         
		        }
		    }  
		
		
	}
	
	private void removeNotificationWifiLogin(){
        // cancel removes only this app's untagged notification posted with id 1338.
        int NOTIFY_ME_ID = 1338;
        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
       manager.cancel(NOTIFY_ME_ID);      

	}
}
