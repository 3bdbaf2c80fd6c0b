/*
 * Shows a Wi-Fi picker as a dialog-style activity and closes itself once the phone is on Wi-Fi.
 * onCreate raises GlobalConstants.ScanningWifis, shows a progress dialog, registers wifiReceiver
 * and starts a scan. Each batch of scan results rebuilds the network list, strongest signal first.
 * Picking an open network connects at once; picking any other network asks for a password first. A
 * worker thread then reads the supplicant state and either finishes the activity or brings the
 * list back. onDestroy unregisters the receiver and, if Wi-Fi is not connected, switches Wi-Fi off
 * and calls AlarmClass.EnableAlarmWifi; otherwise it calls DisableAlarmWifi.
 */
package com.rentanor.safebattery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pop-Up for setting wifi without opening options
 */

public class NotifyNetworkWifi extends Activity {

    /**
     * Assigned only in startWifiScans, which onCreate calls after registering the receiver, so the
     * receiver has to check it for null.
     */
    WifiManager mWifiManager;
    private WifiClass WifiClass;
    private static final String TAG = "LIFECYCLE_DEMO";
    AlarmClass AlarmClass;
    /**
     * Not cancelable; it is dismissed only in showWifiListDialog, once the first list dialog is on
     * screen.
     */
    public ProgressDialog ProgressWifiScan;
    Button btConnectToWifi, btCancelConnectToWifi;
    AlertDialog.Builder dbConnectToWifi;
    AlertDialog AlertDialogSetPswd;
    TextView SSIDNameTitle;
    CheckBox cbShowWifi;
    /**
     * Registered in onCreate and unregistered when a network is picked. It is registered again
     * after Cancel or after a failed open connection, and unregistered in onDestroy. Each
     * unregister is wrapped in a catch because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    BroadcastReceiver wifiReceiver;
    /**
     * Written by a worker thread after its sleep, then read by the Runnable that thread posts to
     * the UI thread.
     */
    SupplicantState SuppStateConnnectedToWifi;
    /**
     * The list dialog on screen. dialogaux keeps the previous one while showWifiListDialog
     * overwrites this field, so the old list can be dismissed after the new one appears.
     */
    AlertDialog dialogLlistaWifi;
    AlertDialog dialogaux;
    boolean threadsleep=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AlarmClass = new AlarmClass(getApplicationContext());
        // Cleared again in onPause and onDestroy; no timeout switches Wi-Fi off while the list is open.
        GlobalConstants.ScanningWifis = true;

        // A tap outside the window does not close the activity, so only the dialog buttons or a
        // successful connection end it.
        setFinishOnTouchOutside(false);

        WifiClass = new WifiClass(this);

        //Set ProgressDialog while wifi scan is running
        ProgressWifiScan = ProgressDialog.show(NotifyNetworkWifi.this, "", getString(R.string.ScanningWifis), true);
        ProgressWifiScan.setCancelable(false);

        /**
         * Thread that waits 3 seconds and finishes the activity if
         the phone is already online in wifi
         */

        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // Gives an automatic connection time to come up. An interrupt is only printed,
                    // and the check below still runs.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The check only needs the Wi-Fi link to be CONNECTED. If it is, a toast shows the
                // SSID from WifiClass and the activity finishes, which runs onDestroy's connected
                // branch.
                if(isNetworkOnline()){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(NotifyNetworkWifi.this, getString(R.string.autoConected) + WifiClass.getSSID(), Toast.LENGTH_SHORT).show();
                        }});
                    finish();
                }
            }
        });
        thread.start();

        /**
         * Broadcast that gets wifi list from scan
         */
        wifiReceiver = new BroadcastReceiver() {
            // Runs for every SCAN_RESULTS_AVAILABLE_ACTION broadcast while registered, so each new
            // scan can both refresh the list and start another 3-second online check.
            @Override
            public void onReceive(Context c, Intent intent) {


                //Same 3 seconds check on every scan result
                Thread thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(isNetworkOnline()){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(NotifyNetworkWifi.this, getString(R.string.autoConected) + WifiClass.getSSID(), Toast.LENGTH_SHORT).show();
                                }});
                            finish();
                        }
                    }
                });
                thread.start();


                // Guards against a broadcast that arrives before startWifiScans has assigned
                // mWifiManager.
                if (mWifiManager != null) {
                    List<ScanResult> results = mWifiManager.getScanResults();

                    // The new list is shown before the old one is dismissed, so there is always a
                    // list on screen.
                    if (dialogLlistaWifi != null) {
                        dialogaux = dialogLlistaWifi;
                        showWifiListDialog(results);
                        dialogaux.dismiss();
                    } else {
                        showWifiListDialog(results);
                    }
                }
            }
        };
        // Registration comes before the scan so its results are not missed. If registration
        // throws, the catch also skips startWifiScans.
        try {
            registerReceiver(wifiReceiver,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            startWifiScans();
        } catch (IllegalArgumentException e)
        {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears the scanning flag and ends the activity, so the picker never
        // resumes later.
        GlobalConstants.ScanningWifis = false;
        finish();
    }

    /**
     * Show wifi list in dialog
     *
     * @param results
     */
    private void showWifiListDialog(List<ScanResult> results) {

        // Sorts the list in place by level, highest first. Example: for -70 and -40 dBm,
        // object2.level -40 > object1.level -70 returns 1, so -40 comes before -70.
        Collections.sort(results, new Comparator<ScanResult>() {
            @Override
            public int compare(final ScanResult object1, final ScanResult object2) {
                return (object2.level>object1.level)?1:(object2.level<object1.level)?-1:0;
            }
        });

        AlertDialog.Builder BuilderLlistaWifi = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.user_llista_wifi, null);

        BuilderLlistaWifi.setView(view);
        // Not cancelable, so the back key cannot close the list; only the Cancel button or a
        // finishing path can.
        BuilderLlistaWifi.setCancelable(false);


        final WifiAdapter arrayAdapter = new WifiAdapter(NotifyNetworkWifi.this, android.R.layout.select_dialog_item, results);
        ListView lv = (ListView) view.findViewById(R.id.listView);
        lv.setAdapter(arrayAdapter);

        Button btnCancelar = (Button) view.findViewById(R.id.btCancelConnectToWifi);

        // Cancel ends the whole activity, so onDestroy decides whether Wi-Fi is switched off and
        // the alarm is set.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotifyNetworkWifi.this.finish();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {

                //Treu event listener del receiver WIFI un cop seleccionat una de les wifis
                try {
                    // Stops scan results from rebuilding the list while a connection attempt is
                    // running.
                    unregisterReceiver(wifiReceiver);
                } catch (IllegalArgumentException ex) {
                }

                // Kept final so the password dialog and worker threads can read the chosen SSID.
                final String SSIDName_Wifi = arrayAdapter.getItem(index).SSID;

                //Comprobar to lower case
                Log.d("OPEN?", arrayAdapter.getItem(index).capabilities.toLowerCase());


                // The lowercased capabilities string goes to the adapter's security method. Only
                // an exact "Open" result takes the direct path; any other result asks for a
                // password.
                if (arrayAdapter.security(arrayAdapter.getItem(index).capabilities.toLowerCase()).equals("Open")){ //Check if network is open

                    ConnectToOpenWifi(SSIDName_Wifi);

                    //Espera 2 segons i mira si la conexio te SUPPLICANT STATE COMPLETED, si no, es deixa la wifi list obrir.
                    Thread thread2 = new Thread(new Runnable(){
                        @Override
                        public void run() {
                            // Any exception in the wait or the state read is swallowed, so neither
                            // a toast nor finish happens for that attempt.
                            try {
                                Log.d("Thread", "Estic");
                                // Waits 2 seconds before reading the supplicant state of the
                                // open-network attempt.
                                Thread.sleep(2000);
                                threadsleep=true;
                                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                                SuppStateConnnectedToWifi = wifiInfo.getSupplicantState();

                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        // The state name must equal "COMPLETED". Any other state,
                                        // for example ASSOCIATING, counts as a failure and
                                        // registers the receiver again, so the next scan rebuilds
                                        // the list.
                                        if(!SuppStateConnnectedToWifi.toString().equals("COMPLETED")) {
                                            Toast.makeText(NotifyNetworkWifi.this, getString(R.string.FailedToConnectWifi) + WifiClass.getSSID(), Toast.LENGTH_SHORT).show();
                                            registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                                        } else {
                                            Toast.makeText(NotifyNetworkWifi.this, getString(R.string.ConnectedOkWifi) + WifiClass.getSSID(), Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }});
                            }catch(Exception ex){}
                        }
                    });
                    thread2.start();
                }else {


                // Built on the list builder's context so the password dialog shares the list
                // dialog's theme.
                dbConnectToWifi = new AlertDialog.Builder(BuilderLlistaWifi.getContext());
                View dialogView = getLayoutInflater().inflate(R.layout.user_connect_to_wifi, null);

                SSIDNameTitle = (TextView) dialogView.findViewById(R.id.textViewSSID);
                SSIDNameTitle.setText(SSIDName_Wifi);
                btConnectToWifi = (Button) dialogView.findViewById(R.id.btConnectToWifi);
                btCancelConnectToWifi = (Button) dialogView.findViewById(R.id.btCancelConnectToWifi);
                cbShowWifi = (CheckBox) dialogView.findViewById(R.id.cbShowPassword);


                // Looks up a platform drawable by name; getIdentifier gives 0 when no such
                // resource exists.
                int IdCheck = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
                cbShowWifi.setButtonDrawable(IdCheck);

                dbConnectToWifi.setView(dialogView);
                final EditText etPassword = (EditText) dialogView.findViewById(R.id.etPasswordWifi);

                cbShowWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {

                            // hide password
                            int start = etPassword.getSelectionStart();
                            int end = etPassword.getSelectionEnd();
                            etPassword.setTransformationMethod(new PasswordTransformationMethod());
                            etPassword.setSelection(start, end);
                        } else {
                            // show password
                            int start = etPassword.getSelectionStart();
                            int end = etPassword.getSelectionEnd();
                            // A null transformation method shows the password as plain text.
                            etPassword.setTransformationMethod(null);
                            etPassword.setSelection(start, end);
                        }
                    }
                });

                btConnectToWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The state before the attempt is only logged, not used to decide
                        // anything.
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

                        Log.d("SupStateWifi", wifiInfo.getSupplicantState().toString());
                        ConnectToParticularWifi(SSIDName_Wifi, etPassword.getText().toString());

                        // Not cancelable; both outcomes of the worker thread below dismiss it.
                        final ProgressDialog progressdialogWifi = ProgressDialog.show(NotifyNetworkWifi.this, "", getString(R.string.WifiConnecting), true);
                        progressdialogWifi.setCancelable(false);

                        //Espera 3 segons i mira si la conexio te SUPPLICANT STATE COMPLETED, si no, es deixa la wifi list obrir.
                        Thread thread = new Thread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    Log.d("Thread", "Estic");
                                    // Waits 3 seconds for a secured network, one second longer
                                    // than for an open one.
                                    Thread.sleep(3000);
                                    threadsleep=true;
                                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                                    SuppStateConnnectedToWifi = wifiInfo.getSupplicantState();

                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            if(!SuppStateConnnectedToWifi.toString().equals("COMPLETED")) {
                                                Toast.makeText(NotifyNetworkWifi.this, getString(R.string.FailedToConnectWifi) + WifiClass.getSSID(), Toast.LENGTH_SHORT).show();
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressdialogWifi.dismiss();
                                                    }});
                                                // The list is recreated from the same builder, so it
                                                // shows the old scan results. The receiver is not
                                                // registered again on this path. Its layout is first
                                                // taken out of the old list, which a view allows only once.
                                                try {
                                                    dialogLlistaWifi.dismiss();
                                                    ((ViewGroup) ((View) lv.getParent()).getParent()).removeView((View) lv.getParent());
                                                    dialogLlistaWifi = BuilderLlistaWifi.create();
                                                    dialogLlistaWifi.show();
                                                    // Closed only after the list is back. If an earlier
                                                    // step in this block throws, the password dialog
                                                    // stays open.
                                                    AlertDialogSetPswd.dismiss();
                                                }catch(Exception ex){}

                                            } else {
                                                Toast.makeText(NotifyNetworkWifi.this, getString(R.string.ConnectedOkWifi) + WifiClass.getSSID(), Toast.LENGTH_SHORT).show();
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressdialogWifi.dismiss();
                                                    }});
                                                // On success the activity finishes, and onDestroy
                                                // sees Wi-Fi connected and calls DisableAlarmWifi.
                                                finish();
                                            }
                                        }});
                                }catch(Exception ex){}
                            }
                        });
                        thread.start();

                    }
                });

                // Only the Connect and Cancel buttons can close the password dialog.
                dbConnectToWifi.setCancelable(false);

                btCancelConnectToWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The list dialog stays open underneath. Registering the receiver again
                        // lets the next scan refresh the list.
                        AlertDialogSetPswd.dismiss();
                        try {
                            registerReceiver(wifiReceiver,
                                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                        } catch (IllegalArgumentException ex) {
                        }
                    }
                });

                // Stored in a field because the Cancel button and the failure path both dismiss it
                // later.
                AlertDialogSetPswd = dbConnectToWifi.create();
                AlertDialogSetPswd.show();
            }

            }
        });


        // Shown here for the first scan and for each later one. The receiver dismisses the
        // previous list through dialogaux.
        dialogLlistaWifi = BuilderLlistaWifi.create();
        dialogLlistaWifi.show();
        // The first list replaces the scanning progress dialog from onCreate.
        ProgressWifiScan.dismiss();
        Log.d("ELIMINADO3", "TRET3");

    }

    /**
     * Start WifiScan
     */
    private void startWifiScans() {
        // Only starts the scan; the results come back asynchronously through wifiReceiver.
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiManager.startScan();

    }

    /**
     * Adds a network with a pre-shared key and connects to it. The SSID and password are wrapped
     * in double quotes, as WifiConfiguration expects for text values, so SSID Home becomes "Home"
     * including the quotes. The id from addNetwork is then enabled with disableOthers set to true.
     */
    public void ConnectToParticularWifi(String SSID, String Password) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        //Nombre SSID
        wifiConfiguration.SSID = String.format("\"%s\"", SSID);

        //pass
        wifiConfiguration.preSharedKey = String.format("\"%s\"", Password);

        //Credenciales a lista existente
        int netId = mWifiManager.addNetwork(wifiConfiguration);

        //Activar el wifi si no esta activo
        if (mWifiManager.isWifiEnabled()) {
            // If Wi-Fi is already on, the current network is dropped; otherwise Wi-Fi is switched
            // on. Either way, the enable and reconnect below start the new connection.
            mWifiManager.disconnect();
        } else mWifiManager.setWifiEnabled(true);

        //conectar
        mWifiManager.enableNetwork(netId, true);
        // reconnect starts the association to the network that enableNetwork just preferred.
        mWifiManager.reconnect();
    }

    /**
     * Adds an unsecured network and connects to it in the same order as ConnectToParticularWifi:
     * add, disconnect or enable Wi-Fi, enableNetwork, reconnect.
     */
    public void ConnectToOpenWifi(String SSID) {

        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID = "\"".concat(SSID).concat("\"");
        // The entry is added disabled; enableNetwork below turns it on and disables the other
        // saved networks.
        wifiConfiguration.status = WifiConfiguration.Status.DISABLED;
        // KeyMgmt.NONE marks the entry as needing no authentication. The protocol and cipher bits
        // set below accompany it.
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        int networkId = mWifiManager.addNetwork(wifiConfiguration);
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.disconnect();
        } else mWifiManager.setWifiEnabled(true);

        mWifiManager.enableNetwork(networkId, true);
        mWifiManager.reconnect();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.d(TAG, "INSIDE: onDestroy");
        // The scan receiver may still be registered, whichever way the activity closed.
        try {
            unregisterReceiver(wifiReceiver);
        } catch (IllegalArgumentException ex) {
        }

        // Same Wi-Fi-link test as the 3-second checks. mWifiManager was set in startWifiScans from
        // onCreate, so it is available here.
        if(!isNetworkOnline()) {
            mWifiManager.setWifiEnabled(false);
            //active alarm
            AlarmClass.EnableAlarmWifi();
        }else{
           // Connected to Wi-Fi, so the Wi-Fi alarm is switched off instead of armed.
           AlarmClass.DisableAlarmWifi();

        }

        //Siempre que se cierra la activity la bandera de scanning a false
        GlobalConstants.ScanningWifis = false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "INSIDE: onStart");

    }


    @Override
    protected void onStop() {
        // Finishing in onStop as well as onPause means the activity never stays alive in the
        // background.
        super.onStop();

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "INSIDE: onResume");
    }


    /**
     * Reports only whether the Wi-Fi link is CONNECTED, not whether the internet can be reached.
     * It returns false for missing network info, any other state, or any exception.
     */
    public boolean isNetworkOnline() {
        boolean status=false;
        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
                status= true;
            }else {

                status= false;
            }
        }catch(Exception e){
            e.printStackTrace();
            status= false;
        }
        return status;
    }

    @Override
	public void finish() {
		super.finish();
	}
}
