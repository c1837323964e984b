/*
 * Builds a five-column profit-and-loss table of stored items and the portfolio totals behind it.
 * onCreateView runs three steps in a fixed order. setupArrayListsForView seeds five parallel
 * string lists with a header row, a Total row and a trailing empty row. populateArrayListsForView
 * reads each item's name, currency, quantity, weight, cost and market value from default
 * SharedPreferences, converts cost and value into the chosen currency, and inserts formatted cells
 * between the header and Total while summing the public static totals. createTableLayout then
 * turns the lists into TableRows and writes the bold, colored total return into the Total row.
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

/**
 * The lists are refilled on every onCreateView, while the public static totals are shared by all
 * instances, so each build with at least one item overwrites whatever an earlier build left there.
 */
public class SummaryReturnFragment extends Fragment {

    private static final String TAG = "SummaryReturnFragment";

    /**
     * Read once when the instance is created, not when the view is built. It is the exclusive
     * upper bound of the item loop, so i runs from 1 to num_items.
     */
    private int item_number = MainActivity.num_items +1;
    /**
     * The five lists are parallel columns and must always stay the same length. Index 0 holds the
     * header, 1..n hold items, and the last two hold Total and an empty row.
     */
    private List<String> row_num = new ArrayList<>();
    private List<String> row_name = new ArrayList<>();
    private List<String> row_value = new ArrayList<>();
    private List<String> row_cost = new ArrayList<>();
    private List<String> row_return = new ArrayList<>();
    /**
     * Sum of every item's value in the chosen currency, taken from either its stored market value
     * or quantity times weight times price.
     */
    public static Double totalValueDouble;
    /**
     * Sum of every item's converted cost. Items without a cost add 0.
     */
    public static Double totalCost;
    /**
     * Sum of returns over only the items that have a positive cost.
     */
    public static Double totalReturn;
    /**
     * totalReturn formatted with the same three-band rule used for the cells; this is the text
     * shown in the Total row.
     */
    public static String totalReturns;
    /**
     * Running weight sum of quantity times ASW, scaled by 31.1034768 when "metric" is false.
     */
    public static Double totalASW;
    /**
     * Value of the item currently being processed. It is set in either the market-value branch or
     * the price branch and then read when the item's return is computed.
     */
    private double mValue;
    /**
     * Weight summed over only the items with a positive cost, so that items without a cost do not
     * dilute averageCost.
     */
    private double totalWeightForAvgCostCalc = 0;
    /**
     * totalCost divided by totalWeightForAvgCostCalc. It is recomputed after each item that has a
     * cost.
     */
    public static Double averageCost;
    /**
     * Ratio text, parsed with Double.parseDouble for every item, so it must hold a number whenever
     * there is at least one item.
     */
    public static String gsrp;
    /**
     * totalASW divided by the parsed gsrp. It is recomputed after each item, so the final value
     * covers all items.
     */
    public static Double eig;

    /**
     * Used for 100 up to below 1e10, with no decimals and grouping. For example, 12345.6 formats
     * as "12,346". Separators follow the default locale.
     */
    DecimalFormat quantityFormat = new DecimalFormat("#,###");
    /**
     * Used below 100, including all negatives, with two decimals. For example, 42.5 formats as
     * "42.50" and -250 as "-250.00".
     */
    DecimalFormat valueFormat = new DecimalFormat("###,###,###,##0.00");
    /**
     * Used from 1e10 up. For example, 25000000000 formats as "2.5E10".
     */
    DecimalFormat excessiveFormat = new DecimalFormat("0.0E0");

    private TableLayout table;
    /**
     * True when the table's layout tag contains "small_portrait_screen". This narrows the name
     * column.
     */
    private boolean smallPortraitScreen;

    /**
     * Only base setup happens here; the list and table work waits for onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Builds a new table from the current preferences on every call. Each step depends on the one
     * before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sumreturn_master, container, false);
        setHasOptionsMenu(true);

        // The three placeholder rows must exist before populating, because items are inserted at
        // indices 1..n ahead of the Total row.
        setupArrayListsForView();
        populateArrayListsForView();

        table = view.findViewById(R.id.tableLayout2);

        // The layout must give tableLayout2 a tag, because getTag().toString() is called without a
        // null check.
        smallPortraitScreen = table.getTag().toString().contains("small_portrait_screen");

        // Runs last, after the lists are complete and smallPortraitScreen is known.
        createTableLayout();

        return view;

    }

    /**
     * Clears the five lists and gives each one three entries: header, Total and an empty row.
     */
    private void setupArrayListsForView(){

        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // A view rebuilt on the same instance starts from empty lists, not from the last table.
        row_num.clear();
        row_name.clear();
        row_value.clear();
        row_cost.clear();
        row_return.clear();

        // Once n items are inserted at 1..n, "Total" ends up at index n+1 and the empty row at
        // n+2.
        row_num.add("");
        row_num.add("Total");
        row_num.add("");

        row_name.add("NAME");
        row_name.add("");
        row_name.add("");

        row_value.add("VALUE");
        row_value.add("");
        row_value.add("");

        row_cost.add("COST");
        row_cost.add("");
        row_cost.add("");

        // With no "use_cur" setting, string concatenation puts the literal "null" into this
        // header.
        row_return.add("P/L (" + sharedpref.getString("use_cur", null) + ")");
        row_return.add("");
        row_return.add("");

    }

    /**
     * Fills the item rows and the static totals. Each item k in preferences becomes table row i =
     * k+1.
     */
    private void populateArrayListsForView() {

        String cur;
        String mCur;
        String xag;
        double silverp;
        double cost = 0;

        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // With no items, only eig and averageCost are zeroed here, and the total return is set in
        // the final else.
        if (MainActivity.num_items == 0) {
            eig = 0.0;
            averageCost = 0.0;
        }

        // Every accumulator starts at zero so that a rebuild does not add onto the previous sums.
        if (MainActivity.num_items > 0) {
            totalASW = 0.0;
            totalCost = 0.0;
            totalReturn = 0.0;
            totalValueDouble = 0.0;
            averageCost = 0.0;
            eig = 0.0;
            totalWeightForAvgCostCalc = 0;

            // The custom ratio is taken from CustomPriceHelper when "custom_price_set" is true;
            // otherwise it comes from "gs_ratio".
            if(sharedpref.getBoolean("custom_price_set", false)) {
                CustomPriceHelper customPriceHelper = new CustomPriceHelper(getContext());
                gsrp = customPriceHelper.getCustomGSRAsString();
            } else {
                gsrp = sharedpref.getString("gs_ratio", null);
            }

            // The price follows the same switch. A custom price is turned into text and parsed
            // back, so both sources end up in silverp.
            if(sharedpref.getBoolean("custom_price_set", false)){

                CustomPriceHelper customPriceHelper = new CustomPriceHelper(getContext());
                xag = Double.toString(customPriceHelper.getCustomPriceAsDouble());

            } else {
                xag = sharedpref.getString("xag", "");
            }

            // An unset "xag" defaults to "", which makes parseDouble throw, so a price must be
            // stored before items are summarised.
            silverp = Double.parseDouble(xag);

            // The display currency. Every cost and value is converted to it, and it is compared
            // with each item's own "cur_" code.
            mCur = sharedpref.getString("use_cur", "");

            Log.i(TAG, "silverp = " + silverp);
            Log.i(TAG, "mCur = " + mCur);

            // k indexes the preference keys from 0, while i indexes the table rows from 1. They
            // always differ by one.
            int k = 0;
            for (int i = 1; i < item_number; i++) {

                // add(i, ...) inserts rather than appends, which pushes Total and the empty row
                // down by one per item.
                row_num.add(i, "Item " + i);

                row_name.add(i, sharedpref.getString("Name_" + k, null));
                cur = sharedpref.getString("cur_" + k, null);

                int quantity;
                double asw = 0;

                // A missing or empty quantity counts as 0. A non-integer value makes
                // Integer.parseInt throw.
                if (!sharedpref.getString("Quantity_" + k, "").isEmpty()) {
                    quantity = Integer.parseInt(sharedpref.getString("Quantity_" + k, ""));
                } else {
                    quantity = 0;
                }
                // A missing or empty ASW leaves asw at 0, so the item adds no weight and no
                // price-based value.
                if (!sharedpref.getString("ASW_" + k, "").isEmpty()) {
                    asw = Double.parseDouble(sharedpref.getString("ASW_" + k, ""));
                }
                // Cost is 0 when the key is absent or empty, and such an item shows "?" for cost
                // and return.
                if (sharedpref.getString("cost_" + k, null) != null) {
                    if (!sharedpref.getString("cost_" + k, "").isEmpty()) {
                        cost = Double.parseDouble(sharedpref.getString("cost_" + k, ""));
                    } else {
                        cost = 0;
                    }
                } else {
                    cost = 0;
                }

                // Conversion is only needed when the item's currency differs from the display
                // currency.
                if (!mCur.equals(cur)) {
                    // All thirteen "_xag" entries are parsed before the switch. Each must hold a
                    // number or parseDouble throws, even though at most two are used.
                    double use_cur_usd = Double.parseDouble(sharedpref.getString("usd_xag", ""));
                    double use_cur_eur = Double.parseDouble(sharedpref.getString("eur_xag", ""));
                    double use_cur_gbp = Double.parseDouble(sharedpref.getString("gbp_xag", ""));
                    double use_cur_cad = Double.parseDouble(sharedpref.getString("cad_xag", ""));
                    double use_cur_aud = Double.parseDouble(sharedpref.getString("aud_xag", ""));
                    double use_cur_brl = Double.parseDouble(sharedpref.getString("brl_xag", ""));
                    double use_cur_chf = Double.parseDouble(sharedpref.getString("chf_xag", ""));
                    double use_cur_cny = Double.parseDouble(sharedpref.getString("cny_xag", ""));
                    double use_cur_inr = Double.parseDouble(sharedpref.getString("inr_xag", ""));
                    double use_cur_jpy = Double.parseDouble(sharedpref.getString("jpy_xag", ""));
                    double use_cur_mxn = Double.parseDouble(sharedpref.getString("mxn_xag", ""));
                    double use_cur_rub = Double.parseDouble(sharedpref.getString("rub_xag", ""));
                    double use_cur_zar = Double.parseDouble(sharedpref.getString("zar_xag", ""));

                    // Cost is multiplied by the display currency's "_xag" over the source's. For
                    // example, 100 USD shown in EUR with usd_xag 25 and eur_xag 23 gives 100 × 23
                    // / 25 = 92.
                    switch (cur) {
                        case "USD":

                            // The outer check already excludes mCur equal to cur, so this identity
                            // case multiplies by one.
                            if (mCur.equals("USD")) {
                                cost = cost * (use_cur_usd / use_cur_usd);
                            }
                            if (mCur.equals("EUR")) {
                                cost = cost * (use_cur_eur / use_cur_usd);
                            }
                            if (mCur.equals("GBP")) {
                                cost = cost * (use_cur_gbp / use_cur_usd);
                            }
                            if (mCur.equals("CAD")) {
                                cost = cost * (use_cur_cad / use_cur_usd);
                            }
                            if (mCur.equals("AUD")) {
                                cost = cost * (use_cur_aud / use_cur_usd);
                            }
                            if (mCur.equals("BRL")) {
                                cost = cost * (use_cur_brl / use_cur_usd);
                            }
                            if (mCur.equals("CHF")) {
                                cost = cost * (use_cur_chf / use_cur_usd);
                            }
                            if (mCur.equals("CNY")) {
                                cost = cost * (use_cur_cny / use_cur_usd);
                            }
                            if (mCur.equals("INR")) {
                                cost = cost * (use_cur_inr / use_cur_usd);
                            }
                            if (mCur.equals("JPY")) {
                                cost = cost * (use_cur_jpy / use_cur_usd);
                            }
                            if (mCur.equals("MXN")) {
                                cost = cost * (use_cur_mxn / use_cur_usd);
                            }
                            if (mCur.equals("RUB")) {
                                cost = cost * (use_cur_rub / use_cur_usd);
                            }
                            if (mCur.equals("ZAR")) {
                                cost = cost * (use_cur_zar / use_cur_usd);
                            }
                            break;
                        case "EUR":

                            if (mCur.equals("USD")) {
                                cost = cost * (use_cur_usd / use_cur_eur);
                            }
                            if (mCur.equals("EUR")) {
                                cost = cost * (use_cur_eur / use_cur_eur);
                            }
                            if (mCur.equals("GBP")) {
                                cost = cost * (use_cur_gbp / use_cur_eur);
                            }
                            if (mCur.equals("CAD")) {
                                cost = cost * (use_cur_cad / use_cur_eur);
                            }
                            if (mCur.equals("AUD")) {
                                cost = cost * (use_cur_aud / use_cur_eur);
                            }
                            if (mCur.equals("BRL")) {
                                cost = cost * (use_cur_brl / use_cur_eur);
                            }
                            if (mCur.equals("CHF")) {
                                cost = cost * (use_cur_chf / use_cur_eur);
                            }
                            if (mCur.equals("CNY")) {
                                cost = cost * (use_cur_cny / use_cur_eur);
                            }
                            if (mCur.equals("INR")) {
                                cost = cost * (use_cur_inr / use_cur_eur);
                            }
                            if (mCur.equals("JPY")) {
                                cost = cost * (use_cur_jpy / use_cur_eur);
                            }
                            if (mCur.equals("MXN")) {
                                cost = cost * (use_cur_mxn / use_cur_eur);
                            }
                            if (mCur.equals("RUB")) {
                                cost = cost * (use_cur_rub / use_cur_eur);
                            }
                            if (mCur.equals("ZAR")) {
                                cost = cost * (use_cur_zar / use_cur_eur);
                            }
                            break;
                        case "GBP":

                            if (mCur.equals("USD")) {
                                cost = cost * (use_cur_usd / use_cur_gbp);
                            }
                            if (mCur.equals("EUR")) {
                                cost = cost * (use_cur_eur / use_cur_gbp);
                            }
                            if (mCur.equals("GBP")) {
                                cost = cost * (use_cur_gbp / use_cur_gbp);
                            }
                            if (mCur.equals("CAD")) {
                                cost = cost * (use_cur_cad / use_cur_gbp);
                            }
                            if (mCur.equals("AUD")) {
                                cost = cost * (use_cur_aud / use_cur_gbp);
                            }
                            if (mCur.equals("BRL")) {
                                cost = cost * (use_cur_brl / use_cur_gbp);
                            }
                            if (mCur.equals("CHF")) {
                                cost = cost * (use_cur_chf / use_cur_gbp);
                            }
                            if (mCur.equals("CNY")) {
                                cost = cost * (use_cur_cny / use_cur_gbp);
                            }
                            if (mCur.equals("INR")) {
                                cost = cost * (use_cur_inr / use_cur_gbp);
                            }
                            if (mCur.equals("JPY")) {
                                cost = cost * (use_cur_jpy / use_cur_gbp);
                            }
                            if (mCur.equals("MXN")) {
                                cost = cost * (use_cur_mxn / use_cur_gbp);
                            }
                            if (mCur.equals("RUB")) {
                                cost = cost * (use_cur_rub / use_cur_gbp);
                            }
                            if (mCur.equals("ZAR")) {
                                cost = cost * (use_cur_zar / use_cur_gbp);
                            }
                            break;
                        case "CAD":

                            if (mCur.equals("USD")) {
                                cost = cost * (use_cur_usd / use_cur_cad);
                            }
                            if (mCur.equals("EUR")) {
                                cost = cost * (use_cur_eur / use_cur_cad);
                            }
                            if (mCur.equals("GBP")) {
                                cost = cost * (use_cur_gbp / use_cur_cad);
                            }
                            if (mCur.equals("CAD")) {
                                cost = cost * (use_cur_cad / use_cur_cad);
                            }
                            if (mCur.equals("AUD")) {
                                cost = cost * (use_cur_aud / use_cur_cad);
                            }
                            if (mCur.equals("BRL")) {
                                cost = cost * (use_cur_brl / use_cur_cad);
                            }
                            if (mCur.equals("CHF")) {
                                cost = cost * (use_cur_chf / use_cur_cad);
                            }
                            if (mCur.equals("CNY")) {
                                cost = cost * (use_cur_cny / use_cur_cad);
                            }
                            if (mCur.equals("INR")) {
                                cost = cost * (use_cur_inr / use_cur_cad);
                            }
                            if (mCur.equals("JPY")) {
                                cost = cost * (use_cur_jpy / use_cur_cad);
                            }
                            if (mCur.equals("MXN")) {
                                cost = cost * (use_cur_mxn / use_cur_cad);
                            }
                            if (mCur.equals("RUB")) {
                                cost = cost * (use_cur_rub / use_cur_cad);
                            }
                            if (mCur.equals("ZAR")) {
                                cost = cost * (use_cur_zar / use_cur_cad);
                            }
                            break;
                        // A source currency other than these four drops its cost to 0, so the item
                        // shows "?" for cost and return.
                        default:
                            cost = 0;
                            break;
                    }
                }

                // Positive costs use three display bands: 7.5 gives "7.50", 2500 gives "2,500",
                // and 3e10 gives "3.0E10".
                if (cost > 0) {
                    if (cost < 100) {
                        row_cost.add(i, valueFormat.format(cost));
                    } else if (cost >= 100 && cost < 10000000000D) {
                        row_cost.add(i, quantityFormat.format(cost));
                    } else {
                        row_cost.add(i, excessiveFormat.format(cost));
                    }
                } else {
                    // Zero or negative cost is shown as "?" rather than as a number.
                    row_cost.add(i, "?");
                }

                // calculate a running sum of ASW, in the unit of the "metric" setting
                if (sharedpref.getBoolean("metric", false)) {
                    // With "metric" true, the raw quantity times ASW is added; otherwise the
                    // weight is scaled by 31.1034768, the grams in a troy ounce.
                    totalASW = totalASW + (quantity * asw);
                } else {
                    totalASW = totalASW + ((quantity * asw) * 31.1034768);
                }

                // "mv_" has no usable default, because an absent key gives "" and parseDouble
                // throws. Each item must have a numeric market value stored, even if it is 0.
                double mv = Double.parseDouble(sharedpref.getString("mv_" + k, ""));

                // A positive stored market value takes priority over the value computed from
                // price.
                if (mv > 0) {

                    // Recomputed per item, so after the last item eig reflects the full totalASW.
                    double goldSilverRatioDouble = Double.parseDouble(gsrp);
                    eig = totalASW / goldSilverRatioDouble;

                    // Re-reads the same key as before. It is the item's own currency, used to
                    // convert mv.
                    cur = sharedpref.getString("cur_" + k, null);

                    Log.i(TAG, "cur = " + cur);

                    // This uses the same ratio rule as the cost conversion, applied to the market
                    // value.
                    if (!mCur.equals(cur)) {

                        double use_cur_usd = Double.parseDouble(sharedpref.getString("usd_xag", ""));
                        double use_cur_eur = Double.parseDouble(sharedpref.getString("eur_xag", ""));
                        double use_cur_gbp = Double.parseDouble(sharedpref.getString("gbp_xag", ""));
                        double use_cur_cad = Double.parseDouble(sharedpref.getString("cad_xag", ""));
                        double use_cur_aud = Double.parseDouble(sharedpref.getString("aud_xag", ""));
                        double use_cur_brl = Double.parseDouble(sharedpref.getString("brl_xag", ""));
                        double use_cur_chf = Double.parseDouble(sharedpref.getString("chf_xag", ""));
                        double use_cur_cny = Double.parseDouble(sharedpref.getString("cny_xag", ""));
                        double use_cur_inr = Double.parseDouble(sharedpref.getString("inr_xag", ""));
                        double use_cur_jpy = Double.parseDouble(sharedpref.getString("jpy_xag", ""));
                        double use_cur_mxn = Double.parseDouble(sharedpref.getString("mxn_xag", ""));
                        double use_cur_rub = Double.parseDouble(sharedpref.getString("rub_xag", ""));
                        double use_cur_zar = Double.parseDouble(sharedpref.getString("zar_xag", ""));

                        // Example: mv 500 in GBP shown in USD with gbp_xag 20 and usd_xag 25 gives
                        // 500 × 25 / 20 = 625.
                        switch (cur) {
                            case "USD":

                                if (mCur.equals("USD")) {
                                    mv = mv * (use_cur_usd / use_cur_usd);
                                }
                                if (mCur.equals("EUR")) {
                                    mv = mv * (use_cur_eur / use_cur_usd);
                                }
                                if (mCur.equals("GBP")) {
                                    mv = mv * (use_cur_gbp / use_cur_usd);
                                }
                                if (mCur.equals("CAD")) {
                                    mv = mv * (use_cur_cad / use_cur_usd);
                                }
                                if (mCur.equals("AUD")) {
                                    mv = mv * (use_cur_aud / use_cur_usd);
                                }
                                if (mCur.equals("BRL")) {
                                    mv = mv * (use_cur_brl / use_cur_usd);
                                }
                                if (mCur.equals("CHF")) {
                                    mv = mv * (use_cur_chf / use_cur_usd);
                                }
                                if (mCur.equals("CNY")) {
                                    mv = mv * (use_cur_cny / use_cur_usd);
                                }
                                if (mCur.equals("INR")) {
                                    mv = mv * (use_cur_inr / use_cur_usd);
                                }
                                if (mCur.equals("JPY")) {
                                    mv = mv * (use_cur_jpy / use_cur_usd);
                                }
                                if (mCur.equals("MXN")) {
                                    mv = mv * (use_cur_mxn / use_cur_usd);
                                }
                                if (mCur.equals("RUB")) {
                                    mv = mv * (use_cur_rub / use_cur_usd);
                                }
                                if (mCur.equals("ZAR")) {
                                    mv = mv * (use_cur_zar / use_cur_usd);
                                }
                                break;
                            case "EUR":

                                if (mCur.equals("USD")) {
                                    mv = mv * (use_cur_usd / use_cur_eur);
                                }
                                if (mCur.equals("EUR")) {
                                    mv = mv * (use_cur_eur / use_cur_eur);
                                }
                                if (mCur.equals("GBP")) {
                                    mv = mv * (use_cur_gbp / use_cur_eur);
                                }
                                if (mCur.equals("CAD")) {
                                    mv = mv * (use_cur_cad / use_cur_eur);
                                }
                                if (mCur.equals("AUD")) {
                                    mv = mv * (use_cur_aud / use_cur_eur);
                                }
                                if (mCur.equals("BRL")) {
                                    mv = mv * (use_cur_brl / use_cur_eur);
                                }
                                if (mCur.equals("CHF")) {
                                    mv = mv * (use_cur_chf / use_cur_eur);
                                }
                                if (mCur.equals("CNY")) {
                                    mv = mv * (use_cur_cny / use_cur_eur);
                                }
                                if (mCur.equals("INR")) {
                                    mv = mv * (use_cur_inr / use_cur_eur);
                                }
                                if (mCur.equals("JPY")) {
                                    mv = mv * (use_cur_jpy / use_cur_eur);
                                }
                                if (mCur.equals("MXN")) {
                                    mv = mv * (use_cur_mxn / use_cur_eur);
                                }
                                if (mCur.equals("RUB")) {
                                    mv = mv * (use_cur_rub / use_cur_eur);
                                }
                                if (mCur.equals("ZAR")) {
                                    mv = mv * (use_cur_zar / use_cur_eur);
                                }
                                break;
                            case "GBP":

                                if (mCur.equals("USD")) {
                                    mv = mv * (use_cur_usd / use_cur_gbp);
                                }
                                if (mCur.equals("EUR")) {
                                    mv = mv * (use_cur_eur / use_cur_gbp);
                                }
                                if (mCur.equals("GBP")) {
                                    mv = mv * (use_cur_gbp / use_cur_gbp);
                                }
                                if (mCur.equals("CAD")) {
                                    mv = mv * (use_cur_cad / use_cur_gbp);
                                }
                                if (mCur.equals("AUD")) {
                                    mv = mv * (use_cur_aud / use_cur_gbp);
                                }
                                if (mCur.equals("BRL")) {
                                    mv = mv * (use_cur_brl / use_cur_gbp);
                                }
                                if (mCur.equals("CHF")) {
                                    mv = mv * (use_cur_chf / use_cur_gbp);
                                }
                                if (mCur.equals("CNY")) {
                                    mv = mv * (use_cur_cny / use_cur_gbp);
                                }
                                if (mCur.equals("INR")) {
                                    mv = mv * (use_cur_inr / use_cur_gbp);
                                }
                                if (mCur.equals("JPY")) {
                                    mv = mv * (use_cur_jpy / use_cur_gbp);
                                }
                                if (mCur.equals("MXN")) {
                                    mv = mv * (use_cur_mxn / use_cur_gbp);
                                }
                                if (mCur.equals("RUB")) {
                                    mv = mv * (use_cur_rub / use_cur_gbp);
                                }
                                if (mCur.equals("ZAR")) {
                                    mv = mv * (use_cur_zar / use_cur_gbp);
                                }
                                break;
                            case "CAD":

                                if (mCur.equals("USD")) {
                                    mv = mv * (use_cur_usd / use_cur_cad);
                                }
                                if (mCur.equals("EUR")) {
                                    mv = mv * (use_cur_eur / use_cur_cad);
                                }
                                if (mCur.equals("GBP")) {
                                    mv = mv * (use_cur_gbp / use_cur_cad);
                                }
                                if (mCur.equals("CAD")) {
                                    mv = mv * (use_cur_cad / use_cur_cad);
                                }
                                if (mCur.equals("AUD")) {
                                    mv = mv * (use_cur_aud / use_cur_cad);
                                }
                                if (mCur.equals("BRL")) {
                                    mv = mv * (use_cur_brl / use_cur_cad);
                                }
                                if (mCur.equals("CHF")) {
                                    mv = mv * (use_cur_chf / use_cur_cad);
                                }
                                if (mCur.equals("CNY")) {
                                    mv = mv * (use_cur_cny / use_cur_cad);
                                }
                                if (mCur.equals("INR")) {
                                    mv = mv * (use_cur_inr / use_cur_cad);
                                }
                                if (mCur.equals("JPY")) {
                                    mv = mv * (use_cur_jpy / use_cur_cad);
                                }
                                if (mCur.equals("MXN")) {
                                    mv = mv * (use_cur_mxn / use_cur_cad);
                                }
                                if (mCur.equals("RUB")) {
                                    mv = mv * (use_cur_rub / use_cur_cad);
                                }
                                if (mCur.equals("ZAR")) {
                                    mv = mv * (use_cur_zar / use_cur_cad);
                                }
                                break;
                            // Any other of the thirteen uses the same ratio, read from its own
                            // "<cur>_xag" entry. Its cost was already set to 0 above.
                            default:
                                // Locale.ROOT keeps "AUD" mapped to "aud_xag" whatever the device
                                // locale is. For example, mCur JPY and cur AUD give mv × jpy_xag /
                                // aud_xag.
                                mv = mv * (Double.parseDouble(sharedpref.getString(mCur.toLowerCase(Locale.ROOT) + "_xag", ""))
                                        / Double.parseDouble(sharedpref.getString(cur.toLowerCase(Locale.ROOT) + "_xag", "")));
                                cost = 0;
                                break;
                        }
                    }

                    // Only the converted value is added, so the totals stay in one currency.
                    totalValueDouble = totalValueDouble + mv;

                    // Values use the same three bands as cost, but there is no "?" case, because
                    // this branch only runs for positive mv.
                    if (mv < 100) {
                        row_value.add(i, valueFormat.format(mv));
                    } else if (mv >= 100 && mv < 10000000000D) {
                        row_value.add(i, quantityFormat.format(mv));
                    } else {
                        row_value.add(i, excessiveFormat.format(mv));
                    }

                    // Kept so that the return calculation below uses the converted market value.
                    mValue = mv;
                }

                // Without a positive market value, the value comes from quantity × ASW × silverp.
                // For example, 10 × 0.5 × 25 gives 125 when metric and 125 × 31.1034768 ≈ 3,888
                // when not.
                if (mv <= 0) {

                    if (sharedpref.getBoolean("metric", false)) {
                        mValue = quantity * asw * silverp;
                    } else {
                        mValue = quantity * asw * silverp * 31.1034768;
                    }

                    totalValueDouble = totalValueDouble + mValue;

                    // The same per-item recomputation as in the market-value branch, so both paths
                    // leave eig current.
                    double goldSilverRatioDouble = Double.parseDouble(gsrp);
                    eig = totalASW / goldSilverRatioDouble;

                    if (mValue < 100) {
                        row_value.add(i, valueFormat.format(mValue));
                    } else if (mValue >= 100 && mValue < 10000000000D) {
                        row_value.add(i, quantityFormat.format(mValue));
                    } else {
                        row_value.add(i, excessiveFormat.format(mValue));
                    }
                }

                // Cost has already been converted to the display currency, or zeroed when it could
                // not be converted.
                totalCost = totalCost + cost;

                Log.i(TAG, "totalCost is: " + totalCost);

                // The average only counts items with a cost. For example, costs 100 on weight 4
                // and 50 on weight 1 give 150 / 5 = 30, and an item without a cost in between
                // leaves it unchanged.
                if (cost > 0) {
                    if (sharedpref.getBoolean("metric", false)) {
                        totalWeightForAvgCostCalc = totalWeightForAvgCostCalc + (quantity * asw);
                        averageCost = totalCost / totalWeightForAvgCostCalc;
                        Log.i(TAG, "totalWeightForAvgCostCalc is: " + totalWeightForAvgCostCalc);
                        Log.i(TAG, "Average Cost per Toz is: " + averageCost);
                    } else {
                        totalWeightForAvgCostCalc = totalWeightForAvgCostCalc + ((quantity * asw) * 31.1034768);
                        averageCost = totalCost / totalWeightForAvgCostCalc;
                        Log.i(TAG, "totalWeightForAvgCostCalc is: " + totalWeightForAvgCostCalc);
                        Log.i(TAG, "Average Cost per gram is: " + averageCost);
                    }
                }

                // The return is the item's value, in the display currency, minus its converted
                // cost.
                double returns = mValue - cost;

                // Only items with a positive cost show a return and add to totalReturn; the others
                // show "?".
                if (cost > 0) {
                    if (returns < 100) {
                        row_return.add(i, valueFormat.format(returns));
                    } else if (returns >= 100 && returns < 10000000000D) {
                        row_return.add(i, quantityFormat.format(returns));
                    } else {
                        row_return.add(i, excessiveFormat.format(returns));
                    }
                    totalReturn = totalReturn + returns;
                } else {
                    row_return.add(i, "?");
                }

                k++;

            }

            // Any loss is below 100, so a total of -1234.5 formats as "-1234.50", with two
            // decimals and no grouping.
            if (totalReturn < 100) {
                totalReturns = valueFormat.format(totalReturn);
            } else if (totalReturn >= 100 && totalReturn < 10000000000D) {
                totalReturns = quantityFormat.format(totalReturn);
            } else {
                totalReturns = excessiveFormat.format(totalReturn);
            }
        } else {
            // With no items, the Total row shows "0", and createTableLayout colors it black.
            totalReturn = 0.0;
            totalReturns = quantityFormat.format(totalReturn);
        }
    }

    /**
     * Builds one TableRow per list index, with columns num, name, value, cost and return. It then
     * restyles the Total row's return cell.
     */
    private void createTableLayout(){

        // The row count is num_items + 3: the header, the items, Total and the empty row.
        int rows = row_num.size();

        for (int i = 0; i < rows; i++) {

            TableRow row = new TableRow(getActivity());
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);

            TextView col1 = new TextView(getActivity());
            // IDs are offset by column, 100 to 500. They stay distinct across columns only while
            // there are fewer than 100 rows.
            col1.setId(i + 100);
            col1.setText(row_num.get(i));
            col1.setTextColor(Color.BLACK);

            row.addView(col1);

            TextView col2 = new TextView(getActivity());
            col2.setId(i + 200);
            col2.setText(row_name.get(i));
            col2.setTextColor(Color.BLACK);
            // On the small portrait layout, names are capped at 260 px on one line and ellipsized
            // at the end.
            if (smallPortraitScreen) {
                col2.setMaxWidth(260);
                col2.setEllipsize(TextUtils.TruncateAt.END);
                col2.setSingleLine();
            }

            row.addView(col2);

            TextView col3 = new TextView(getActivity());
            col3.setId(i + 300);
            col3.setText(row_value.get(i));
            col3.setTextColor(Color.BLACK);
            // The numeric columns are right-aligned so that their digits line up.
            col3.setGravity(Gravity.END);

            row.addView(col3);

            TextView col4 = new TextView(getActivity());
            col4.setId(i + 400);
            col4.setText(row_cost.get(i));
            col4.setTextColor(Color.BLACK);
            col4.setGravity(Gravity.END);

            row.addView(col4);

            TextView col5 = new TextView(getActivity());
            col5.setId(i + 500);
            col5.setText(row_return.get(i));
            col5.setTextColor(Color.BLACK);
            col5.setGravity(Gravity.END);

            row.addView(col5);

            // The table must start with no rows of its own, or the rows - 2 lookup below would
            // miss the Total row.
            table.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        // The "Total" row sits just before the trailing empty row
        TableRow returns_row = (TableRow) table.getChildAt(rows - 2);
        // Child 4 is the fifth column, the P/L cell, which was blank for the Total row until now.
        TextView total = (TextView) returns_row.getChildAt(4);
        // Overwrites the placeholder with the formatted total.
        total.setText("" + totalReturns);
        total.setGravity(Gravity.END);
        total.setTypeface(null, Typeface.BOLD);
        // Red marks a net loss, dark green a gain, and black exactly zero, including the no-item
        // case.
        if (totalReturn < 0) {
            total.setTextColor(getResources().getColor(R.color.red));
        } else if (totalReturn > 0){
            total.setTextColor(getResources().getColor(R.color.dark_green));
        } else {
            total.setTextColor(Color.BLACK);
        }
    }

}
