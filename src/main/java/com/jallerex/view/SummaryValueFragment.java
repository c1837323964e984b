/*
 * Builds a summary screen of portfolio totals: in one pass of onCreateView the fragment inflates
 * its layout and fills each text view from the default shared preferences and from static values
 * held by SummaryItemsFragment, SummaryReturnFragment and MainActivity. Preferences decide the
 * unit label, the home currency and its symbol, which three other currencies are listed, and the
 * silver price, gold price and ratio. The stored per-currency _xag rates convert the total value
 * into those three currencies. Four DecimalFormat fields shared by every step choose grouping,
 * decimal places or scientific notation by a value's size. Those statics and preference keys must
 * be set before the view is created, because the texts are written once and nothing here refreshes
 * them.
 */
package com.jallerex.view;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jallerex.Helpers.CustomPriceHelper;
import com.jallerex.R;
import com.jallerex.core.MainActivity;

import java.text.DecimalFormat;

public class SummaryValueFragment extends Fragment {
    
    /**
     * Log tag for the one informational log line, which is written only when USD is the home
     * currency and the total is below the size cut-off.
     */
    private static final String TAG = "SummaryValueFragment";
    
    /**
     * Groups thousands and shows no decimals. It is used only for the gold-to-silver ratio, so a
     * ratio of 79.6 is rounded to 80.
     */
    DecimalFormat quantityFormat = new DecimalFormat("#,###");
    /**
     * Always at least three and at most four decimals, with thousands grouping: 0.5 gives "0.500"
     * and 1234.56789 gives "1,234.5679". It is used for the average cost when "metric" is off and
     * for the gold equivalent below one million.
     */
    DecimalFormat finenessFormat = new DecimalFormat("###,###,###,##0.000#");
    /**
     * Exactly two decimals with thousands grouping, so 1234.5 becomes "1,234.50". This is the
     * default for prices and converted values.
     */
    DecimalFormat valueFormat = new DecimalFormat("###,###,###,##0.00");
    /**
     * Scientific notation with one digit on each side of the point, so 3400000 becomes "3.4E6". It
     * replaces the other formats once a value reaches one of the size thresholds below.
     */
    DecimalFormat excessiveFormat = new DecimalFormat("0.0E0");
    
    /**
     * Sets up no state of its own; everything the screen shows is computed in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Returns the inflated view with every text already filled in. It unboxes, parses and calls
     * methods on preference and static values without fallbacks. A missing "use_cur" or rate key,
     * or a preference that is not a number, therefore throws before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        /*
         * set view and enable action bar menu
         */
        final View view = inflater.inflate(R.layout.fragment_sumvalue_master, container, false);
        // Lets this fragment take part in the host's options menu, so the framework includes it
        // when the action bar menu is built.
        this.setHasOptionsMenu(true);
        
        // get the user's preferences for currency and measurement
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        // link views in layout
        String currency;
        // Later set to "Toz" or "gr" and reused in two labels, so both labels always name the same
        // unit.
        String metsilverlabel;
        // Each cast assumes the ID names a TextView in fragment_sumvalue_master. The CUR2 to CUR4
        // value and label views are looked up separately because their labels change with the home
        // currency.
        TextView currencylabel = (TextView) view.findViewById(R.id.curmetLabelTextView);
        TextView totalSilverTextView = (TextView) view.findViewById(R.id.totalsilverTextView);
        TextView totalItemsTextView = (TextView) view.findViewById(R.id.totalitemsTextView);
        TextView totalValuesTextView = (TextView) view.findViewById(R.id.totalvalueTextView);
        TextView totalReturnTextView = (TextView) view.findViewById(R.id.profitLossTextView);
        TextView averageCostTextView = (TextView) view.findViewById(R.id.averageCostTextView);
        TextView valueingoldTextView = (TextView) view.findViewById(R.id.valueingoldTextView);
        TextView valueinCUR2TextView = (TextView) view.findViewById(R.id.valueinCUR2TextView);
        TextView valueinCUR3TextView = (TextView) view.findViewById(R.id.valueinCUR3TextView);
        TextView valueinCUR4TextView = (TextView) view.findViewById(R.id.valueinCUR4TextView);
        TextView silverPriceTextView = (TextView) view.findViewById(R.id.silverpriceTextView);
        TextView goldPriceTextView = (TextView) view.findViewById(R.id.goldpriceTextView);
        TextView ratioTextView = (TextView) view.findViewById(R.id.ratioTextView);
        TextView valueinCUR2TextViewLabel = (TextView) view.findViewById(R.id.valueinCUR2LabelTextView);
        TextView valueinCUR3TextViewLabel = (TextView) view.findViewById(R.id.valueinCUR3LabelTextView);
        TextView valueinCUR4TextViewLabel = (TextView) view.findViewById(R.id.valueinCUR4LabelTextView);
        TextView valueingoldTextViewLabel = (TextView) view.findViewById(R.id.valueingoldLabelTextView);
        
        /*
         * sets total silver, item count and average cost texts
         */
        totalSilverTextView.setText(SummaryItemsFragment.totalASWs);
        // Concatenating with "" passes text rather than a number. If num_items is an int, passing
        // it directly would select setText(int), which treats its argument as a string resource
        // ID.
        totalItemsTextView.setText(MainActivity.num_items + "");
        
        // averageCost is a boxed value, so the null test must come first; comparing a null with 0
        // would throw when it is unboxed. Null, zero and negative averages all show "n/a".
        if (SummaryReturnFragment.averageCost != null && SummaryReturnFragment.averageCost > 0) {
            // With "metric" on, 12.3 shows as "12.30"; with it off, 12.3 shows as "12.300". The
            // same flag later picks the unit label.
            if (prefs.getBoolean("metric", false)) {
                averageCostTextView.setText(valueFormat.format(SummaryReturnFragment.averageCost));
            } else {
                averageCostTextView.setText(finenessFormat.format(SummaryReturnFragment.averageCost));
            }
        } else {
            averageCostTextView.setText("n/a");
        }
        
        /*
         * sets silver, gold & gold:silver ratio texts
         */
        Double silverprice;
        Double goldSilverRatio;
        Double goldprice;
        
        // With "custom_price_set" on, the silver price and ratio come from CustomPriceHelper.
        // Otherwise both are parsed from the "xag" and "gs_ratio" preferences, and gold is their
        // product: 25 × 80 gives 2000.
        if (prefs.getBoolean("custom_price_set", false)) {
            CustomPriceHelper customPriceHelper = new CustomPriceHelper(this.getContext());
            silverprice = customPriceHelper.getCustomPriceAsDouble();
            goldSilverRatio = Double.parseDouble(customPriceHelper.getCustomGSRAsString());
            goldprice = Double.parseDouble(prefs.getString("xag", "")) * Double.parseDouble(prefs.getString("gs_ratio", ""));
        } else {
            // If a key is absent, its empty default reaches parseDouble and throws
            // NumberFormatException, so both keys must hold numbers before this runs.
            silverprice = Double.parseDouble(prefs.getString("xag", ""));
            goldSilverRatio = Double.parseDouble(prefs.getString("gs_ratio", ""));
            goldprice = silverprice * goldSilverRatio;
        }
        
        // The silver price always uses two decimals; only the gold price switches notation by
        // size.
        silverPriceTextView.setText(valueFormat.format(silverprice));
        
        // Below one million, 2000 shows as "2,000.00". From one million up, the scientific format
        // is used instead.
        if (goldprice < 1000000) {
            goldPriceTextView.setText(valueFormat.format(goldprice));
        } else {
            goldPriceTextView.setText(excessiveFormat.format(goldprice));
        }
        
        // The rounded ratio gets ":1" appended, so 79.6 appears as "80:1".
        ratioTextView.setText(quantityFormat.format(goldSilverRatio) + ":1");
        
        /*
         * sets currency text views
         */
        String CUR2;
        // These hold the names of the three other currencies and feed only the labels. The
        // converted amounts are chosen again, currency by currency, in the rate branches further
        // down.
        String CUR3;
        String CUR4;
        
        // "use_cur" is matched by substring in a fixed order: USD, then EUR, then GBP. The first
        // code the value contains wins. The conversion block below tests the same keys in the same
        // order, so labels and amounts come from the same branch.
        if (prefs.getString("use_cur", null).contains("USD")) {
            currency = "USD";
            // Each of the three named branches puts its symbol directly before the totalValues
            // text, with no space. It then lists the other two of the three plus CAD.
            totalValuesTextView.setText("$" + SummaryItemsFragment.totalValues);
            
            CUR2 = "EUR";
            CUR3 = "GBP";
            CUR4 = "CAD";
            
        } else if (prefs.getString("use_cur", null).contains("EUR")) {
            currency = "EUR";
            totalValuesTextView.setText("\u20ac" + SummaryItemsFragment.totalValues);
            
            CUR2 = "USD";
            CUR3 = "GBP";
            CUR4 = "CAD";
            
        } else if (prefs.getString("use_cur", null).contains("GBP")) {
            currency = "GBP";
            totalValuesTextView.setText("\u00a3" + SummaryItemsFragment.totalValues);
            
            CUR2 = "USD";
            CUR3 = "EUR";
            CUR4 = "CAD";
            
        } else {
            // Any other value, CAD included, uses the whole "use_cur" string as its label and a
            // leading space instead of a symbol. It always lists USD, EUR and GBP, the same three
            // that every non-USD/EUR/GBP conversion branch computes.
            currency = prefs.getString("use_cur", null);
            totalValuesTextView.setText(" " + SummaryItemsFragment.totalValues);
            
            CUR2 = "USD";
            CUR3 = "EUR";
            CUR4 = "GBP";
            
        }
        
        /*
         * sets the total return text and colors it by profit/loss
         */
        if (SummaryReturnFragment.totalReturn < 0) {
            totalReturnTextView.setText(SummaryReturnFragment.totalReturns);
            totalReturnTextView.setTextColor(this.getResources().getColor(R.color.red));
        } else if (SummaryReturnFragment.totalReturn > 0) {
            totalReturnTextView.setText(SummaryReturnFragment.totalReturns);
            totalReturnTextView.setTextColor(this.getResources().getColor(R.color.dark_green));
        } else {
            totalReturnTextView.setText(SummaryReturnFragment.totalReturns);
            totalReturnTextView.setTextColor(Color.BLACK);
        }
        
        /*
         * sets metric and currency label
         */
        if (prefs.getBoolean("metric", false)) {
            metsilverlabel = "Toz";
        } else{
            metsilverlabel = "gr";
        }
        currencylabel.setText(currency + " & " + metsilverlabel);
        currencylabel.setTextColor(Color.GRAY);
        // The single-argument setTextSize takes scaled pixels, so this size follows the user's
        // font-size setting.
        currencylabel.setTextSize(18);
        
        /*
         * sets the other displayed texts
         */
        valueinCUR2TextViewLabel.setText("Value in " + CUR2);
        valueinCUR3TextViewLabel.setText("Value in " + CUR3);
        valueinCUR4TextViewLabel.setText("Value in " + CUR4);
        valueingoldTextViewLabel.setText("Gold equivalent (" + metsilverlabel + "):");
        
        // eig uses the same one-million cut-off as the gold price, but with three to four decimals
        // below it, so 1.5 shows as "1.500".
        if (SummaryItemsFragment.eig < 1000000) {
            valueingoldTextView.setText(finenessFormat.format(SummaryItemsFragment.eig));
        } else {
            valueingoldTextView.setText(excessiveFormat.format(SummaryItemsFragment.eig));
        }
        
        /*
         * gets current preferences for currency exchange rates and calculates the value in the other currencies
         */
        double currentUSDXAGRateDouble = Double.parseDouble(prefs.getString("usd_xag", null));
        double currentEURXAGRateDouble = Double.parseDouble(prefs.getString("eur_xag", null));
        double currentGBPXAGRateDouble = Double.parseDouble(prefs.getString("gbp_xag", null));
        double currentCADXAGRateDouble = Double.parseDouble(prefs.getString("cad_xag", null));
        double currentAUDXAGRateDouble = Double.parseDouble(prefs.getString("aud_xag", null));
        double currentBRLXAGRateDouble = Double.parseDouble(prefs.getString("brl_xag", null));
        double currentCHFXAGRateDouble = Double.parseDouble(prefs.getString("chf_xag", null));
        double currentCNYXAGRateDouble = Double.parseDouble(prefs.getString("cny_xag", null));
        double currentINRXAGRateDouble = Double.parseDouble(prefs.getString("inr_xag", null));
        double currentJPYXAGRateDouble = Double.parseDouble(prefs.getString("jpy_xag", null));
        double currentMXNXAGRateDouble = Double.parseDouble(prefs.getString("mxn_xag", null));
        double currentRUBXAGRateDouble = Double.parseDouble(prefs.getString("rub_xag", null));
        double currentZARXAGRateDouble = Double.parseDouble(prefs.getString("zar_xag", null));
        
        // The three amounts are converted only when the USD, EUR, GBP and CAD rates are all
        // positive; otherwise the final else writes "0" into each.
        if (currentUSDXAGRateDouble > 0 && currentEURXAGRateDouble > 0 &&
                currentGBPXAGRateDouble > 0 && currentCADXAGRateDouble > 0) {
            
            // Converts by the ratio of the target rate to the home rate. With totalValue 1000,
            // usd_xag 25 and eur_xag 23, the EUR amount is 1000 × 23 / 25 = 920, shown as
            // "920.00".
            if (prefs.getString("use_cur", null).contains("USD")) {
                // A total below 1.0000000001E10 is shown with two decimals. At or above it, the
                // same products go through the scientific format. Every currency branch repeats
                // this split.
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format(SummaryItemsFragment.totalValue *
                            (currentEURXAGRateDouble / currentUSDXAGRateDouble)));
                    Log.i(TAG, "SummaryItemsFragment.totalValue: " + SummaryItemsFragment.totalValue *
                            (currentEURXAGRateDouble / currentUSDXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format(SummaryItemsFragment.totalValue *
                            (currentGBPXAGRateDouble / currentUSDXAGRateDouble)));
                    valueinCUR4TextView.setText(valueFormat.format(SummaryItemsFragment.totalValue *
                            (currentCADXAGRateDouble / currentUSDXAGRateDouble)));
                    
                } else {
                    
                    // Same products in scientific form: a total of 20000000000 gives 20000000000 ×
                    // 23 / 25 = 18400000000 for EUR, shown as "1.8E10".
                    valueinCUR2TextView.setText(excessiveFormat.format(SummaryItemsFragment.totalValue *
                            (currentEURXAGRateDouble / currentUSDXAGRateDouble)));
                    valueinCUR3TextView.setText(excessiveFormat.format(SummaryItemsFragment.totalValue *
                            (currentGBPXAGRateDouble / currentUSDXAGRateDouble)));
                    valueinCUR4TextView.setText(excessiveFormat.format(SummaryItemsFragment.totalValue *
                            (currentCADXAGRateDouble / currentUSDXAGRateDouble)));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("EUR")) {
                // With EUR as home, the USD, GBP and CAD amounts are the total times each
                // currency's rate divided by eur_xag.
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format(SummaryItemsFragment.totalValue *
                            (currentUSDXAGRateDouble / currentEURXAGRateDouble)));
                    valueinCUR3TextView.setText(valueFormat.format(SummaryItemsFragment.totalValue *
                            (currentGBPXAGRateDouble / currentEURXAGRateDouble)));
                    valueinCUR4TextView.setText(valueFormat.format(SummaryItemsFragment.totalValue *
                            (currentCADXAGRateDouble / currentEURXAGRateDouble)));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format(SummaryItemsFragment.totalValue *
                            (currentUSDXAGRateDouble / currentEURXAGRateDouble)));
                    valueinCUR3TextView.setText(excessiveFormat.format(SummaryItemsFragment.totalValue *
                            (currentGBPXAGRateDouble / currentEURXAGRateDouble)));
                    valueinCUR4TextView.setText(excessiveFormat.format(SummaryItemsFragment.totalValue *
                            (currentCADXAGRateDouble / currentEURXAGRateDouble)));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("GBP")) {
                // With GBP as home, the divisor is gbp_xag and the targets are USD, EUR and CAD,
                // matching the labels set in the GBP symbol branch.
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format(SummaryItemsFragment.totalValue *
                            (currentUSDXAGRateDouble / currentGBPXAGRateDouble)));
                    valueinCUR3TextView.setText(valueFormat.format(SummaryItemsFragment.totalValue *
                            (currentEURXAGRateDouble / currentGBPXAGRateDouble)));
                    valueinCUR4TextView.setText(valueFormat.format(SummaryItemsFragment.totalValue *
                            (currentCADXAGRateDouble / currentGBPXAGRateDouble)));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format(SummaryItemsFragment.totalValue *
                            (currentUSDXAGRateDouble / currentGBPXAGRateDouble)));
                    valueinCUR3TextView.setText(excessiveFormat.format(SummaryItemsFragment.totalValue *
                            (currentEURXAGRateDouble / currentGBPXAGRateDouble)));
                    valueinCUR4TextView.setText(excessiveFormat.format(SummaryItemsFragment.totalValue *
                            (currentCADXAGRateDouble / currentGBPXAGRateDouble)));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("CAD")) {
                // From CAD on, the total is multiplied by the target rate first and then divided
                // by the home rate, and the targets become USD, EUR and GBP. With total 1000,
                // usd_xag 25 and cad_xag 34, the USD amount is 25000 / 34, shown as "735.29".
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentCADXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentCADXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentCADXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentCADXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentCADXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentCADXAGRateDouble));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("AUD")) {
                // AUD and every later code repeat the CAD form, each dividing by its own rate.
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentAUDXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentAUDXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentAUDXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentAUDXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentAUDXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentAUDXAGRateDouble));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("BRL")) {
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentBRLXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentBRLXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentBRLXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentBRLXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentBRLXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentBRLXAGRateDouble));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("CHF")) {
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentCHFXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentCHFXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentCHFXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentCHFXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentCHFXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentCHFXAGRateDouble));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("CNY")) {
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentCNYXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentCNYXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentCNYXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentCNYXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentCNYXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentCNYXAGRateDouble));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("INR")) {
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentINRXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentINRXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentINRXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentINRXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentINRXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentINRXAGRateDouble));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("JPY")) {
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentJPYXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentJPYXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentJPYXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentJPYXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentJPYXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentJPYXAGRateDouble));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("MXN")) {
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentMXNXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentMXNXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentMXNXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentMXNXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentMXNXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentMXNXAGRateDouble));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("RUB")) {
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentRUBXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentRUBXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentRUBXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentRUBXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentRUBXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentRUBXAGRateDouble));
                    
                }
            } else if (prefs.getString("use_cur", null).contains("ZAR")) {
                // ZAR is the last code tested. A "use_cur" that contains none of the thirteen
                // codes matches no branch, so the three value views are not set here and keep the
                // text the layout gives them.
                if (SummaryItemsFragment.totalValue < 1.0000000001E10) {
                    
                    valueinCUR2TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentZARXAGRateDouble));
                    valueinCUR3TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentZARXAGRateDouble));
                    valueinCUR4TextView.setText(valueFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentZARXAGRateDouble));
                    
                } else {
                    
                    valueinCUR2TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentUSDXAGRateDouble) / currentZARXAGRateDouble));
                    valueinCUR3TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentEURXAGRateDouble) / currentZARXAGRateDouble));
                    valueinCUR4TextView.setText(excessiveFormat.format((SummaryItemsFragment.totalValue * currentGBPXAGRateDouble) / currentZARXAGRateDouble));
                    
                }
            }
        } else {
            // The plain "0" bypasses valueFormat, so it appears without the ".00" the converted
            // amounts carry.
            valueinCUR2TextView.setText("0");
            valueinCUR3TextView.setText("0");
            valueinCUR4TextView.setText("0");
        }
        
        // The fragment keeps no reference to these text views, since all of them are locals.
        // Showing newer totals therefore means creating the view again.
        return view;
    }
}
