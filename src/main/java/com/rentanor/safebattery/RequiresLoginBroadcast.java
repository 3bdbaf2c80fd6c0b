package com.rentanor.safebattery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This Broadcast makes a connection test to a google link to see if user
 * requires sign-in to get internet connection
 */

public class RequiresLoginBroadcast extends BroadcastReceiver {

    MobileData MobileData;
    Context context;
    ConnectivityManager cm;
    private WifiManager wifi;
    private static final String TAG = "RequiresLoginBroadcast";
    private static final int NOTIFY_ME_ID_LOGINWIFI = 1338;
    public int tikis=0;


    @Override
    public void onReceive(Context context, Intent intent) {


        // The stored context is used later by isNetworkOnline, the notification helpers and
        // onPostExecute, so it must be set before any of them runs.
        this.context = context;
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))  {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if(networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                Log.d("Network", "Internet YAY");
            } else if(networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED && isNetworkOnline()) {
                // Counts the probes this instance has started. The value is only logged.
                tikis++;
                Log.d(TAG, String.valueOf(tikis));
                NetTask TeInternet = new NetTask();
                TeInternet.execute("https://www.google.es/webhp?sourceid=chrome-instant&rlz=1C1MSNA_enES652ES652&ion=1&espv=2&ie=UTF-8#q=google%20test");
            }
        }

    }


    /**
     * Test if wifi network is connected
     *
     * @return
     */

    public boolean isNetworkOnline() {
        // Only the wifi network type is checked, so a mobile data connection alone gives false.
        // Any exception also gives false.
        boolean status=false;
        try{
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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

    private void addNotificationWifiLogin() {

        NotificationManager notificationManagerwifilogin =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Prepare intent which is triggered if the
        // notification is selected

        String MyText = "Sign-in to WiFi network";

        Notification mNotification = new Notification(R.mipmap.ic_launcher_savebattery,
                MyText,
                System.currentTimeMillis());

        // Hide the notification after its selected
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Notification sound & vibration
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;

        //Notification Title & Text
        String MyNotificationTitle= "You've connected to " + this.getSSIDNAME();
        String MyNotificationText= "Click here to check if you need to sing in to get internet connection to " + this.getSSIDNAME();

        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.google.com"));

        //Sets launch mode
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //Now we setup pending intent
        PendingIntent StartIntent = PendingIntent.getActivity
                (context.getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        // Set the notification info
        mNotification.extras.putCharSequence(Notification.EXTRA_TITLE, MyNotificationTitle);
        mNotification.extras.putCharSequence(Notification.EXTRA_TEXT, MyNotificationText);
        mNotification.contentIntent = StartIntent;
        //Sets the notification to fire up
        notificationManagerwifilogin.notify(NOTIFY_ME_ID_LOGINWIFI, mNotification);

    }


    public void AddNotificationWifiLoginBig() {

        // Both notification methods post under NOTIFY_ME_ID_LOGINWIFI, so a newer sign-in
        // notification replaces the one already shown instead of stacking.
        String msgText = context.getString(R.string.BigTextNotification) + getSSIDNAME() + context.getString(R.string.BigTextNotification2);

        NotificationManager notificationManager = getNotificationManager();

        //Now we setup pending intent
        PendingIntent pi = getPendingIntent();

        //Title and Check itbuton notification
        String NotiTitle = context.getString(R.string.TitleNotification) + getSSIDNAME();
        String CheckItNotification = context.getString(R.string.CheckItNotification);

        // Create big text notification that opens https://www.google.com site
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(NotiTitle)
                .setContentText(msgText)
                .setSmallIcon(R.mipmap.ic_launcher_savebattery)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .addAction(R.drawable.ic_noti_login,
                        CheckItNotification, pi);
        // The big-text style shows the whole msgText when expanded. The builder's content text is
        // a single line.
        Notification notification = new Notification.BigTextStyle(builder).bigText(msgText).build();
        notification.contentIntent = pi;
        // Set sound & vibrate
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(NOTIFY_ME_ID_LOGINWIFI, notification);
    }

    /**
     * Get SSID name
     *
     * @return
     */

    public String getSSIDNAME(){
        WifiClass wificlass = new WifiClass(context);
        return wificlass.getSSID();
    }

    /**
     * Get notifitification manager
     *
     * @return
     */

    public NotificationManager getNotificationManager(){

        NotificationManager notificationManagerwifilogin =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManagerwifilogin;
    }

    /**
     * Get pending intent to open internet browser
     *
     * @return
     */

    public PendingIntent getPendingIntent(){

        // Request code 0 together with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that
        // matches this one and replaces it with a new one.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.google.com"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //Now we setup pending intent
        PendingIntent StartIntent = PendingIntent.getActivity
                (context.getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        return StartIntent;
    }

    /**
     * doInBackground takes the URL as params[0]. onPostExecute runs on the main thread, which the
     * Toast needs.
     */
    public class NetTask extends AsyncTask<String,Integer,Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean internetAccessExists=false;
            String urlToBeAccessed = params[0];
            HttpURLConnection urlConnection=null;

            try {
                URL url = new URL(urlToBeAccessed);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Each of the two timeouts is 15000 ms, so one probe can block this background
                // thread for about 30 s before it counts as failed.
                urlConnection.setConnectTimeout(15000); //set timeout to 15 seconds
                urlConnection.setReadTimeout(15000);

                // getInputStream is what sends the request and follows redirects, so getURL() can
                // only be compared after this line.
                new BufferedInputStream(urlConnection.getInputStream());

                //Host unchanged, so the request was not redirected to a sign-in page
                if (url.getHost().equals(urlConnection.getURL().getHost())) {
                    Log.d(TAG,"Estic dins del if");
                    internetAccessExists=true;

                }
                Log.d(TAG,"Estic fora del if");
            } catch (Exception e) {
                Log.d(TAG,e.toString());
                internetAccessExists=false;

            }finally {
                Log.d(TAG,"Finally");
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return internetAccessExists;

        }

        @Override
        protected void onPostExecute(Boolean result) { //This is when you know if the link redirects or not.
            // A false result means the request was redirected to another host or failed for any
            // reason. In both cases the sign-in notification is posted. A true result only
            // shows a toast.
            if (!result) {

                Toast.makeText(context, "Resul es false", Toast.LENGTH_LONG).show();
                //Now we add the notification
                AddNotificationWifiLoginBig();


            } else {
                Toast.makeText(context, "Resul es true", Toast.LENGTH_LONG).show();
            }

        }

    }

}
