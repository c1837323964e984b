/*
 * Builds a read-only summary table of stored items from default SharedPreferences: one row per
 * item with name, quantity, pure silver weight (ASW) and value, then a bold Total row.
 * onCreateView first fills five parallel string lists, one per column. It seeds headers and
 * placeholders, then inserts item rows while computing running totals, and only then turns each
 * list index into a TableRow. Item fields come from zero-based keys such as "Name_0" and "mv_0".
 * An item with a positive stored value is shown at that value, converted into the settings
 * currency; any other item is priced from weight, quantity and the current silver price. Totals
 * and the gold equivalent go into public static fields shared by all instances, and
 * createTableLayout reads them to fill the Total row.
 */
package com.jallerex.view;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jallerex.Helpers.CustomPriceHelper;
import com.jallerex.R;
import com.jallerex.core.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SummaryItemsFragment extends Fragment {
    private static final String TAG = "SummaryItemsFragment";

    /**
     * Captured once, when the instance is constructed, as one more than the item count, so the
     * loop in populateArrayListsForView runs over 1..num_items. A later change to
     * MainActivity.num_items is not seen by this instance. With num_items 3 this is 4, and table
     * rows 1, 2 and 3 are filled.
     */
    private int item_number = MainActivity.num_items + 1;
    /**
     * Set in onCreateView from the table's layout tag. When true, createTableLayout limits each
     * name cell to one ellipsized line.
     */
    boolean smallPortraitScreen;

    public static final String EXTRA_NAMELIST = "name_list";

    TableLayout table;

    // formatter for quantity
    DecimalFormat quantityFormat;
    // formatter for ASW
    DecimalFormat finenessFormat;
    // formatter for price
    DecimalFormat valueFormat;
    // formatter for exceptionally high values
    DecimalFormat excessiveFormat;

    /**
     * The three price fields start at 0.0 and are replaced from preferences before any item is
     * priced. quantityFormat groups thousands (1234 gives "1,234"), finenessFormat keeps three to
     * four decimals (1.5 gives "1.500", 1.23456 gives "1.2346"), and valueFormat keeps two.
     * excessiveFormat gives one-decimal scientific notation (12345678901 gives "1.2E10"). Grouping
     * and decimal symbols follow the default locale.
     */
    public SummaryItemsFragment() {
        silverPrice = 0.0;
        goldSilverRatio = 0.0;
        goldPrice = 0.0;
        quantityFormat = new DecimalFormat("#,###");
        finenessFormat = new DecimalFormat("###,###,###,##0.000#");
        valueFormat = new DecimalFormat("###,###,###,##0.00");
        excessiveFormat = new DecimalFormat("0.0E0");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sumitems_master, container, false);
        setHasOptionsMenu(true);

        // These two steps must run in this order and before createTableLayout. Population inserts
        // item rows at indexes 1..n, and those only land between the header and the Total
        // placeholder once the headers and placeholders are seeded.
        setupArrayListsForView();
        populateArrayListsForView();

        table = rootView.findViewById(R.id.tableLayout1);

        // The layout must set a tag on tableLayout1, because a null tag would make toString()
        // throw. The tag text is only checked for containing "small_portrait_screen"; any other
        // tag leaves names unclipped.
        final String sw = table.getTag().toString();

        if (sw.contains("small_portrait_screen")) {
            smallPortraitScreen = true;
        } else {
            smallPortraitScreen = false;
        }

        // Table Creation
        createTableLayout();

        return rootView;
    }

    /**
     * Five parallel column lists: index k of each list becomes table row k, so all five must end
     * with the same length. createTableLayout sizes the table from row_num alone and reads the
     * other four at the same index.
     */
    List<String> row_num = new ArrayList<>();
    List<String> row_name = new ArrayList<>();
    List<String> row_quantity = new ArrayList<>();
    List<String> row_ASW = new ArrayList<>();
    List<String> row_value = new ArrayList<>();
    /**
     * Seeds each column with a header at index 0 and two placeholders. Items are later inserted at
     * 1..n, which pushes the placeholders to n+1 (the Total row) and n+2 (a blank row). With 2
     * items, row_num ends as ["", "Item 1", "Item 2", "Total", ""]. The lists are cleared first,
     * so a view rebuilt on the same instance does not append the rows again.
     */
    private void setupArrayListsForView() {

        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        row_num.clear();
        row_name.clear();
        row_quantity.clear();
        row_ASW.clear();
        row_value.clear();

        // "metric" only picks the ASW header here: true gives "ASW (Toz)", false gives "ASW (gr)".
        // This matches populateArrayListsForView, which shows weights as stored when it is true
        // and multiplies them by 31.1034768 when it is false.
        Boolean metric = mSharedPrefs.getBoolean("metric", false);

        // row_num is the only column whose placeholder carries text. "Total" sits at index 1 until
        // items push it down, and createTableLayout finds that row by its position, not by this
        // label.
        row_num.add("");
        row_num.add("Total");
        row_num.add("");

        row_name.add("NAME");
        for (int j = 0; j < 2; j++) {
            row_name.add("");
        }

        row_quantity.add("QTY");
        for (int j = 0; j < 2; j++) {
            row_quantity.add("");
        }

        if (metric) {
            row_ASW.add("ASW (Toz)");
        } else {
            row_ASW.add("ASW (gr)");
        }
        for (int j = 0; j < 2; j++) {
            row_ASW.add("");
        }

        String use_cur = mSharedPrefs.getString("use_cur", null);
        // String concatenation turns a missing "use_cur" into "VALUE (null)"; with "EUR" stored,
        // the header reads "VALUE (EUR)".
        row_value.add("VALUE (" + use_cur + ")");
        for (int j = 0; j < 2; j++) {
            row_value.add("");
        }

    }

    /**
     * Running sum of quantities, reset at the start of each pass with items; only its formatted
     * form, totalQuantitys, is kept in a static field.
     */
    int totalQuantity;
    /**
     * These static totals and formatted strings are shared by every instance of this fragment and
     * overwritten on each populate pass. createTableLayout reads totalASWs and totalValues from
     * here.
     */
    public static Double totalASW;
    public static Double totalValue;
    /**
     * Gold equivalent: totalASW divided by the gold/silver ratio, recomputed after each item so it
     * ends as the figure for all items. It is 0.0 when there are no items.
     */
    public static Double eig;
    public static String goldps;
    public static String silverps;
    public static String gsrp;
    public static String totalValues;
    public static String totalASWs;
    public static String totalQuantitys;
    /**
     * Working values for the item loop. They are fields rather than locals, so after the loop ends
     * they keep the last item's values.
     */
    Double silverPrice;
    Double goldSilverRatio;
    Double goldPrice;
    /**
     * Settings currency from "use_cur", the target of every conversion below.
     */
    String mCur;
    String cur;
    int quantity;
    double mASW;
    double asw;
    String mMarketValue;
    double marketValue;
    Double itemValue;
    String valueText;
    String quantityText;

    /**
     * Fills the item rows and totals. For each item it reads the zero-based keys and adds the
     * number, name and ASW cells. It then takes either the stored-value path ("mv_<n>" above 0,
     * converted to the settings currency) or the computed path (quantity times per-unit ASW times
     * silver price). Both paths add quantity and value cells and update the running totals.
     * Numbers are parsed with Integer.parseInt and Double.parseDouble, so a missing or non-numeric
     * "xag", "gs_ratio", "mv_<n>" or "<code>_xag" entry throws.
     */
    private void populateArrayListsForView() {

        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // With no items, only eig is reset here; the else branch at the end zeroes and formats
        // totalASW and totalValue.
        if (MainActivity.num_items == 0) {
            eig = 0.0;
        }

        if (MainActivity.num_items > 0) {
            // reset running totals
            totalQuantity = 0;
            totalASW = 0.0;
            totalValue = 0.0;
            itemValue = 0.0;
            eig = 0.0;

            // Preference index for the current item, one behind the table index i: table row 1
            // reads "Name_0", "Quantity_0", and so on.
            int showItemNum = 0;

            // get custom price value from preferences
            Boolean customPrice = mSharedPrefs.getBoolean("custom_price_set", false);
            // The price source is chosen before the loop: CustomPriceHelper when
            // "custom_price_set" is true, otherwise the stored "xag" price and "gs_ratio" ratio.
            // Each pricing branch below repeats the same choice per item and reloads the same
            // values.
            if (customPrice) {
                CustomPriceHelper customPriceHelper = new CustomPriceHelper(getContext());
                silverPrice = customPriceHelper.getCustomPriceAsDouble();
                gsrp = customPriceHelper.getCustomGSRAsString();
                goldSilverRatio = Double.parseDouble(gsrp);
            } else {
                // "xag" is read with an empty default, so a missing entry makes parseDouble throw
                // NumberFormatException. A missing "gs_ratio" passes null to parseDouble, which
                // throws NullPointerException.
                silverPrice = Double.parseDouble(mSharedPrefs.getString("xag", ""));
                gsrp = mSharedPrefs.getString("gs_ratio", null);
                goldSilverRatio = Double.parseDouble(gsrp);
            }

            mCur = mSharedPrefs.getString("use_cur", null);
            Log.i(TAG, "silverp = " + silverPrice);
            Log.i(TAG, "mCur = " + mCur);

            // Runs item_number - 1 times. Each pass inserts at index i, so with the Total
            // placeholder starting at index 1, the items end up in order at 1..n with Total at
            // n+1.
            for (int i = 1; i < item_number; i++) {

                // get name value
                String mName = mSharedPrefs.getString("Name_" + showItemNum, null);

                row_num.add(i, "Item " + (i));
                row_name.add(i, mName);

                // get quantity value
                if (mSharedPrefs.getString("Quantity_" + showItemNum, null) != null
                        && !mSharedPrefs.getString("Quantity_" + showItemNum, null).isEmpty()) {
                    // A blank or missing quantity counts as 0. Any other text must be a whole
                    // number, since Integer.parseInt throws on "1.5".
                    quantity = Integer.parseInt(mSharedPrefs.getString("Quantity_" + showItemNum, ""));
                } else {
                    quantity = 0;
                }

                // get ASW value
                if (mSharedPrefs.getString("ASW_" + showItemNum, null) != null
                        && !mSharedPrefs.getString("ASW_" + showItemNum, null).isEmpty()) {
                    // mASW is the per-unit weight; asw is the row weight, per-unit times quantity.
                    // Per-unit 0.7734 with quantity 2 gives asw 1.5468.
                    mASW = Double.parseDouble(mSharedPrefs.getString("ASW_" + showItemNum, ""));
                    asw = Double.parseDouble(mSharedPrefs.getString("ASW_" + showItemNum, "")) * quantity;
                } else {
                    mASW = 0.0;
                    asw = 0.0;
                }

                if (mSharedPrefs.getBoolean("metric", false)) {
                    // Below 10000000001 the fixed-decimal format is used, and at or above it
                    // excessiveFormat, so 25000000000 shows as "2.5E10". The same threshold
                    // applies to every value and total below.
                    if (asw < 10000000001.00) {
                        row_ASW.add(i, finenessFormat.format(asw));
                    } else {
                        row_ASW.add(i, excessiveFormat.format(asw));
                    }
                } else {
                    // troy ounces to grams
                    final double multiplyValue = 31.1034768;
                    // Only the displayed row weight is converted here: 1.5468 times 31.1034768 is
                    // about 48.110858, shown as "48.1109". mASW stays per-unit and unconverted and
                    // is converted separately for the totals and for pricing.
                    asw = asw * multiplyValue;
                    if (asw < 10000000001.00) {
                        row_ASW.add(i, finenessFormat.format(asw));
                    } else {
                        row_ASW.add(i, excessiveFormat.format(asw));
                    }
                }

                // get value
                mMarketValue = mSharedPrefs.getString("mv_" + showItemNum, null);
                // "mv_<n>" must be present and numeric for every item, because the empty default
                // does not parse. A value of 0 or below selects the computed-price path further
                // down.
                marketValue = Double.parseDouble(mSharedPrefs.getString("mv_" + showItemNum, ""));

                // Stored-value path: the item's own market value is used, converted to the
                // settings currency when its "cur_<n>" differs from mCur.
                if (marketValue > 0) {
                    // calculate a running sum of ASW
                    if (mSharedPrefs.getBoolean("metric", false)) {
                        // totalASW uses the same unit as the displayed cells: the stored weight
                        // when "metric" is true, times 31.1034768 otherwise. For example, mASW
                        // 0.7734 with quantity 2 adds about 48.11 in the non-metric case.
                        totalASW = totalASW + (mASW * quantity);
                    } else {
                        totalASW = totalASW + (mASW * 31.1034768) * quantity;
                    }

                    // get custom price value from preferences
                    if (mSharedPrefs.getBoolean("custom_price_set", false)) {
                        CustomPriceHelper customPriceHelper = new CustomPriceHelper(getContext());
                        silverPrice = customPriceHelper.getCustomPriceAsDouble();
                        gsrp = customPriceHelper.getCustomGSRAsString();
                        goldSilverRatio = Double.parseDouble(gsrp);
                    } else {
                        silverPrice = Double.parseDouble(mSharedPrefs.getString("xag", ""));
                        gsrp = mSharedPrefs.getString("gs_ratio", null);
                        goldSilverRatio = Double.parseDouble(gsrp);
                    }

                    // get gold equivalent
                    eig = totalASW / goldSilverRatio;

                    // calculate a running sum of quantity
                    totalQuantity = totalQuantity + quantity;

                    // mCur.equals(cur) treats a null cur as a mismatch, and the switch on a null
                    // string then throws NullPointerException. Every stored-value item therefore
                    // needs a "cur_<n>" entry, and "use_cur" must be set or mCur.equals throws.
                    cur = mSharedPrefs.getString("cur_" + showItemNum, null);
                    Log.i(TAG, "cur = " + cur);

                    // If the record's "cur" and the selected "cur" in Settings don't match,
                    // perform "cur" conversion
                    if (!mCur.equals(cur)) {
                        // All thirteen "<code>_xag" prices are parsed before the switch, so each
                        // must hold a number even though one conversion uses only two of them. An
                        // empty one throws NumberFormatException.
                        String currentPriceStringUSD = mSharedPrefs.getString("usd_xag", "");
                        String currentPriceStringEUR = mSharedPrefs.getString("eur_xag", "");
                        String currentPriceStringGBP = mSharedPrefs.getString("gbp_xag", "");
                        String currentPriceStringCAD = mSharedPrefs.getString("cad_xag", "");
                        String currentPriceStringAUD = mSharedPrefs.getString("aud_xag", "");
                        String currentPriceStringBRL = mSharedPrefs.getString("brl_xag", "");
                        String currentPriceStringCHF = mSharedPrefs.getString("chf_xag", "");
                        String currentPriceStringCNY = mSharedPrefs.getString("cny_xag", "");
                        String currentPriceStringINR = mSharedPrefs.getString("inr_xag", "");
                        String currentPriceStringJPY = mSharedPrefs.getString("jpy_xag", "");
                        String currentPriceStringMXN = mSharedPrefs.getString("mxn_xag", "");
                        String currentPriceStringRUB = mSharedPrefs.getString("rub_xag", "");
                        String currentPriceStringZAR = mSharedPrefs.getString("zar_xag", "");
                        double currentPriceUSD = Double.parseDouble(currentPriceStringUSD);
                        double currentPriceEUR = Double.parseDouble(currentPriceStringEUR);
                        double currentPriceGBP = Double.parseDouble(currentPriceStringGBP);
                        double currentPriceCAD = Double.parseDouble(currentPriceStringCAD);
                        double currentPriceAUD = Double.parseDouble(currentPriceStringAUD);
                        double currentPriceBRL = Double.parseDouble(currentPriceStringBRL);
                        double currentPriceCHF = Double.parseDouble(currentPriceStringCHF);
                        double currentPriceCNY = Double.parseDouble(currentPriceStringCNY);
                        double currentPriceINR = Double.parseDouble(currentPriceStringINR);
                        double currentPriceJPY = Double.parseDouble(currentPriceStringJPY);
                        double currentPriceMXN = Double.parseDouble(currentPriceStringMXN);
                        double currentPriceRUB = Double.parseDouble(currentPriceStringRUB);
                        double currentPriceZAR = Double.parseDouble(currentPriceStringZAR);
                        // Converts by the ratio of silver prices: value × price(target) /
                        // price(source). For example, 100 in USD with usd_xag 25 and eur_xag 23
                        // becomes 100 × 23 / 25 = 92 EUR. For a USD, EUR, GBP or CAD record, a
                        // target outside the thirteen leaves the value unchanged.
                        switch (cur) {
                            case "USD":
                                // The checks are independent ifs, but at most one can match,
                                // because mCur equals a single string.
                                if (mCur.equals("USD")) {
                                    marketValue = marketValue * (currentPriceUSD / currentPriceUSD);
                                }
                                if (mCur.equals("EUR")) {
                                    marketValue = marketValue * (currentPriceEUR / currentPriceUSD);
                                }
                                if (mCur.equals("GBP")) {
                                    marketValue = marketValue * (currentPriceGBP / currentPriceUSD);
                                }
                                if (mCur.equals("CAD")) {
                                    marketValue = marketValue * (currentPriceCAD / currentPriceUSD);
                                }
                                if (mCur.equals("AUD")) {
                                    marketValue = marketValue * (currentPriceAUD / currentPriceUSD);
                                }
                                if (mCur.equals("BRL")) {
                                    marketValue = marketValue * (currentPriceBRL / currentPriceUSD);
                                }
                                if (mCur.equals("CHF")) {
                                    marketValue = marketValue * (currentPriceCHF / currentPriceUSD);
                                }
                                if (mCur.equals("CNY")) {
                                    marketValue = marketValue * (currentPriceCNY / currentPriceUSD);
                                }
                                if (mCur.equals("INR")) {
                                    marketValue = marketValue * (currentPriceINR / currentPriceUSD);
                                }
                                if (mCur.equals("JPY")) {
                                    marketValue = marketValue * (currentPriceJPY / currentPriceUSD);
                                }
                                if (mCur.equals("MXN")) {
                                    marketValue = marketValue * (currentPriceMXN / currentPriceUSD);
                                }
                                if (mCur.equals("RUB")) {
                                    marketValue = marketValue * (currentPriceRUB / currentPriceUSD);
                                }
                                if (mCur.equals("ZAR")) {
                                    marketValue = marketValue * (currentPriceZAR / currentPriceUSD);
                                }
                                break;
                            case "EUR":
                                if (mCur.equals("USD")) {
                                    marketValue = marketValue * (currentPriceUSD / currentPriceEUR);
                                }
                                if (mCur.equals("EUR")) {
                                    marketValue = marketValue * (currentPriceEUR / currentPriceEUR);
                                }
                                if (mCur.equals("GBP")) {
                                    marketValue = marketValue * (currentPriceGBP / currentPriceEUR);
                                }
                                if (mCur.equals("CAD")) {
                                    marketValue = marketValue * (currentPriceCAD / currentPriceEUR);
                                }
                                if (mCur.equals("AUD")) {
                                    marketValue = marketValue * (currentPriceAUD / currentPriceEUR);
                                }
                                if (mCur.equals("BRL")) {
                                    marketValue = marketValue * (currentPriceBRL / currentPriceEUR);
                                }
                                if (mCur.equals("CHF")) {
                                    marketValue = marketValue * (currentPriceCHF / currentPriceEUR);
                                }
                                if (mCur.equals("CNY")) {
                                    marketValue = marketValue * (currentPriceCNY / currentPriceEUR);
                                }
                                if (mCur.equals("INR")) {
                                    marketValue = marketValue * (currentPriceINR / currentPriceEUR);
                                }
                                if (mCur.equals("JPY")) {
                                    marketValue = marketValue * (currentPriceJPY / currentPriceEUR);
                                }
                                if (mCur.equals("MXN")) {
                                    marketValue = marketValue * (currentPriceMXN / currentPriceEUR);
                                }
                                if (mCur.equals("RUB")) {
                                    marketValue = marketValue * (currentPriceRUB / currentPriceEUR);
                                }
                                if (mCur.equals("ZAR")) {
                                    marketValue = marketValue * (currentPriceZAR / currentPriceEUR);
                                }
                                break;
                            case "GBP":
                                if (mCur.equals("USD")) {
                                    marketValue = marketValue * (currentPriceUSD / currentPriceGBP);
                                }
                                if (mCur.equals("EUR")) {
                                    marketValue = marketValue * (currentPriceEUR / currentPriceGBP);
                                }
                                if (mCur.equals("GBP")) {
                                    marketValue = marketValue * (currentPriceGBP / currentPriceGBP);
                                }
                                if (mCur.equals("CAD")) {
                                    marketValue = marketValue * (currentPriceCAD / currentPriceGBP);
                                }
                                if (mCur.equals("AUD")) {
                                    marketValue = marketValue * (currentPriceAUD / currentPriceGBP);
                                }
                                if (mCur.equals("BRL")) {
                                    marketValue = marketValue * (currentPriceBRL / currentPriceGBP);
                                }
                                if (mCur.equals("CHF")) {
                                    marketValue = marketValue * (currentPriceCHF / currentPriceGBP);
                                }
                                if (mCur.equals("CNY")) {
                                    marketValue = marketValue * (currentPriceCNY / currentPriceGBP);
                                }
                                if (mCur.equals("INR")) {
                                    marketValue = marketValue * (currentPriceINR / currentPriceGBP);
                                }
                                if (mCur.equals("JPY")) {
                                    marketValue = marketValue * (currentPriceJPY / currentPriceGBP);
                                }
                                if (mCur.equals("MXN")) {
                                    marketValue = marketValue * (currentPriceMXN / currentPriceGBP);
                                }
                                if (mCur.equals("RUB")) {
                                    marketValue = marketValue * (currentPriceRUB / currentPriceGBP);
                                }
                                if (mCur.equals("ZAR")) {
                                    marketValue = marketValue * (currentPriceZAR / currentPriceGBP);
                                }
                                break;
                            case "CAD":
                                if (mCur.equals("USD")) {
                                    marketValue = marketValue * (currentPriceUSD / currentPriceCAD);
                                }
                                if (mCur.equals("EUR")) {
                                    marketValue = marketValue * (currentPriceEUR / currentPriceCAD);
                                }
                                if (mCur.equals("GBP")) {
                                    marketValue = marketValue * (currentPriceGBP / currentPriceCAD);
                                }
                                if (mCur.equals("CAD")) {
                                    marketValue = marketValue * (currentPriceCAD / currentPriceCAD);
                                }
                                if (mCur.equals("AUD")) {
                                    marketValue = marketValue * (currentPriceAUD / currentPriceCAD);
                                }
                                if (mCur.equals("BRL")) {
                                    marketValue = marketValue * (currentPriceBRL / currentPriceCAD);
                                }
                                if (mCur.equals("CHF")) {
                                    marketValue = marketValue * (currentPriceCHF / currentPriceCAD);
                                }
                                if (mCur.equals("CNY")) {
                                    marketValue = marketValue * (currentPriceCNY / currentPriceCAD);
                                }
                                if (mCur.equals("INR")) {
                                    marketValue = marketValue * (currentPriceINR / currentPriceCAD);
                                }
                                if (mCur.equals("JPY")) {
                                    marketValue = marketValue * (currentPriceJPY / currentPriceCAD);
                                }
                                if (mCur.equals("MXN")) {
                                    marketValue = marketValue * (currentPriceMXN / currentPriceCAD);
                                }
                                if (mCur.equals("RUB")) {
                                    marketValue = marketValue * (currentPriceRUB / currentPriceCAD);
                                }
                                if (mCur.equals("ZAR")) {
                                    marketValue = marketValue * (currentPriceZAR / currentPriceCAD);
                                }
                                break;
                            // Any other record currency uses the same ratio, read from its own
                            // "<cur>_xag" entry.
                            default:
                                // Both codes are lower-cased with Locale.ROOT to build the keys.
                                // For example, an "AUD" record shown in "USD" is scaled by usd_xag
                                // / aud_xag, so with 25 and 38 a value of 100 becomes about 65.79.
                                // A missing entry for either code throws.
                                marketValue = marketValue * (Double.parseDouble(mSharedPrefs.getString(mCur.toLowerCase(Locale.ROOT) + "_xag", ""))
                                        / Double.parseDouble(mSharedPrefs.getString(cur.toLowerCase(Locale.ROOT) + "_xag", "")));
                                break;
                        }

                    }

                    // calculate a running sum of value
                    totalValue = totalValue + marketValue;

                    // The value joins totalValue already in the settings currency, and the choice
                    // of scientific form is made on the converted amount.
                    if (marketValue < 10000000001.00) {
                        valueText = valueFormat.format(marketValue);
                    } else {
                        valueText = excessiveFormat.format(marketValue);
                    }

                    // Quantity and value cells are inserted only inside a pricing branch, while
                    // the number, name and ASW cells were added earlier for the item.
                    quantityText = quantityFormat.format(quantity);
                    row_quantity.add(i, quantityText);

                    row_value.add(i, valueText);

                }

                // Computed path. With "metric" true, quantity 2, per-unit 0.7734 and silverPrice
                // 25 give 2 × 0.7734 × 25 = 38.67, shown as "38.67"; otherwise the product is also
                // multiplied by 31.1034768. itemValue uses the silver price loaded before this
                // branch reloads it, and no currency conversion is applied.
                if (marketValue <= 0) {
                    if (mSharedPrefs.getBoolean("metric", false)) {
                        itemValue = quantity * mASW * silverPrice;
                    } else {
                        itemValue = quantity * mASW * silverPrice * 31.1034768;
                    }
                    // calculate a running sum of ASW
                    if (mSharedPrefs.getBoolean("metric", false)) {
                        // ASW, gold-equivalent and quantity totals are updated the same way as in
                        // the stored-value path. For example, a totalASW of 48.11 with a gs_ratio
                        // of 80 gives eig of about 0.601.
                        totalASW = totalASW + (mASW * quantity);
                    } else {
                        totalASW = totalASW + (mASW * 31.1034768) * quantity;
                    }

                    // get custom price value from preferences
                    if (mSharedPrefs.getBoolean("custom_price_set", false)) {
                        CustomPriceHelper customPriceHelper = new CustomPriceHelper(getContext());
                        silverPrice = customPriceHelper.getCustomPriceAsDouble();
                        gsrp = customPriceHelper.getCustomGSRAsString();
                        goldSilverRatio = Double.parseDouble(gsrp);
                    } else {
                        silverPrice = Double.parseDouble(mSharedPrefs.getString("xag", ""));
                        gsrp = mSharedPrefs.getString("gs_ratio", null);
                        goldSilverRatio = Double.parseDouble(gsrp);
                    }

                    // get gold equivalent
                    eig = totalASW / goldSilverRatio;

                    // calculate a running sum of quantity
                    totalQuantity = totalQuantity + quantity;

                    // calculate a running sum of value
                    totalValue = totalValue + itemValue;

                    if (itemValue < 10000000001.00) {
                        valueText = valueFormat.format(itemValue);
                    } else {
                        valueText = excessiveFormat.format(itemValue);
                    }

                    quantityText = quantityFormat.format(quantity);
                    row_quantity.add(i, quantityText);

                    row_value.add(i, valueText);

                }

                // bump showItemNum
                showItemNum++;
            }

            // The totals use the same threshold and formats as the cells. totalASWs fills the
            // Total row's ASW column and totalValues its value column.
            if (totalASW < 10000000001.00) {
                totalASWs = finenessFormat.format(totalASW);
            } else {
                totalASWs = excessiveFormat.format(totalASW);
            }

            if (totalValue < 10000000001.00) {
                totalValues = valueFormat.format(totalValue);
            } else {
                totalValues = excessiveFormat.format(totalValue);
            }

            // display total quantity
            final DecimalFormat formatterQuantity = new DecimalFormat("#,###");
            // Formatted like the per-item quantities, with thousands grouping: 1234 gives "1,234".
            totalQuantitys = formatterQuantity.format(totalQuantity);
        } else {
            // Empty-list path: both totals become 0.0 and format as "0.000" and "0.00", so the
            // Total row shows zeros.
            totalASW = 0.0;
            totalValue = 0.0;

            totalASWs = new DecimalFormat("###,###,###,##0.000#").format(totalASW);
            totalValues = new DecimalFormat("###,###,###,##0.00")
                    .format(totalValue);
        }
    }


    /**
     * Creates one TableRow per list index with five cells (number, name, quantity, ASW, value) and
     * adds each to table. It then overwrites the ASW and value cells of the Total row with the
     * bold totals. It must run after both list methods, and after onCreateView has set table and
     * smallPortraitScreen.
     */
    public void createTableLayout(){

        // row_num sets the row count, so the other four lists must be at least this long, or
        // get(i) throws IndexOutOfBoundsException.
        int numOfRows = row_num.size();

        for(int i = 0; i < numOfRows; i++){
            TableRow tr = new TableRow(getActivity());
            tr.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            TextView numOfRow = new TextView(getActivity());
            // Each cell id is a column base plus the row index: 100 for the number, 200 for the
            // name, 300 for quantity, 400 for ASW and 500 for value. Row 3's value cell gets id
            // 503.
            numOfRow.setId(i+100);
            numOfRow.setText(row_num.get(i));
            numOfRow.setTextColor(Color.BLACK);
            tr.addView(numOfRow);

            TextView name = new TextView(getActivity());
            name.setId(i+200);

            name.setText(row_name.get(i));
            name.setTextColor(Color.BLACK);
            // On small portrait screens, names are clipped to a single line at most 260 pixels
            // wide and end in an ellipsis.
            if (smallPortraitScreen) {
                name.setMaxWidth(260);
                name.setEllipsize(TextUtils.TruncateAt.END);
                name.setSingleLine();
            }
            tr.addView(name);

            TextView quantity = new TextView(getActivity());
            quantity.setId(i+300);

            quantity.setText(row_quantity.get(i));
            quantity.setTextColor(Color.BLACK);
            quantity.setGravity(Gravity.RIGHT);
            tr.addView(quantity);

            TextView asw = new TextView(getActivity());
            asw.setId(i+400);

            asw.setText(row_ASW.get(i));
            asw.setTextColor(Color.BLACK);
            asw.setGravity(Gravity.RIGHT);
            tr.addView(asw);

            TextView value = new TextView(getActivity());
            value.setId(i+500);

            value.setText(row_value.get(i));
            value.setTextColor(Color.BLACK);
            value.setGravity(Gravity.RIGHT);
            tr.addView(value);

            // Rows are appended in list order, so table child k matches list index k only when the
            // table starts with no children.
            table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

        // The Total row is second to last because the blank row follows it. With no items the
        // three rows are header, Total and blank, so index 1 is picked; with 2 items it is index
        // 3.
        TableRow row_end = (TableRow)table.getChildAt(numOfRows-2);
        // Child 3 is the ASW cell and child 4 the value cell, following the order in which cells
        // were added above. The Total row's quantity cell keeps its empty placeholder.
        TextView valueTotalASW = (TextView)row_end.getChildAt(3);

        valueTotalASW.setText("" + totalASWs);
        valueTotalASW.setGravity(Gravity.RIGHT);
        // Bolding only these two cells marks the totals apart from the item rows, which keep the
        // default typeface.
        valueTotalASW.setTypeface(null, Typeface.BOLD);

        TextView valueTotalVALUE = (TextView)row_end.getChildAt(4);
        valueTotalVALUE.setText("" + totalValues);
        valueTotalVALUE.setGravity(Gravity.RIGHT);
        valueTotalVALUE.setTypeface(null, Typeface.BOLD);

    }
}
