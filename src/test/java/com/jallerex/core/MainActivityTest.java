/*
 * Robolectric tests of the launch screen. They check that each of the five menu-dialog entries
 * shows its label and tinted icon and starts its own screen. They also check that a first launch
 * writes default price and settings values, which a later launch leaves as the user changed them.
 * Before each test a PriceServer serving stubs/prices.json is started and its URL is stored under
 * DataFetcher.PRICE_URL in the default shared preferences, so the launch's price fetch goes to it.
 * The server is stopped after each test.
 */
package com.jallerex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.DialogFragment;

import com.jallerex.R;
import com.jallerex.database.DBListActivity;
import com.jallerex.view.ViewActivity;
import com.jallerex.wallets.ManageWalletsActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import priceserver.PriceServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Created fresh in pointAtPriceServer for every test and stopped in stopPriceServer.
     */
    private PriceServer server;

    @Before
    public void pointAtPriceServer() throws Exception {
        server = new PriceServer(new File("stubs/prices.json"), 0);
        // commit() writes synchronously, so the URL is in place before any activity built later in
        // the test reads the preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(DataFetcher.PRICE_URL, server.url()).commit();
    }

    @After
    public void stopPriceServer() {
        server.stop();
    }

    @Test
    public void menuEntriesStartTheirScreens() {
        // setup() runs the activity through create, start and resume, so its views, including the
        // menu button, exist before the clicks below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // entries, screens and labels are parallel arrays: index i of each describes the same menu
        // entry, so an added or reordered entry must change all three in the same order.
        int[] entries = {R.id.menuButtonView, R.id.menuButtonWallet, R.id.menuButtonDatabase,
                R.id.menuButtonSettings, R.id.menuButtonHome};
        Class<?>[] screens = {ViewActivity.class, ManageWalletsActivity.class, DBListActivity.class,
                SettingsActivity.class, MainActivity.class};
        String[] labels = {"View", "Wallet", "Database", "Settings", "Home"};
        for (int i = 0; i < entries.length; i++) {
            // The menu is opened again on every pass because the end of the previous pass
            // dismisses it.
            activity.findViewById(R.id.menu_button).performClick();
            // Showing a DialogFragment is posted to the main looper, so findFragmentByTag below
            // only finds it after this idle.
            shadowOf(Looper.getMainLooper()).idle();
            // The tag must match the one the activity shows the menu under, or menu is null and
            // the next line throws.
            DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menuDialog");
            assertTrue(menu.getDialog().isShowing());
            // Each entry shows its label, read from the IconButton's attributes.
            TextView label = menu.getDialog().findViewById(entries[i]).findViewById(R.id.buttonText);
            assertEquals(labels[i], label.getText().toString());
            // With no tint given, the icon takes the default orange colour.
            ImageView icon = menu.getDialog().findViewById(entries[i]).findViewById(R.id.buttonIcon);
            // The expected filter is built from holo_orange_dark in SRC_ATOP mode; a tint given in
            // the entry's attributes would make this differ.
            assertEquals(new PorterDuffColorFilter(activity.getColor(android.R.color.holo_orange_dark),
                    PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
            menu.getDialog().findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started; for the Home entry that is MainActivity itself.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Dismissing and idling lets the fragment transaction finish, so the next pass's click
            // shows a new menuDialog instead of finding the old one.
            menu.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void firstLaunchStoresDefaultsThatScreensParse() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // No server answers here, so the launch's fetch fails and the defaults stay.
        prefs.edit().putString(DataFetcher.PRICE_URL, "http://127.0.0.1:1/").commit();
        Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String key : new String[]{"xag", "usd_xau", "usd_xag", "eur_xag", "zar_xag", "gs_ratio"}) {
            // parseDouble accepts both "0" and "0.0", so only the numeric value is pinned; a
            // missing key gives null here and the test fails with an exception.
            assertEquals(0.0, Double.parseDouble(prefs.getString(key, null)), 0);
        }
        assertEquals("USD", prefs.getString("use_cur", null));
        // Both first-run flags must be stored as true; the false defaults make a missing key fail.
        assertTrue(prefs.getBoolean("view_onboard", false) && prefs.getBoolean("auto_price_first_run", false));
        // A second launch keeps what the user stored since.
        prefs.edit().putBoolean("view_onboard", false).putString("use_cur", "EUR").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The default true means this passes only if the false written above is still stored after
        // the second launch.
        assertFalse(prefs.getBoolean("view_onboard", true));
        assertEquals("EUR", prefs.getString("use_cur", null));
    }
}
