/*
 * Robolectric tests of price fetching and the settings screen's price display. The launch fetch
 * stores every currency's silver price. The currency spinner picks which stored price is shown.
 * The ounce/gram button converts all stored prices in one direction per click. The request-prices
 * button fetches again, throttles repeated clicks and leaves prices untouched on partial or failed
 * responses. Tests that need the network call serve(), which starts a PriceServer on a stub file
 * and stores its URL; the others seed preferences through PriceTestSupport.storeFetchedPrices.
 * Stored prices are compared as strings, formatted like PriceTestSupport.grams to four decimals.
 */
package com.jallerex.core;

import static com.jallerex.TestSupport.waitFor;
import static com.jallerex.core.PriceTestSupport.CURRENCIES;
import static com.jallerex.core.PriceTestSupport.PRICES;
import static com.jallerex.core.PriceTestSupport.grams;
import static com.jallerex.core.PriceTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallerex.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import priceserver.PriceServer;

/** Jobs 1-4: fetching prices, the display currency, ounces and grams, the request button. */
@RunWith(RobolectricTestRunner.class)
public class PricesTest {

    /**
     * Stays null in tests that never call serve, which is why stopServer checks for null.
     */
    private PriceServer server;

    /**
     * The URL is committed before returning, so an activity built afterwards fetches from this
     * server.
     */
    private void serve(File file) throws Exception {
        server = new PriceServer(file, 0);
        prefs().edit().putString(DataFetcher.PRICE_URL, server.url()).commit();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs only the tasks already due on the paused main looper, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings with the request throttle's clock well past its first wait, as on a device. */
    private static SettingsActivity openSettings() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the tasks that setup() posted run before the caller clicks or reads views.
        idle();
        return activity;
    }

    @Test
    public void launchFetchesAllPricesAndXagFollowsTheChosenCurrency() throws Exception {
        serve(PRICES);
        // Position 9 is stored before the launch; CURRENCIES[9] is "jpy", which is why use_cur is
        // expected to be "JPY" and xag to equal jpy_xag.
        prefs().edit().putInt("spinnerPos", 9).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The fetch finishes off the main thread, so waitFor polls until usd_xag leaves the "0"
        // that a first launch stores as its default.
        waitFor(() -> !"0".equals(prefs().getString("usd_xag", "0")));

        JSONObject json = PriceTestSupport.served(PRICES);
        for (String cur : CURRENCIES) {
            // The currency code is the assertion message, so a failure names the currency whose
            // stored gram price differs from the served one.
            assertEquals(cur, grams(json.getJSONObject(cur).getDouble("silver")), prefs().getString(cur + "_xag", null));
        }
        double gold = json.getJSONObject("usd").getDouble("gold");
        double silver = json.getJSONObject("usd").getDouble("silver");
        // The literal pins the stub's USD silver price as stored, so changing stubs/prices.json
        // means changing this expectation and the ones in the settings tests.
        assertEquals("0.8038", prefs().getString("usd_xag", null));
        assertEquals(grams(gold), prefs().getString("usd_xau", null));
        // The ratio is computed from the raw served doubles, not from the rounded stored strings,
        // and is formatted to two decimals.
        assertEquals(String.format(Locale.US, "%.2f", gold / silver), prefs().getString("gs_ratio", null));
        assertEquals(prefs().getString("jpy_xag", null), prefs().getString("xag", null));
        assertEquals("JPY", prefs().getString("use_cur", null));
    }

    @Test
    public void currencySpinnerSwitchesTheShownPrice() throws Exception {
        // No server is started: the prices come straight from preferences, in gram mode with USD
        // shown.
        PriceTestSupport.storeFetchedPrices();
        SettingsActivity activity = openSettings();
        ((Spinner) activity.findViewById(R.id.currenciesSpinner)).setSelection(1);
        idle();
        assertEquals(1, prefs().getInt("spinnerPos", 0));
        assertEquals("EUR", prefs().getString("use_cur", null));
        assertEquals("0.7395", prefs().getString("xag", null));
        assertEquals("0.7395", ((TextView) activity.findViewById(R.id.curTextView)).getText().toString());
    }

    @Test
    public void ounceGramToggleConvertsStoredPricesOncePerFlip() throws Exception {
        PriceTestSupport.storeFetchedPrices();
        SettingsActivity activity = openSettings();
        TextView unit = activity.findViewById(R.id.oz_gram_button);

        unit.performClick();
        // 0.8038 g -> x 31.1034768 = 25.0010 per troy ounce; 0.7395 -> 23.0010
        assertTrue(prefs().getBoolean("metric", false));
        // The ounce values are formatted to two decimals: 0.8038 × 31.1034768 = 25.0010 is stored
        // as "25.00".
        assertEquals("25.00", prefs().getString("usd_xag", null));
        assertEquals("23.00", prefs().getString("eur_xag", null));
        assertEquals("25.00", ((TextView) activity.findViewById(R.id.curTextView)).getText().toString());
        assertEquals("Ounces", unit.getText().toString());
        assertEquals("Silver prices per Ounce", ((TextView) activity.findViewById(R.id.silver_prices_per_label)).getText().toString());

        // The second click divides back: 25.00 / 31.1034768 = 0.80377 → "0.8038" and 23.00 /
        // 31.1034768 = 0.73947 → "0.7395". The round trip only returns the original values if each
        // click converts exactly once.
        unit.performClick();
        assertEquals("0.8038", prefs().getString("usd_xag", null));
        assertEquals("0.7395", prefs().getString("eur_xag", null));
        assertEquals("0.8038", prefs().getString("xag", null));
        assertEquals("Grams", unit.getText().toString());
    }

    @Test
    public void requestButtonShowsNewPriceAndThrottlesTheNextClick() throws Exception {
        // The served USD silver price, 0.9, differs from the seeded 0.8038, so seeing "0.9000"
        // proves the value came from this request.
        serve(PriceTestSupport.pricesWithUsdSilver(0.9));
        PriceTestSupport.storeFetchedPrices();
        SettingsActivity activity = openSettings();
        TextView price = activity.findViewById(R.id.curTextView);

        activity.findViewById(R.id.request_prices_button).performClick();
        // The request completes asynchronously; waitFor polls until the view shows 0.9 formatted
        // to four decimals.
        waitFor(() -> "0.9000".equals(price.getText().toString()));
        assertEquals("0.9000", prefs().getString("usd_xag", null));
        String stamp = ((TextView) activity.findViewById(R.id.time_stamp)).getText().toString();
        // The stamp is the failure message; the length check needs at least two characters after
        // "Updated: ".
        assertTrue(stamp, stamp.startsWith("Updated: ") && stamp.length() > "Updated: ".length() + 1);

        activity.findViewById(R.id.request_prices_button).performClick();
        // Clicks this soon after a fetch get a throttle toast instead of a request; the asserted
        // waits go up by one between the two early clicks.
        assertEquals("Wait 4 secs before trying again", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.request_prices_button).performClick();
        assertEquals("Wait 5 secs before trying again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedOrPartialResponsesChangeNoPrice() throws Exception {
        // A response without the last currency stores nothing, from the launch fetch...
        JSONObject partial = PriceTestSupport.served(PRICES);
        // "zar" is the last entry of CURRENCIES, so the response has every currency but that one.
        partial.remove("zar");
        File partialFile = File.createTempFile("partial", ".json");
        partialFile.deleteOnExit();
        Files.write(partialFile.toPath(), partial.toString().getBytes("UTF-8"));
        serve(partialFile);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A change that must not happen cannot be awaited, so the test idles and sleeps for about
        // two seconds and then checks usd_xag still holds the first launch's "0".
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("0", prefs().getString("usd_xag", null));

        // ...nor from the request button, which says so.
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.request_prices_button).performClick();
        waitFor(() -> "Network error. Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", prefs().getString("usd_xag", null));

        // The price server is gone: the request fails with the error toast.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.findViewById(R.id.request_prices_button).performClick();
        waitFor(() -> "Request failed. Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", prefs().getString("usd_xag", null));
        // The shown price also stays at the stored "0".
        assertEquals("0", ((TextView) activity.findViewById(R.id.curTextView)).getText().toString());
    }
}
