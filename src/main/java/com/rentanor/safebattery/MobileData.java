/*
 * Finds the hidden mobile-data setter once by reflection and caches it together with the name of
 * the system service it belongs to. enableMobileData looks the setter up lazily and then calls it
 * on that service.
 */
package com.rentanor.safebattery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Switches mobile data through the platform's hidden switch: ConnectivityManager's
 * setMobileDataEnabled before Lollipop, TelephonyManager's setDataEnabled from Lollipop on. A
 * platform that lacks the switch or refuses the call is logged and left as it is.
 */
public class MobileData {

	private static final String TAG = "MobileData";

	Context context;
	Method dataMethod;
	String dataService;

	public MobileData(Context context) {

		this.context = context;
	}

	public void GetDataConnectionAPI() {

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				dataService = Context.TELEPHONY_SERVICE;
				dataMethod = TelephonyManager.class.getDeclaredMethod("setDataEnabled", boolean.class);
			} else {
				dataService = Context.CONNECTIVITY_SERVICE;
				dataMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			}
			dataMethod.setAccessible(true);
		} catch (Exception e) {
			Log.e(TAG, "No mobile data switch: " + e);
		}
	}

	public void enableMobileData(Context context, boolean enabled) {

		if (dataMethod == null) {
			// A failed lookup leaves dataMethod null, so every call retries it. If the lookup
			// still fails, the invoke below throws into the catch and is only logged.
			GetDataConnectionAPI();
		}
		try {
			// Uses the context argument, not the field, to fetch the service named in dataService.
			dataMethod.invoke(context.getSystemService(dataService), enabled);
		} catch (Exception e) {
			Log.e(TAG, "Mobile data not switched: " + e);
		}
	}
}
