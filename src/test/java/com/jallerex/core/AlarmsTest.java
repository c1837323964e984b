/*
 * Drives SettingsActivity and the app's receivers under Robolectric, then checks the alarms
 * scheduled, the shared preferences written and the notifications posted. Most tests first run
 * MainActivity against a local PriceServer so that a fetch stores prices, serving a temp copy
 * whose text is edited to move silver between fetches. Alarms are fired through ShadowAlarmManager
 * or the receivers are called directly, and waitFor idles the main looper until a flag written at
 * the end of a fetch changes.
 */
package com.jallerex.core;

import static com.jallerex.TestSupport.waitFor;
import static com.jallerex.core.PriceTestSupport.alarmsFor;
import static com.jallerex.core.PriceTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.jallerex.R;
import com.jallerex.receivers.AutoUpdateAlarmReceiver;
import com.jallerex.receivers.BootReceiverSCVPRO;
import com.jallerex.receivers.PriceAlertAlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import priceserver.PriceServer;

/** Jobs 5-7: auto update, price alert, boot and connectivity. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * Set by firstRunThenSettings; tests that never serve prices leave it null, which stopServer
     * checks.
     */
    private PriceServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's first run: the app opens, fetches prices from the file served, then Settings. */
    private SettingsActivity firstRunThenSettings(File served) throws Exception {
        // The server's address is stored under PRICE_URL with commit before MainActivity is built,
        // so its first price request reads this file.
        server = new PriceServer(served, 0);
        prefs().edit().putString(DataFetcher.PRICE_URL, server.url()).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // usd_xag stays "0" until the first fetch has stored prices, and Settings opens only after
        // that because the alert tests compare against those prices.
        waitFor(() -> !"0".equals(prefs().getString("usd_xag", "0")));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idles once more so that anything Settings posted during setup has run before the test
        // reads its views.
        idle();
        return activity;
    }

    /**
     * Reads the EXTRA_TEXT of every notification posted so far; String.valueOf turns a missing
     * text into "null".
     */
    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** A copy of stubs/prices.json whose prices a test can move between fetches. */
    private static File pricesCopy() throws Exception {
        File served = File.createTempFile("prices", ".json");
        served.deleteOnExit();
        // REPLACE_EXISTING is needed because createTempFile has already made the target file, and
        // Files.copy would otherwise fail.
        Files.copy(PriceTestSupport.PRICES.toPath(), served.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return served;
    }

    /**
     * Rewrites the whole file with every occurrence of from replaced, so the next fetch serves the
     * new prices. Replacing "0.8038" with "0.8682" raises USD silver from 25.00 to 27.00 per troy
     * ounce.
     */
    private static void replace(File served, String from, String to) throws Exception {
        Files.write(served.toPath(), new String(Files.readAllBytes(served.toPath()), "UTF-8")
                .replace(from, to).getBytes("UTF-8"));
    }

    private void fire(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
    }

    @Test
    public void autoUpdateToggleArmsDailyAlarmWhoseFetchNotifies() throws Exception {
        File served = pricesCopy();
        SettingsActivity activity = firstRunThenSettings(served);
        ToggleButton toggle = activity.findViewById(R.id.auto_update_button);
        // Settings' first run switches auto update on.
        assertTrue(toggle.isChecked());
        assertEquals(AlarmManager.INTERVAL_DAY, alarmsFor(AutoUpdateAlarmReceiver.class).get(0).interval);

        // Switching off removes the alarm and stores false under AUTO_ON_OFF, and the second click
        // turns the setting back on.
        toggle.performClick();
        assertTrue(alarmsFor(AutoUpdateAlarmReceiver.class).isEmpty());
        assertFalse(prefs().getBoolean(SettingsActivity.AUTO_ON_OFF, true));
        toggle.performClick();
        assertTrue(prefs().getBoolean(SettingsActivity.AUTO_ON_OFF, false));

        // "On every price change"; silver moves, then the alarm fires and fetches.
        ((Spinner) activity.findViewById(R.id.notificationsSpinner)).setSelection(0);
        idle();
        replace(served, "0.8038", "0.8682");
        fire(alarmsFor(AutoUpdateAlarmReceiver.class).get(0));
        // The fetch runs off the main thread, so the test waits until the update notification
        // appears.
        waitFor(() -> notificationTexts().contains("Price update!"));
        // AU_BR reads false once the alarm's fetch has finished, and the next test waits on that
        // flag after each fetch.
        assertFalse(prefs().getBoolean(DataFetcher.AU_BR, true));
    }

    @Test
    public void updateNotificationFollowsTheFrequencyRule() throws Exception {
        File served = pricesCopy();
        SettingsActivity activity = firstRunThenSettings(served);
        // Every 8th changed price with position 1 (7 changes counted first).
        prefs().edit().putInt("notificationSpinnerPos", 1).putInt("autoUpdateDelayCount", 0).commit();
        // The same prices again, per gram and then per troy ounce: no change is counted.
        new AutoUpdateAlarmReceiver().onReceive(app, new Intent());
        waitFor(() -> !prefs().getBoolean(DataFetcher.AU_BR, true));
        activity.findViewById(R.id.oz_gram_button).performClick();
        new AutoUpdateAlarmReceiver().onReceive(app, new Intent());
        waitFor(() -> !prefs().getBoolean(DataFetcher.AU_BR, true));
        // Neither repeated fetch changed a price, so the counter stays at 0.
        assertEquals(0, prefs().getInt("autoUpdateDelayCount", -1));

        replace(served, "0.8038", "0.8682");
        new AutoUpdateAlarmReceiver().onReceive(app, new Intent());
        waitFor(() -> !prefs().getBoolean(DataFetcher.AU_BR, true));
        assertTrue(notificationTexts().isEmpty());
        // A real change is counted: the counter goes from 0 to 1, and since this is not yet the
        // 8th change nothing is posted.
        assertEquals(1, prefs().getInt("autoUpdateDelayCount", 0));

        // Starting the counter at 7 makes the next change the 8th, so one notification is posted
        // and the counter wraps back to 0.
        prefs().edit().putInt("autoUpdateDelayCount", 7).commit();
        replace(served, "0.8682", "0.9000");
        new AutoUpdateAlarmReceiver().onReceive(app, new Intent());
        waitFor(() -> !prefs().getBoolean(DataFetcher.AU_BR, true));
        assertEquals("[Price update!]", notificationTexts().toString());
        assertEquals(0, prefs().getInt("autoUpdateDelayCount", -1));

        // Auto update off: the fetch counts nothing and posts nothing.
        prefs().edit().putBoolean(SettingsActivity.AUTO_ON_OFF, false).putInt("notificationSpinnerPos", 0).commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Earlier notifications were cancelled just above, so the emptiness check below sees only
        // this fetch.
        new AutoUpdateAlarmReceiver().onReceive(app, new Intent());
        waitFor(() -> !prefs().getBoolean(DataFetcher.AU_BR, true));
        assertEquals(0, prefs().getInt("autoUpdateDelayCount", -1));
        assertTrue(notificationTexts().isEmpty());
    }

    /**
     * Opens the picker through the value button, sets both wheels and presses OK, so the stored
     * target is dollars * 100 + cents: 26 and 0 give 2600.
     */
    private static void pickAlert(SettingsActivity activity, int dollars, int cents) {
        activity.findViewById(R.id.price_alert_value).performClick();
        idle();
        // The picker is built with android.app.AlertDialog, which is the dialog type that
        // ShadowAlertDialog tracks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.dollar_picker)).setValue(dollars);
        ((NumberPicker) dialog.findViewById(R.id.cent_picker)).setValue(cents);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void priceAlertFiresOnceWhenTheTargetIsCrossed() throws Exception {
        File served = File.createTempFile("prices", ".json");
        served.deleteOnExit();
        Files.copy(PriceTestSupport.PRICES.toPath(), served.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SettingsActivity activity = firstRunThenSettings(served);

        // Switching the alert on arms an alarm that repeats every half day.
        activity.findViewById(R.id.price_alert_button).performClick();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarmsFor(PriceAlertAlarmReceiver.class).get(0).interval);
        // USD silver is 0.8038 per gram, 25.00 per troy ounce: a 26.00 target lies above it.
        pickAlert(activity, 26, 0);
        assertEquals(2600, prefs().getInt("xag_alert", 0));
        // The direction is worked out when the target is picked: a target of 2600 cents against
        // 25.00 gives UP.
        assertEquals("UP", prefs().getString("alert_dir", null));
        assertEquals("26.00", ((Button) activity.findViewById(R.id.price_alert_value)).getText().toString());
        assertTrue(((ToggleButton) activity.findViewById(R.id.price_alert_button)).isChecked());

        // Silver rises to 0.8682 per gram (27.00 per troy ounce); the alarm fetches it.
        Files.write(served.toPath(), new String(Files.readAllBytes(served.toPath()), "UTF-8")
                .replace("0.8038", "0.8682").getBytes("UTF-8"));
        // Firing the alert alarm fetches the new 27.00 price, which passes the 26.00 target.
        fire(alarmsFor(PriceAlertAlarmReceiver.class).get(0));
        // The alert switches itself off after a hit, so ALERT_ON_OFF going false marks the end of
        // that fetch.
        waitFor(() -> !prefs().getBoolean(SettingsActivity.ALERT_ON_OFF, true));
        assertEquals("[Price target hit!]", notificationTexts().toString());
        // The target is also reset to 0, which together with the switch being off keeps the alert
        // from firing again.
        assertEquals(0, prefs().getInt("xag_alert", -1));
    }

    @Test
    public void alertDirectionComesFromTheAlertCurrencyPrice() throws Exception {
        SettingsActivity activity = firstRunThenSettings(PriceTestSupport.PRICES);
        // 24.00 lies below the stored 25.00 USD price, so the direction is DOWN.
        pickAlert(activity, 24, 0);
        assertEquals("DOWN", prefs().getString("alert_dir", null));
        // Picking a target arms the alert alarm.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarmsFor(PriceAlertAlarmReceiver.class).get(0).interval);
        pickAlert(activity, 25, 0);
        // A target equal to the current price has no direction and is stored as ERROR.
        assertEquals("ERROR", prefs().getString("alert_dir", null));
        // In EUR silver is 0.7395 per gram, 23.00 per troy ounce: 25.00 lies above it.
        ((Spinner) activity.findViewById(R.id.priceAlertSpinner)).setSelection(1);
        idle();
        assertEquals("EUR", prefs().getString("alert_cur", null));
        // Changing the alert currency recomputes the direction for the same 2500 cent target.
        assertEquals("UP", prefs().getString("alert_dir", null));
        // A zero target switches the alert off.
        pickAlert(activity, 0, 0);
        assertFalse(((ToggleButton) activity.findViewById(R.id.price_alert_button)).isChecked());
        assertFalse(prefs().getBoolean(SettingsActivity.ALERT_ON_OFF, true));
        assertTrue(alarmsFor(PriceAlertAlarmReceiver.class).isEmpty());
    }

    @Test
    public void bootReArmsTheAlarmsThatAreOn() throws Exception {
        PriceTestSupport.storeFetchedPrices();
        prefs().edit().putBoolean(SettingsActivity.AUTO_ON_OFF, true).putInt("xag_alert", 2600).commit();
        // Opening Settings enables the boot receiver component, checked below, but with these
        // preferences it arms no auto update alarm.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        ComponentName boot = new ComponentName(app, BootReceiverSCVPRO.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        assertTrue(alarmsFor(AutoUpdateAlarmReceiver.class).isEmpty());

        // The explicit component delivers the boot broadcast straight to that receiver, which arms
        // both alarms again from the stored AUTO_ON_OFF and xag_alert values.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(boot));
        idle();
        assertEquals(AlarmManager.INTERVAL_DAY, alarmsFor(AutoUpdateAlarmReceiver.class).get(0).interval);
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarmsFor(PriceAlertAlarmReceiver.class).get(0).interval);
    }

    @Test
    public void offlineStateClosesAnUnpurchasedScreen() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(prefs().getBoolean("connected_state", false));
        assertTrue(prefs().getBoolean("wifi_state", false));

        // No active network counts as offline and is stored as connected_state false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(prefs().getBoolean("connected_state", true));

        PriceTestSupport.storeFetchedPrices();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The menu is found by its "menuDialog" tag once idling has let the fragment transaction
        // run.
        activity.findViewById(R.id.menu_button).performClick();
        idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menuDialog");
        menu.getDialog().findViewById(R.id.menuButtonSettings).performClick();
        // Offline and without a purchase, choosing Settings finishes the current screen and
        // explains why in a toast.
        assertTrue(activity.isFinishing());
        assertEquals("No internet. Turn on mobile data or WiFi. Or purchase app to use offline", ShadowToast.getTextOfLatestToast());
    }
}
