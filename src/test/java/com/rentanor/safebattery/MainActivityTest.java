/*
 * Robolectric tests of MainActivity as the user sees it. They cover row colours and switch
 * positions read from SharedPreferences, and slide switches that store a key and re-arm or cancel
 * the search alarms. They also cover the action bar switch that starts and stops AppService, the
 * minute pickers, the restore-defaults menu, the about dialog and the help pager. Where the
 * activity only requests a service start, runStartedService plays Android's part, so alarms and
 * ServiceRunning match a real run.
 */
package com.rentanor.safebattery;

import static com.rentanor.safebattery.Support.alarmFor;
import static com.rentanor.safebattery.Support.app;
import static com.rentanor.safebattery.Support.prefs;
import static com.rentanor.safebattery.Support.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.leaking.slideswitch.SlideSwitch;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Text colour of inactive rows; active rows are black.
     */
    static final int GREY = Color.parseColor("#dddddd");

    MainActivity activity;

    @Before
    public void setUp() {
        Support.resetFlags();
    }

    private MainActivity launch() {
        // setup drives the activity to resumed and visible, and idling the looper then runs
        // whatever it posted, such as the notice dialog. Each call replaces the activity field.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int colour(int id) {
        // Row state is asserted through the text colour the activity sets.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling lets work posted by the click run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SlideSwitch slide(int id) {
        return (SlideSwitch) activity.findViewById(id);
    }

    private Switch serviceSwitch() {
        return (Switch) activity.findViewById(R.id.switchAB);
    }

    private int barColour() throws Exception {
        View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The action bar container keeps its colour in a private mBackground field, read here by
        // reflection. That field must hold a ColorDrawable, or the cast fails.
        Field background = bar.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(bar)).getColor();
    }

    /** Runs the service MainActivity started, as Android would. */
    private ServiceController<AppService> runStartedService() {
        // Consumes the recorded start request, so a second call sees the next one; that request
        // must target AppService.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records start requests, so the service is built from that intent and
        // run through create and onStartCommand.
        return Robolectric.buildService(AppService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void openingShowsSavedSettingsStartsServiceAndNoticeOnce() throws Exception {
        // Only these two keys are set, so every other switch shows its default. The times show the
        // 60000 and 120000 ms defaults as 1 and 2 minutes.
        prefs().edit().putBoolean("TimeOutWifi", false).putBoolean("ReciveNotification", true).commit();
        launch();

        assertTrue(slide(R.id.SSSearchWifi).isOpen());
        assertFalse(slide(R.id.SSTimeOutWifi).isOpen());
        assertTrue(slide(R.id.SSGetNotification).isOpen());
        assertFalse(slide(R.id.SSCharginWifi).isOpen());
        assertTrue(slide(R.id.SSTimeOutBluetooth).isOpen());
        assertEquals(Color.BLACK, colour(R.id.tvTurnOnWifi));
        assertEquals(GREY, colour(R.id.tvTimeOutWifi));
        assertEquals(Color.BLACK, colour(R.id.tvGetNotification));
        assertEquals(GREY, colour(R.id.tvCharging));
        assertEquals("1 mins", ((TextView) activity.findViewById(R.id.TVtemps)).getText().toString());
        assertEquals("2 mins", ((TextView) activity.findViewById(R.id.TVtempsBluetooth)).getText().toString());
        assertEquals(Color.parseColor("#7CB92E"), barColour());
        assertEquals("Save Battery", activity.getSupportActionBar().getTitle().toString());
        assertTrue(serviceSwitch().isChecked());
        // Running the service stores ServiceRunning true and arms the alarms, as after a real
        // start.
        runStartedService();

        // Android 5.0 and later: the notice, and the mobile-data switches locked off
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app().getString(R.string.AndroidVersionNumber) + " (" + Build.VERSION.RELEASE + ")",
                ((TextView) notice.findViewById(R.id.tvAndroidVersion)).getText().toString());
        notice.findViewById(R.id.btUnderstoodMessageLolipop).performClick();
        assertFalse(notice.isShowing());
        // On these versions the mobile-data switch cannot be opened: a tap leaves it closed and
        // stores false.
        tap(R.id.SSTurnOnMobileData);
        assertFalse(slide(R.id.SSTurnOnMobileData).isOpen());
        assertFalse(prefs().getBoolean("TurnOnMobileData", true));

        launch();
        // A second launch shows no new notice, so the latest dialog is still the first one.
        assertTrue(ShadowDialog.getLatestDialog() == notice);
    }

    @Test
    public void slidingSwitchesStoreArmAndRecolour() {
        launch();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notice under the id SearchWifiBroadcast uses, so switching notices off can be
        // seen cancelling it.
        manager.notify(1337, new Notification());

        // Turning the Wi-Fi search off stores false, cancels its alarm and greys both its label
        // and its time.
        tap(R.id.SSSearchWifi);
        assertFalse(prefs().getBoolean("SearchWifi", true));
        assertNull(alarmFor(SearchWifiBroadcast.class));
        assertEquals(GREY, colour(R.id.tvTurnOnWifi));
        assertEquals(GREY, colour(R.id.TVtemps));
        // Turning it back on re-arms with the default interval.
        tap(R.id.SSSearchWifi);
        assertTrue(prefs().getBoolean("SearchWifi", false));
        assertEquals(60000, alarmFor(SearchWifiBroadcast.class).interval);
        assertEquals(Color.BLACK, colour(R.id.TVtemps));

        tap(R.id.SSSearchBluetooth);
        assertFalse(prefs().getBoolean("SearchBluetooth", true));
        assertNull(alarmFor(SearchBluetoothBroadcast.class));
        assertEquals(GREY, colour(R.id.tvSearchBluetooth));
        tap(R.id.SSSearchBluetooth);
        assertEquals(120000, alarmFor(SearchBluetoothBroadcast.class).interval);

        // The charging option defaults to off and the Bluetooth timeout to on; each tap flips the
        // stored key and the row colour.
        tap(R.id.SSCharginWifi);
        assertTrue(prefs().getBoolean("TBCharging", false));
        assertEquals(Color.BLACK, colour(R.id.tvCharging));
        tap(R.id.SSTimeOutBluetooth);
        assertFalse(prefs().getBoolean("TimeOutBluetooth", true));
        assertEquals(GREY, colour(R.id.tvTimeOutBluetooth));

        // Notices default to off. The first tap turns them on and leaves the posted one; the
        // second turns them off and cancels id 1337.
        tap(R.id.SSGetNotification);
        assertEquals(Color.BLACK, colour(R.id.tvGetNotification));
        assertNotNull(shadowOf(manager).getNotification(1337));
        tap(R.id.SSGetNotification);
        assertFalse(prefs().getBoolean("ReciveNotification", true));
        assertNull(shadowOf(manager).getNotification(1337));
    }

    @Test
    public void searchTimePickersStoreMillisecondsAndRearm() {
        launch();
        // The service runs first, so the new intervals re-arm live alarms.
        runStartedService();

        tap(R.id.TVtemps);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        // The picker spans 1 to 30 minutes and opens at the stored interval in minutes.
        assertEquals(1, picker.getMinValue());
        assertEquals(30, picker.getMaxValue());
        assertEquals(1, picker.getValue());
        picker.setValue(5);
        dialog.findViewById(R.id.btOk).performClick();
        // OK stores minutes times 60000, so 5 gives 300000, and the label, a toast and the alarm
        // interval follow.
        assertEquals(300000, prefs().getLong("WifiSearchTime", 0));
        assertEquals("5 mins", ((TextView) activity.findViewById(R.id.TVtemps)).getText().toString());
        assertEquals("Wi-Fi search every 5 mins", ShadowToast.getTextOfLatestToast());
        assertEquals(300000, alarmFor(SearchWifiBroadcast.class).interval);

        tap(R.id.TVtempsBluetooth);
        dialog = ShadowDialog.getLatestDialog();
        picker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        assertEquals(2, picker.getValue());
        picker.setValue(30);
        dialog.findViewById(R.id.btOk).performClick();
        // 30 minutes gives 1800000 ms for the Bluetooth search.
        assertEquals(1800000, prefs().getLong("BluetoothTimeSearch", 0));
        assertEquals("30 mins", ((TextView) activity.findViewById(R.id.TVtempsBluetooth)).getText().toString());
        assertEquals(1800000, alarmFor(SearchBluetoothBroadcast.class).interval);
    }

    @Test
    public void serviceSwitchStopsAndStartsTheServiceAndReopeningKeepsItOff() throws Exception {
        launch();
        ServiceController<AppService> service = runStartedService();

        // Unchecking asks Android to stop AppService. The test then destroys the service itself,
        // which cancels the alarms and stores ServiceRunning false.
        serviceSwitch().setChecked(false);
        assertEquals(AppService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // With the service off, the bar and rows turn grey.
        assertEquals(Color.parseColor("#dddddd"), barColour());
        assertEquals(GREY, colour(R.id.tvTurnOnWifi));
        assertEquals("Save Battery is off", ShadowToast.getTextOfLatestToast());
        assertNull(alarmFor(SearchWifiBroadcast.class));

        launch();
        // Reopening with ServiceRunning false requests no start and shows the switch off.
        assertNull(shadowOf(app()).getNextStartedService());
        assertFalse(serviceSwitch().isChecked());
        assertEquals(GREY, colour(R.id.tvTimeOutWifi));

        // Checking the switch again starts the service and restores the colours and the Wi-Fi
        // alarm.
        serviceSwitch().setChecked(true);
        runStartedService();
        assertEquals(Color.parseColor("#7CB92E"), barColour());
        assertEquals(Color.BLACK, colour(R.id.tvTimeOutWifi));
        assertEquals("Save Battery is on", ShadowToast.getTextOfLatestToast());
        assertNotNull(alarmFor(SearchWifiBroadcast.class));
    }

    @Test
    public void rowColoursFollowGroupAndServiceFlags() {
        // WifiConfiguration false greys the Wi-Fi rows while the Bluetooth row stays black.
        prefs().edit().putBoolean("WifiConfiguration", false).commit();
        launch();
        assertEquals(GREY, colour(R.id.tvTurnOnWifi));
        assertEquals(GREY, colour(R.id.tvTimeOutWifi));
        assertEquals(Color.BLACK, colour(R.id.tvSearchBluetooth));

        // the notification row is black only with the Wi-Fi search on too
        prefs().edit().clear().putBoolean("ReciveNotification", true).putBoolean("SearchWifi", false).commit();
        launch();
        assertEquals(GREY, colour(R.id.tvGetNotification));

        // ServiceRunning false greys every row; a tap still stores its key, but the row stays
        // grey.
        prefs().edit().clear().putBoolean("ServiceRunning", false).commit();
        launch();
        assertEquals(GREY, colour(R.id.tvSearchBluetooth));
        tap(R.id.SSCharginWifi);
        assertTrue(prefs().getBoolean("TBCharging", false));
        assertEquals(GREY, colour(R.id.tvCharging));
    }

    @Test
    public void restoreDefaultsClearsSettingsAfterTheProgressDialog() throws Exception {
        // Non-default values, including a stopped service, that the menu must undo.
        prefs().edit().putBoolean("SearchWifi", false).putBoolean("ReciveNotification", true)
                .putLong("WifiSearchTime", 300000).putBoolean("ServiceRunning", false).commit();
        launch();

        shadowOf(activity).clickMenuItem(R.id.restoreDefault);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The progress dialog closes on its own within 4.5 s of the simulated clock, and only then
        // are the settings back.
        runFor(4500);

        assertFalse(progress.isShowing());
        assertTrue(slide(R.id.SSSearchWifi).isOpen());
        assertFalse(slide(R.id.SSGetNotification).isOpen());
        // Notices read false even with a default of true, so defaults are written back, not just
        // removed.
        assertFalse(prefs().getBoolean("ReciveNotification", true));
        assertEquals(60000, prefs().getLong("WifiSearchTime", 60000));
        assertEquals("1 mins", ((TextView) activity.findViewById(R.id.TVtemps)).getText().toString());
        // ServiceRunning is reset too, so the switch turns on and the service is requested again.
        assertTrue(serviceSwitch().isChecked());
        assertEquals(AppService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("Default settings restored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsMailsRatesOrSaysThereIsNoStore() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.about_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView email = (TextView) dialog.findViewById(R.id.tvAboutusEmail);
        assertEquals("contact@mail.example", email.getText().toString());

        // Tapping the address opens a chooser wrapping an ACTION_SEND intent.
        email.performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The rate button opens the store's details page for this package.
        dialog.findViewById(R.id.btRateUs).performClick();
        assertEquals("market://details?id=com.rentanor.safebattery",
                shadowOf(app()).getNextStartedActivity().getData().toString());
        // checkActivities(true) makes Robolectric throw when no activity handles an intent, and
        // the activity must turn that into a toast.
        shadowOf(app()).checkActivities(true);
        dialog.findViewById(R.id.btRateUs).performClick();
        assertEquals("No app store was found on this device", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.btCancelAboutUs).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpPopupPagesStopAtBothEndsByArrowAndSwipe() {
        launch();
        tap(R.id.ibInfo);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ViewFlipper flipper = (ViewFlipper) popup.findViewById(R.id.view_flipper);
        View left = popup.findViewById(R.id.ivLeftNoti), right = popup.findViewById(R.id.ivRightNoti);

        // Arrows lose their background at the ends of the three pages, and clicks past either end
        // stay put.
        assertNull(left.getBackground());
        left.performClick();
        assertEquals(0, flipper.getDisplayedChild());
        right.performClick();
        assertNotNull(left.getBackground());
        right.performClick();
        right.performClick();
        assertEquals(2, flipper.getDisplayedChild());
        assertNull(right.getBackground());

        // A rightward swipe goes back one page; two leftward swipes from page 1 stop at page 2.
        swipe(flipper, 100, 400);
        assertEquals(1, flipper.getDisplayedChild());
        swipe(flipper, 400, 100);
        swipe(flipper, 400, 100);
        assertEquals(2, flipper.getDisplayedChild());
        left.performClick();
        assertEquals(1, flipper.getDisplayedChild());
    }

    /**
     * Sends a down, three moves and an up over 40 ms along y = 50; swiping from 100 to 400 puts
     * the moves at 200, 300 and 400.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 3, 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void alertButtonShowsTheNoticeAgain() {
        launch();
        // Dismisses the notice shown at launch, so the next dialog must come from the alert
        // button.
        ShadowDialog.getLatestDialog().dismiss();
        tap(R.id.ibAlertLollipop);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(((TextView) notice.findViewById(R.id.tvTextMessage)).getText().toString().contains("mobile data"));
    }
}
