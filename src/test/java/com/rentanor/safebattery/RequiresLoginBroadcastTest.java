/*
 * Tests RequiresLoginBroadcast. A connectivity change reporting disconnected while Wi-Fi is
 * COMPLETED should start a NetTask probe, and a false probe result should post notification 1338,
 * whose tap opens a browser. The second test runs the probe against a local HttpServer: a redirect
 * to another host counts as false, a direct 200 as true, and a stopped server as false.
 */
package com.rentanor.safebattery;

import static com.rentanor.safebattery.Support.app;
import static com.rentanor.safebattery.Support.send;
import static com.rentanor.safebattery.Support.wifiInfo;
import static com.rentanor.safebattery.Support.wifiState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequiresLoginBroadcastTest {

    @After
    public void tearDown() {
        // The executor override applies to all of Robolectric's AsyncTasks, so it is cleared after
        // each test to let later tests run theirs.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /**
     * A CONNECTIVITY_ACTION broadcast whose network info is Wi-Fi, connected or not.
     */
    static Intent change(boolean connected) {
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiInfo(connected));
    }

    @Test
    public void disconnectedChangeOnConnectedWifiProbesAndAFalseOutcomePostsSignIn() throws Exception {
        // the probe is held, not run: its address is outside this machine
        final List<Runnable> probes = new ArrayList<>();
        // Each executed AsyncTask lands in probes, so the list's size counts the probes started.
        ShadowPausedAsyncTask.overrideExecutor(probes::add);
        wifiState(SupplicantState.COMPLETED, true);
        Intent disconnected = change(false);

        // A connected change queues nothing; only the disconnected one starts a probe.
        send(change(true));
        assertEquals(0, probes.size());
        send(disconnected);
        assertEquals(1, probes.size());

        // The receiver is driven directly with the same intent, then its NetTask results are fed
        // in by hand.
        RequiresLoginBroadcast receiver = new RequiresLoginBroadcast();
        receiver.onReceive(app(), disconnected);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // onPostExecute runs on the test thread without the held probe; true must leave no
        // notification.
        receiver.new NetTask().onPostExecute(true);
        assertNull(shadowOf(manager).getNotification(1338));
        receiver.new NetTask().onPostExecute(false);
        Notification signIn = shadowOf(manager).getNotification(1338);
        assertEquals("You've connected to " + receiver.getSSIDNAME(), signIn.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Check it", signIn.actions[0].title.toString());
        // Sending the content intent starts the activity it wraps, which the shadow application
        // records.
        signIn.contentIntent.send();
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.google.com", browser.getDataString());
    }

    @Test
    public void probeIsFalseWhenRedirectedToAnotherHost() throws Exception {
        // Port 0 lets the system choose a free port, which is read back next.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int port = server.getAddress().getPort();
        server.createContext("/login", exchange -> {
            exchange.getResponseHeaders().add("Location", "http://localhost:" + port + "/page");
            // A response length of -1 means no body is sent.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/page", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        RequiresLoginBroadcast.NetTask probe = new RequiresLoginBroadcast().new NetTask();
        try {
            assertFalse(probe.doInBackground("http://127.0.0.1:" + port + "/login"));
            assertTrue(probe.doInBackground("http://127.0.0.1:" + port + "/page"));
        } finally {
            server.stop(0);
        }
        // After the server stops the connection fails, and the probe must give false rather than
        // throw.
        assertFalse(probe.doInBackground("http://127.0.0.1:" + port + "/page"));
    }
}
