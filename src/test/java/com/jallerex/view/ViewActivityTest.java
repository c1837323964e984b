/*
 * Robolectric tests that store silver prices in the default shared preferences and wallet rows in
 * the database, open ViewActivity, and check the detail, profit/loss and summary tabs against
 * values worked out here from ASW, quantity, price and grams per troy ounce. Each test resets the
 * static item count, stores prices, and inserts rows. Most tests then launch the activity twice
 * through openWithData: the first launch counts the wallet and writes per-item keys to
 * preferences, and the second launch reads them. Tab views are found by fragment class and table
 * cells by table id, row and column. Numbers are read back after stripping every character except
 * digits, dots and minus signs.
 */
package com.jallerex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jallerex.R;
import com.jallerex.TestSupport;
import com.jallerex.core.MainActivity;
import com.jallerex.wallets.DatabaseConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    /**
     * An ASW in troy ounces times this gives grams, so 2 × 0.7734 oz is about 48.11 gr.
     */
    private static final double G = 31.1034768; // grams per troy ounce
    /**
     * The order counts: storePrices gives the first four entries the prices it is passed and
     * writes 1.0 for the other nine.
     */
    private static final String[] CURRENCIES = {"usd", "eur", "gbp", "cad", "aud", "brl", "chf",
            "cny", "inr", "jpy", "mxn", "rub", "zar"};

    /**
     * Set again before each test; the helpers write prices to it and the waits poll it for keys
     * written by the activity.
     */
    private SharedPreferences prefs;

    @Before
    public void freshApp() {
        // The activity reads these same default preferences, so values committed here are the ones
        // it shows.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // openWithData waits until num_items equals the inserted count, so a count left over from
        // an earlier test could end that wait too early.
        MainActivity.num_items = 0; // static: nothing has counted this test's wallet yet
    }

    /** Prices in USD, EUR, GBP, CAD (the rest 1.0) on the scale "metric" selects. */
    private void storePrices(boolean ounces, double usd, double eur, double gbp, double cad, double ratio) {
        // "metric" true selects the ounce scale ("ASW (Toz)"), and false selects grams. Each
        // double is stored as a string through "" + value, so 0.80 becomes "0.8". The USD price is
        // also written to "xag".
        SharedPreferences.Editor editor = prefs.edit().putBoolean("metric", ounces)
                .putString("use_cur", "USD").putString("xag", "" + usd).putString("gs_ratio", "" + ratio);
        double[] first = {usd, eur, gbp, cad};
        for (int i = 0; i < CURRENCIES.length; i++) {
            // For example, i = 1 writes "eur_xag" = "0.74" and i = 8 writes "jpy_xag" = "1.0".
            editor.putString(CURRENCIES[i] + "_xag", "" + (i < 4 ? first[i] : 1.0));
        }
        // commit writes synchronously, so the prices are present before any activity is built.
        editor.commit();
    }

    /**
     * Argument order: name, four blanks, ASW, a blank, quantity, stored value (mv "0" takes the
     * value from the price), currency, two image fields, sort order "1", cost, buy and sell dates
     * "--", and a note.
     */
    private void addItem(String name, String asw, String quantity, String mv, String cur, String cost) {
        new DatabaseConnector(RuntimeEnvironment.getApplication()).insertItem(name, "", "", "", "",
                asw, "", quantity, mv, cur, "no_image", "no_image", "1", cost, "--", "--", "no note text");
    }

    /** Opens View, waits for the wallet to reach the preferences, and opens View again. */
    private ViewActivity openWithData(int items) {
        // The first launch is only there to get the wallet counted and its per-item keys into
        // preferences.
        ViewActivity first = Robolectric.buildActivity(ViewActivity.class).setup().get();
        // The last item's key proves that every item was written; for example, two items wait for
        // "cur_1".
        TestSupport.waitFor(() -> MainActivity.num_items == items && prefs.contains("cur_" + (items - 1)));
        first.finish();
        return Robolectric.buildActivity(ViewActivity.class).setup().get();
    }

    /**
     * Returns the view of the first fragment of the given class, or fails the test with that
     * class's name when no such tab exists.
     */
    private static View tab(ViewActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * The tests read row 0 as the header, rows 1..n as items and, with two items, row 3 as the
     * total; a non-TableRow child or a non-TextView cell would fail the cast.
     */
    private static TextView cell(View tab, int table, int row, int column) {
        TableLayout layout = tab.findViewById(table);
        return (TextView) ((TableRow) layout.getChildAt(row)).getChildAt(column);
    }

    /**
     * Drops currency signs, grouping commas and letters, so "$-16.86" parses as -16.86.
     */
    private static double num(TextView text) {
        return Double.parseDouble(text.getText().toString().replaceAll("[^0-9.\\-]", ""));
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void viewTabsSummariseTheWalletAndHintOnce() {
        // Prices are per gram ("metric" off): 0.80 USD, with a gold/silver ratio of 80.
        storePrices(false, 0.80, 0.74, 0.63, 1.10, 80);
        // Asks for the onboarding hint on the first launch only.
        prefs.edit().putBoolean(ViewActivity.VIEW_ONBOARD, true).commit();
        addItem("Morgan Dollar", "0.7734", "2", "0", "USD", "30");
        addItem("Maple Leaf", "1.0", "3", "0", "USD", "100");

        ViewActivity first = Robolectric.buildActivity(ViewActivity.class).setup().get();
        DialogFragment hint = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("viewHintDialog");
        assertEquals(first.getString(R.string.view_onboarding), text(hint.getView(), R.id.hint_message));
        // "Got it" has to clear VIEW_ONBOARD, which is checked at the end of the test, so the
        // second launch shows no hint.
        hint.getView().findViewById(R.id.hint_got_it).performClick();
        TestSupport.waitFor(() -> MainActivity.num_items == 2 && prefs.contains("cur_1"));
        first.finish();

        ViewActivity view = Robolectric.buildActivity(ViewActivity.class).setup().get();
        // A second launch after the hint was dismissed must not show the hint again.
        assertNull(view.getSupportFragmentManager().findFragmentByTag("viewHintDialog"));

        // Detail: grams and value at 0.80 USD per gram
        double asw1 = 2 * 0.7734 * G, asw2 = 3 * 1.0 * G;
        // asw1 ≈ 48.111 gr and asw2 ≈ 93.310 gr; at 0.80 USD these give value1 ≈ 38.49, value2 ≈
        // 74.65 and total ≈ 113.14.
        double value1 = asw1 * 0.80, value2 = asw2 * 0.80, total = value1 + value2;
        View detail = tab(view, SummaryItemsFragment.class);
        assertEquals("ASW (gr)", cell(detail, R.id.tableLayout1, 0, 3).getText().toString());
        assertEquals("VALUE (USD)", cell(detail, R.id.tableLayout1, 0, 4).getText().toString());
        assertEquals("Morgan Dollar", cell(detail, R.id.tableLayout1, 1, 1).getText().toString());
        assertEquals("3", cell(detail, R.id.tableLayout1, 2, 2).getText().toString());
        // Gram values are compared within 0.0001, while money values are compared within 0.005
        // because cells show two decimals.
        assertEquals(asw1, num(cell(detail, R.id.tableLayout1, 1, 3)), 0.0001);
        assertEquals(value2, num(cell(detail, R.id.tableLayout1, 2, 4)), 0.005);
        assertEquals("Total", cell(detail, R.id.tableLayout1, 3, 0).getText().toString());
        assertEquals(asw1 + asw2, num(cell(detail, R.id.tableLayout1, 3, 3)), 0.0001);
        assertEquals(total, num(cell(detail, R.id.tableLayout1, 3, 4)), 0.005);

        // Profit / Loss: 38.49 - 30 and 74.65 - 100 make a loss, shown in red
        View profit = tab(view, SummaryReturnFragment.class);
        // Column 4 is value minus cost: 38.49 − 30 = 8.49 and 74.65 − 100 = −25.35.
        assertEquals(value1 - 30, num(cell(profit, R.id.tableLayout2, 1, 4)), 0.005);
        assertEquals(value2 - 100, num(cell(profit, R.id.tableLayout2, 2, 4)), 0.005);
        TextView totalReturn = cell(profit, R.id.tableLayout2, 3, 4);
        assertEquals(total - 130, num(totalReturn), 0.005);
        // The total of 113.14 − 130 ≈ −16.86 is negative, so the total return is shown in red.
        assertEquals(ContextCompat.getColor(view, R.color.red), totalReturn.getCurrentTextColor());
        // The fragment's static fields keep the computed total and gold equivalent; eig ≈ 141.42 /
        // 80 ≈ 1.768 gr.
        assertEquals(total, SummaryReturnFragment.totalValueDouble, 0.005);
        assertEquals((asw1 + asw2) / 80, SummaryReturnFragment.eig, 0.0001);

        // Summary
        View summary = tab(view, SummaryValueFragment.class);
        // The label joins the "use_cur" currency with the unit chosen by "metric".
        assertEquals("USD & gr", text(summary, R.id.curmetLabelTextView));
        assertEquals("2", text(summary, R.id.totalitemsTextView));
        assertEquals(asw1 + asw2, Double.parseDouble(text(summary, R.id.totalsilverTextView).replace(",", "")), 0.0001);
        assertEquals("$" + String.format("%.2f", total), text(summary, R.id.totalvalueTextView));
        assertEquals(total - 130, num((TextView) summary.findViewById(R.id.profitLossTextView)), 0.005);
        // Average cost is total cost per gram held: 130 / 141.42 ≈ 0.919.
        assertEquals(130 / (asw1 + asw2), Double.parseDouble(text(summary, R.id.averageCostTextView)), 0.0001);
        assertEquals("0.80", text(summary, R.id.silverpriceTextView));
        // The gold price is the silver price times the ratio: 0.80 × 80 = 64.00.
        assertEquals("64.00", text(summary, R.id.goldpriceTextView));
        assertEquals("80:1", text(summary, R.id.ratioTextView));
        assertEquals("Value in EUR", text(summary, R.id.valueinCUR2LabelTextView));
        // The USD total is converted by the ratio of each currency's price to the USD price, so
        // 113.14 × 0.74 / 0.80 ≈ 104.65 EUR.
        assertEquals(total * 0.74 / 0.80, Double.parseDouble(text(summary, R.id.valueinCUR2TextView)), 0.005);
        assertEquals(total * 0.63 / 0.80, Double.parseDouble(text(summary, R.id.valueinCUR3TextView)), 0.005);
        assertEquals(total * 1.10 / 0.80, Double.parseDouble(text(summary, R.id.valueinCUR4TextView)), 0.005);
        assertEquals("Gold equivalent (gr):", text(summary, R.id.valueingoldLabelTextView));
        assertEquals((asw1 + asw2) / 80, Double.parseDouble(text(summary, R.id.valueingoldTextView)), 0.0001);
        // The default is true, so reading false proves the flag was written.
        assertFalse(prefs.getBoolean(ViewActivity.VIEW_ONBOARD, true));
    }

    @Test
    public void customPriceReplacesTheMarketPrice() {
        storePrices(false, 0.80, 0.74, 0.63, 1.10, 80);
        addItem("Morgan Dollar", "0.7734", "2", "0", "USD", "30");
        addItem("Maple Leaf", "1.0", "3", "0", "USD", "100");
        // 40.00 per ounce, set in Settings as cents
        prefs.edit().putBoolean("custom_price_set", true).putInt("xx", 4000).commit();

        ViewActivity view = openWithData(2);

        // 40.00 / 31.1034768 ≈ 1.286 per gram.
        double perGram = 40.00 / G;
        // Ounces times the ounce price give the same result as grams times perGram: value1 =
        // 1.5468 × 40 ≈ 61.87 and value2 = 120.
        double value1 = 2 * 0.7734 * 40.00, value2 = 3 * 40.00;
        View detail = tab(view, SummaryItemsFragment.class);
        assertEquals(value1, num(cell(detail, R.id.tableLayout1, 1, 4)), 0.005);
        assertEquals(value1 + value2, num(cell(detail, R.id.tableLayout1, 3, 4)), 0.005);
        // 61.87 - 30 and 120 - 100: now a gain, shown in green
        TextView totalReturn = cell(tab(view, SummaryReturnFragment.class), R.id.tableLayout2, 3, 4);
        assertEquals(value1 + value2 - 130, num(totalReturn), 0.005);
        // 181.87 − 130 ≈ 51.87 is positive, so the total return is shown in dark green.
        assertEquals(ContextCompat.getColor(view, R.color.dark_green), totalReturn.getCurrentTextColor());
        View summary = tab(view, SummaryValueFragment.class);
        // The silver price is shown per gram when "metric" is off, here "1.29".
        assertEquals(String.format("%.2f", perGram), text(summary, R.id.silverpriceTextView));
        // The gold price still comes from the stored xag times the ratio (0.80 × 80), not from the
        // custom price.
        assertEquals("64.00", text(summary, R.id.goldpriceTextView));
        // The ratio is recomputed from the custom price: 64.00 / 1.286 ≈ 49.77, shown as "50:1".
        assertEquals(Math.round(64.00 / perGram) + ":1", text(summary, R.id.ratioTextView));
    }

    @Test
    public void ouncesAndStoredValuesInAnotherCurrency() {
        // Per-ounce prices; the second item keeps its own value, entered in EUR
        storePrices(true, 25.00, 23.00, 20.00, 34.00, 80);
        addItem("Morgan Dollar", "0.7734", "2", "0", "USD", "");
        addItem("Old Thaler", "0.5", "1", "50", "EUR", "40");

        ViewActivity view = openWithData(2);

        // value1 = 1.5468 × 25 ≈ 38.67. The EUR amounts are converted by 25/23: 50 EUR ≈ 54.35 USD
        // and 40 EUR ≈ 43.48 USD.
        double value1 = 2 * 0.7734 * 25.00, value2 = 50 * 25.00 / 23.00, cost2 = 40 * 25.00 / 23.00;
        View detail = tab(view, SummaryItemsFragment.class);
        // With "metric" on, ASW stays in troy ounces and no gram factor is applied.
        assertEquals("ASW (Toz)", cell(detail, R.id.tableLayout1, 0, 3).getText().toString());
        assertEquals(2 * 0.7734, num(cell(detail, R.id.tableLayout1, 1, 3)), 0.0001);
        assertEquals(value1, num(cell(detail, R.id.tableLayout1, 1, 4)), 0.005);
        assertEquals(value2, num(cell(detail, R.id.tableLayout1, 2, 4)), 0.005);

        // No cost: "?" and left out of the total and the average cost
        View profit = tab(view, SummaryReturnFragment.class);
        // The first item was inserted with an empty cost.
        assertEquals("?", cell(profit, R.id.tableLayout2, 1, 4).getText().toString());
        assertEquals(cost2, num(cell(profit, R.id.tableLayout2, 2, 3)), 0.005);
        // Only the second item counts toward the total: 54.35 − 43.48 ≈ 10.87.
        assertEquals(value2 - cost2, num(cell(profit, R.id.tableLayout2, 3, 4)), 0.005);

        View summary = tab(view, SummaryValueFragment.class);
        assertEquals("USD & Toz", text(summary, R.id.curmetLabelTextView));
        // The average covers only the second item's 0.5 oz: 43.48 / 0.5 ≈ 86.96.
        assertEquals(cost2 / 0.5, Double.parseDouble(text(summary, R.id.averageCostTextView)), 0.005);
        // The gold equivalent still uses every item's ounces, 2.0468 / 80 ≈ 0.0256.
        assertEquals((2 * 0.7734 + 0.5) / 80, Double.parseDouble(text(summary, R.id.valueingoldTextView)), 0.0001);
    }

    @Test
    public void hintClosesAfterTheScreenIsRecreated() {
        storePrices(false, 0.80, 0.74, 0.63, 1.10, 80);
        prefs.edit().putBoolean(ViewActivity.VIEW_ONBOARD, true).commit();
        // setup() takes the activity through resume, which shows the hint because VIEW_ONBOARD is
        // set.
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class).setup();

        controller.recreate(); // e.g. a rotation while the hint is shown
        FragmentManager fm = controller.get().getSupportFragmentManager();
        ((DialogFragment) fm.findFragmentByTag("viewHintDialog")).getView().findViewById(R.id.hint_got_it).performClick();
        // The dialog is removed asynchronously, so the test waits rather than asserting at once.
        TestSupport.waitFor(() -> fm.findFragmentByTag("viewHintDialog") == null);
    }

    @Test
    public void tablesAreBuiltOnceWhenATabViewIsRecreated() {
        storePrices(false, 0.80, 0.74, 0.63, 1.10, 80);
        addItem("Morgan Dollar", "0.7734", "2", "0", "USD", "30");
        addItem("Maple Leaf", "1.0", "3", "0", "USD", "100");
        ViewActivity view = openWithData(2);

        // Same fragment instances, new views
        FragmentManager fm = view.getSupportFragmentManager();
        // Detaching and attaching each fragment keeps the instances but makes them build new
        // views, which is the case where rows could be added twice.
        for (Fragment f : fm.getFragments()) {
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }

        // (1.5468 + 3) oz × G × 0.80 ≈ 113.14.
        double total = (2 * 0.7734 + 3) * G * 0.80;
        View detail = tab(view, SummaryItemsFragment.class);
        // Building the rows a second time would leave more than the five children that a single
        // build leaves.
        assertEquals(5, ((TableLayout) detail.findViewById(R.id.tableLayout1)).getChildCount());
        assertEquals(total, num(cell(detail, R.id.tableLayout1, 3, 4)), 0.005);
        View profit = tab(view, SummaryReturnFragment.class);
        assertEquals(5, ((TableLayout) profit.findViewById(R.id.tableLayout2)).getChildCount());
        assertEquals(total - 130, num(cell(profit, R.id.tableLayout2, 3, 4)), 0.005);
    }

    @Test
    public void storedValueInAnotherOfTheThirteenCurrencies() {
        storePrices(true, 25.00, 23.00, 20.00, 34.00, 80);
        // This overrides the 1.0 that storePrices wrote for AUD.
        prefs.edit().putString("aud_xag", "38.00").commit();
        addItem("Kookaburra", "1.0", "1", "76", "AUD", "");

        ViewActivity view = openWithData(1);

        // 76 AUD at 38.00 AUD and 25.00 USD an ounce is 50.00 USD
        assertEquals(50.00, num(cell(tab(view, SummaryItemsFragment.class), R.id.tableLayout1, 1, 4)), 0.005);
        // Column 2 of the profit table holds the item's value, 50.00.
        assertEquals(50.00, num(cell(tab(view, SummaryReturnFragment.class), R.id.tableLayout2, 1, 2)), 0.005);
        // The static total also reflects the AUD conversion.
        assertEquals(50.00, SummaryReturnFragment.totalValueDouble, 0.005);
    }
}
