package com.jallerex.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jallerex.core.SettingsActivity;

/**
 * Reads the custom silver price that SettingsActivity stores in cents per troy ounce, on the scale
 * of the stored "xag" price: per ounce when "metric" is on, per gram when it is off.
 */
public class CustomPriceHelper {

    private Context mContext;

    public CustomPriceHelper(Context context) {
        mContext = context;
    }

    public double getCustomPriceAsDouble() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        double perOunce = prefs.getInt(SettingsActivity.USD_XAG_CUSTOM, 0) / 100.0;
        return prefs.getBoolean("metric", false) ? perOunce : perOunce / 31.1034768;
    }

    /** The gold price (xag times gs_ratio) over the custom silver price. */
    public String getCustomGSRAsString() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        double goldPrice = Double.parseDouble(prefs.getString("xag", "0")) * Double.parseDouble(prefs.getString("gs_ratio", "0"));
        return Double.toString(goldPrice / getCustomPriceAsDouble());
    }
}
