/*
 * Keeps silver and gold spot prices in the default SharedPreferences as formatted strings under
 * one key per currency, and mirrors them in public static double and String fields.
 * populateSPsWithWebService takes a list of price strings and first has checkIfPricesChanged
 * compare it with the stored USD silver price. It then scales the prices by 31.1034768 when the
 * "metric" flag is set, formats them, derives the gold/silver ratio and writes everything back.
 * convertToOunces and convertToGrams rescale the stored strings in place, and the spinner mappers
 * pick the display and alert currencies. updateViewData copies wallet rows from the database into
 * indexed preference keys on an AsyncTask.
 */
package com.jallerex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jallerex.wallets.DatabaseConnector;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * All preference work goes through mAppContext, so only instances built with the Context
 * constructor can use the price, alert and wallet methods. The static price fields are shared by
 * every instance, and whichever method ran last decides their scaling and format.
 */
public class DataOrganizer {

    private static final String TAG = "DataOrganizer";

    /**
     * Application context used to reach the default SharedPreferences. It stays null after the
     * no-argument constructor, and every method below that reads or writes preferences needs it
     * non-null.
     */
    private Context mAppContext;

    /** wallet data pulled from the database */
    private ArrayList<String> nameList = new ArrayList<>();
    /**
     * Parallel lists filled by UpdateViewDataTask, one entry per cursor row in cursor order, so
     * index i of every list belongs to the same wallet row. Nothing here clears them, so a second
     * run on the same instance appends after the first run's rows.
     */
    private ArrayList<String> quantityList = new ArrayList<>();
    private ArrayList<String> ASWList = new ArrayList<>();
    private ArrayList<String> mvList = new ArrayList<>();
    private ArrayList<String> costList = new ArrayList<>();
    private ArrayList<String> curList = new ArrayList<>();

    // METAL SPOT PRICE KEYS
    public static final String USE_CUR = "use_cur";
    /**
     * Preference keys for stored prices. XAG holds a copy of whichever currency's silver price
     * setAppMetalPrices selected, and USE_CUR holds the matching three-letter code. The
     * per-currency keys each hold one price string, written by populateSPsWithWebService and by
     * the two convert methods.
     */
    public static final String XAG = "xag";
    public static final String USD_XAG = "usd_xag";
    public static final String USD_XAU = "usd_xau";
    public static final String EUR_XAG = "eur_xag";
    public static final String GBP_XAG = "gbp_xag";
    public static final String CAD_XAG = "cad_xag";
    public static final String AUD_XAG = "aud_xag";
    public static final String BRL_XAG = "brl_xag";
    public static final String CHF_XAG = "chf_xag";
    public static final String CNY_XAG = "cny_xag";
    public static final String INR_XAG = "inr_xag";
    public static final String JPY_XAG = "jpy_xag";
    public static final String MXN_XAG = "mxn_xag";
    public static final String RUB_XAG = "rub_xag";
    public static final String ZAR_XAG = "zar_xag";
    /**
     * Key for the gold/silver ratio string; among the methods here, only populateSPsWithWebService
     * writes it.
     */
    public static final String GS_RATIO = "gs_ratio";

    // ALERT STORE KEY
    public static final String XAG_ALERT = "xag_alert";
    /**
     * ALERT_CUR holds the code stored by setPriceAlertCur, which getPriceMatchingAlertCur reads
     * back by substring matching.
     */
    public static final String ALERT_CUR = "alert_cur";
    public static final String ALERT_DIR = "alert_dir";

    /** metals' spot prices in double format */
    public static double USDXAUD;
    /**
     * Static, so every instance and caller sees the last values written. Depending on which method
     * ran last, they hold values scaled by 31.1034768, divided by it, or taken as received, so
     * read the matching String or preference rather than assuming a unit.
     */
    public static double USDXAGD;
    public static double EURXAGD;
    public static double GBPXAGD;
    public static double CADXAGD;
    public static double AUDXAGD;
    public static double BRLXAGD;
    public static double CHFXAGD;
    public static double CNYXAGD;
    public static double INRXAGD;
    public static double JPYXAGD;
    public static double MXNXAGD;
    public static double RUBXAGD;
    public static double ZARXAGD;
    /**
     * Gold/silver ratio as a two-decimal string, set together with the GS_RATIO preference by
     * populateSPsWithWebService.
     */
    public static String gsrs;

    /** metals' spot prices in formatted string format */
    public static String USDXAUS;
    /**
     * Formatted counterparts of the doubles above: two decimals after ouncesFormat, four after
     * gramsFormat.
     */
    public static String USDXAGS;
    public static String EURXAGS;
    public static String GBPXAGS;
    public static String CADXAGS;
    public static String AUDXAGS;
    public static String BRLXAGS;
    public static String CHFXAGS;
    public static String CNYXAGS;
    public static String INRXAGS;
    public static String JPYXAGS;
    public static String MXNXAGS;
    public static String RUBXAGS;
    public static String ZARXAGS;

    /**
     * Kept as a field between calls, so when the stored alert code matches no branch,
     * getPriceMatchingAlertCur returns the previous result (0.0 before any call).
     */
    private double mPriceMatchingAlertCur;

    /**
     * Pattern "##0.00" prints at least one integer digit and exactly two decimals, rounding
     * half-even as DecimalFormat does by default. For example, 25.0009 becomes "25.00" and 0.5
     * becomes "0.50".
     */
    DecimalFormat ouncesFormat = new DecimalFormat("##0.00");
    /**
     * Four fixed decimals with the same rounding; for example, 0.803768 becomes "0.8038".
     */
    DecimalFormat gramsFormat = new DecimalFormat("##0.0000");

    /**
     * Sets only the decimal separator. mAppContext stays null, so none of the preference methods
     * can be used on an instance built this way.
     */
    public DataOrganizer() {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // The separator is forced to '.' because the formatted strings are later read back with
        // Double.parseDouble, which accepts only '.', whatever separator the device locale uses.
        otherSymbols.setDecimalSeparator('.');
        ouncesFormat.setDecimalFormatSymbols(otherSymbols);
        gramsFormat.setDecimalFormatSymbols(otherSymbols);
    }

    /**
     * Same format setup as the no-argument constructor, plus the context that every preference
     * method below depends on.
     */
    public DataOrganizer(Context appContext) {

        mAppContext = appContext;

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        ouncesFormat.setDecimalFormatSymbols(otherSymbols);
        gramsFormat.setDecimalFormatSymbols(otherSymbols);

    } // end constructor
    
    /** Gets the app's selected metal currency and sets it as the main defined metal */
    public void setAppMetalPrices() {

        // Each branch below reads spinnerPos from preferences again. Positions 0 to 12 map in
        // order to USD, EUR, GBP, CAD, AUD, BRL, CHF, CNY, INR, JPY, MXN, RUB and ZAR, the same
        // order setPriceAlertCur uses.
        Log.i(TAG, "spinnerPos: " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0));

        // An unset spinnerPos reads as 0 and takes the USD branch. A value outside 0 to 12 matches
        // no branch and leaves XAG and USE_CUR as they were.
        if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 0) {
            // XAG gets a copy of the string currently stored under the currency key. It goes stale
            // whenever populateSPsWithWebService or a convert method rewrites the currency keys,
            // and stays stale until this method runs again.
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(USD_XAG, null)).apply();
            // Each apply() updates the in-memory preferences at once and writes to disk later,
            // which is why the log on the next line already shows the new XAG.
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "USD").apply();
            Log.i(TAG, "USDXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 1) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(EUR_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "EUR").apply();
            Log.i(TAG, "EURXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 2) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(GBP_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "GBP").apply();
            Log.i(TAG, "GBPXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 3) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(CAD_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "CAD").apply();
            Log.i(TAG, "CADXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 4) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(AUD_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "AUD").apply();
            Log.i(TAG, "AUDXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 5) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(BRL_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "BRL").apply();
            Log.i(TAG, "BRLXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 6) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(CHF_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "CHF").apply();
            Log.i(TAG, "CHFXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 7) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(CNY_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "CNY").apply();
            Log.i(TAG, "CNYXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 8) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(INR_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "INR").apply();
            Log.i(TAG, "INRXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 9) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(JPY_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "JPY").apply();
            Log.i(TAG, "JPYXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 10) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(MXN_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "MXN").apply();
            Log.i(TAG, "MXNXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 11) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(RUB_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "RUB").apply();
            Log.i(TAG, "RUBXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPos", 0) == 12) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(XAG, PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(ZAR_XAG, null)).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USE_CUR, "ZAR").apply();
            Log.i(TAG, "ZARXAGS = " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(XAG,
                    null));
        } // end if else


    } // end setAppMetalPrices

    /**
     * Multiplies every stored currency price by 31.1034768, the number of grams in a troy ounce,
     * and rewrites the keys as two-decimal strings. Nothing records which form the stored values
     * are in, so two calls in a row multiply by the constant twice; it should follow
     * convertToGrams or another four-decimal write.
     */
    public void convertToOunces () {

        // Grams per troy ounce. The same literal appears in convertToGrams,
        // populateSPsWithWebService, checkIfPricesChanged and getPriceMatchingAlertCur, and their
        // conversions only agree while all copies match.
        double gramsInAnOunce = 31.1034768;

        /** converts each metal type to double format per ounce */
        USDXAUD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(USD_XAU, null)) * gramsInAnOunce;
        // Every key must already hold a parsable string. Double.parseDouble throws
        // NullPointerException for a missing key and NumberFormatException for other text, and an
        // exception here leaves the earlier statics updated and nothing stored.
        USDXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(USD_XAG, null)) * gramsInAnOunce;
        EURXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(EUR_XAG, null)) * gramsInAnOunce;
        GBPXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(GBP_XAG, null)) * gramsInAnOunce;
        CADXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(CAD_XAG, null)) * gramsInAnOunce;
        AUDXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(AUD_XAG, null)) * gramsInAnOunce;
        BRLXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(BRL_XAG, null)) * gramsInAnOunce;
        CHFXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(CHF_XAG, null)) * gramsInAnOunce;
        CNYXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(CNY_XAG, null)) * gramsInAnOunce;
        INRXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(INR_XAG, null)) * gramsInAnOunce;
        JPYXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(JPY_XAG, null)) * gramsInAnOunce;
        MXNXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(MXN_XAG, null)) * gramsInAnOunce;
        RUBXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(RUB_XAG, null)) * gramsInAnOunce;
        ZARXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(ZAR_XAG, null)) * gramsInAnOunce;

        /** formats each double value and places it into a String value */
        USDXAUS = ouncesFormat.format(USDXAUD);
        // Example: a stored "0.8038" times 31.1034768 is 25.0010..., which formats as "25.00".
        USDXAGS = ouncesFormat.format(USDXAGD);
        EURXAGS = ouncesFormat.format(EURXAGD);
        GBPXAGS = ouncesFormat.format(GBPXAGD);
        CADXAGS = ouncesFormat.format(CADXAGD);
        AUDXAGS = ouncesFormat.format(AUDXAGD);
        BRLXAGS = ouncesFormat.format(BRLXAGD);
        CHFXAGS = ouncesFormat.format(CHFXAGD);
        CNYXAGS = ouncesFormat.format(CNYXAGD);
        INRXAGS = ouncesFormat.format(INRXAGD);
        JPYXAGS = ouncesFormat.format(JPYXAGD);
        MXNXAGS = ouncesFormat.format(MXNXAGD);
        RUBXAGS = ouncesFormat.format(RUBXAGD);
        ZARXAGS = ouncesFormat.format(ZARXAGD);

        /** stores the formatted values as strings, in shared preferences */
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USD_XAU, USDXAUS).apply();
        // With the write above, this block overwrites every per-currency key. XAG and GS_RATIO are
        // not touched, so they keep their earlier values until setAppMetalPrices or
        // populateSPsWithWebService runs.
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USD_XAG, USDXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(EUR_XAG, EURXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(GBP_XAG, GBPXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(CAD_XAG, CADXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(AUD_XAG, AUDXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(BRL_XAG, BRLXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(CHF_XAG, CHFXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(CNY_XAG, CNYXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(INR_XAG, INRXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(JPY_XAG, JPYXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(MXN_XAG, MXNXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(RUB_XAG, RUBXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ZAR_XAG, ZARXAGS).apply();
    } // end convertToOunces

    /** converts the stored prices from per ounce to per gram */
    public void convertToGrams () {

        // Inverse of convertToOunces: divides by the same constant and formats to four decimals.
        // Each direction rounds to its own format, so values can shift in the last digit over
        // repeated round trips.
        double gramsInAnOunce = 31.1034768;

        /** converts each metal type to double format per gram */
        USDXAUD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(USD_XAU, null)) / gramsInAnOunce;
        USDXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(USD_XAG, null)) / gramsInAnOunce;
        EURXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(EUR_XAG, null)) / gramsInAnOunce;
        GBPXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(GBP_XAG, null)) / gramsInAnOunce;
        CADXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(CAD_XAG, null)) / gramsInAnOunce;
        AUDXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(AUD_XAG, null)) / gramsInAnOunce;
        BRLXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(BRL_XAG, null)) / gramsInAnOunce;
        CHFXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(CHF_XAG, null)) / gramsInAnOunce;
        CNYXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(CNY_XAG, null)) / gramsInAnOunce;
        INRXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(INR_XAG, null)) / gramsInAnOunce;
        JPYXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(JPY_XAG, null)) / gramsInAnOunce;
        MXNXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(MXN_XAG, null)) / gramsInAnOunce;
        RUBXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(RUB_XAG, null)) / gramsInAnOunce;
        ZARXAGD = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(ZAR_XAG, null)) / gramsInAnOunce;

        /** formats each double value and places it into a String value */
        USDXAUS = gramsFormat.format(USDXAUD);
        // Example: a stored "25.00" divided by 31.1034768 is 0.803768..., which formats as
        // "0.8038".
        USDXAGS = gramsFormat.format(USDXAGD);
        EURXAGS = gramsFormat.format(EURXAGD);
        GBPXAGS = gramsFormat.format(GBPXAGD);
        CADXAGS = gramsFormat.format(CADXAGD);
        AUDXAGS = gramsFormat.format(AUDXAGD);
        BRLXAGS = gramsFormat.format(BRLXAGD);
        CHFXAGS = gramsFormat.format(CHFXAGD);
        CNYXAGS = gramsFormat.format(CNYXAGD);
        INRXAGS = gramsFormat.format(INRXAGD);
        JPYXAGS = gramsFormat.format(JPYXAGD);
        MXNXAGS = gramsFormat.format(MXNXAGD);
        RUBXAGS = gramsFormat.format(RUBXAGD);
        ZARXAGS = gramsFormat.format(ZARXAGD);

        /** stores the formatted values as strings, in shared preferences */
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USD_XAU, USDXAUS).apply();
        // As in convertToOunces, only the per-currency keys are rewritten; XAG and GS_RATIO are
        // left as they were.
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USD_XAG, USDXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(EUR_XAG, EURXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(GBP_XAG, GBPXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(CAD_XAG, CADXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(AUD_XAG, AUDXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(BRL_XAG, BRLXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(CHF_XAG, CHFXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(CNY_XAG, CNYXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(INR_XAG, INRXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(JPY_XAG, JPYXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(MXN_XAG, MXNXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(RUB_XAG, RUBXAGS).apply();
        PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ZAR_XAG, ZARXAGS).apply();
    } // end convertToGrams

    /**
     * Static switch shared by all instances. While it is false, populateSPsWithWebService returns
     * without reading the list or touching preferences.
     */
    public static boolean webservice = true;
    
    /**
     * Expects at least 26 entries laid out as the index comment below gives; the even indices 2 to
     * 24 are never read. The old/new check runs first because it compares the incoming USD silver
     * price with the value still stored under USD_XAG, which this method overwrites further down.
     */
    public void populateSPsWithWebService(ArrayList<String> prices) {
    	
    	if (webservice) {

            // Read once and reused for the metric flag and the closing logs; the writes below
            // fetch the same default preferences again.
            SharedPreferences metalPricesSP = PreferenceManager.getDefaultSharedPreferences(mAppContext);

            /** check if old and new prices match; runs before the new prices are stored */
            checkIfPricesChanged(prices);

            /**
             * 0: usd/xau 1: usd/xag 3: eur/xag 5: gbp/xag 7: cad/xag 9: aud/xag 11: brl/xag 13: chf/xag
             * 15: cny/xag 17: inr/xag 19: jpy/xag 21: mxn/xag 23: rub/xag 25: zar/xag
             */

            /** get new prices in double format */
            if (prices.get(0) != null) {
                // Values are parsed only when entry 0 is non-null. Otherwise the statics keep
                // whatever the last call or convert method left, and those values are still
                // formatted and stored below. With "metric" true each value is multiplied by
                // 31.1034768 (0.8038 becomes 25.0010...); otherwise it is used as received.
                if (metalPricesSP.getBoolean("metric", false)) {
                    USDXAUD = Double.parseDouble(prices.get(0)) * 31.1034768;
                    USDXAGD = Double.parseDouble(prices.get(1)) * 31.1034768;
                    EURXAGD = Double.parseDouble(prices.get(3)) * 31.1034768;
                    GBPXAGD = Double.parseDouble(prices.get(5)) * 31.1034768;
                    CADXAGD = Double.parseDouble(prices.get(7)) * 31.1034768;
                    AUDXAGD = Double.parseDouble(prices.get(9)) * 31.1034768;
                    BRLXAGD = Double.parseDouble(prices.get(11)) * 31.1034768;
                    CHFXAGD = Double.parseDouble(prices.get(13)) * 31.1034768;
                    CNYXAGD = Double.parseDouble(prices.get(15)) * 31.1034768;
                    INRXAGD = Double.parseDouble(prices.get(17)) * 31.1034768;
                    JPYXAGD = Double.parseDouble(prices.get(19)) * 31.1034768;
                    MXNXAGD = Double.parseDouble(prices.get(21)) * 31.1034768;
                    RUBXAGD = Double.parseDouble(prices.get(23)) * 31.1034768;
                    ZARXAGD = Double.parseDouble(prices.get(25)) * 31.1034768;
                } else {
                    USDXAUD = Double.parseDouble(prices.get(0));
                    USDXAGD = Double.parseDouble(prices.get(1));
                    EURXAGD = Double.parseDouble(prices.get(3));
                    GBPXAGD = Double.parseDouble(prices.get(5));
                    CADXAGD = Double.parseDouble(prices.get(7));
                    AUDXAGD = Double.parseDouble(prices.get(9));
                    BRLXAGD = Double.parseDouble(prices.get(11));
                    CHFXAGD = Double.parseDouble(prices.get(13));
                    CNYXAGD = Double.parseDouble(prices.get(15));
                    INRXAGD = Double.parseDouble(prices.get(17));
                    JPYXAGD = Double.parseDouble(prices.get(19));
                    MXNXAGD = Double.parseDouble(prices.get(21));
                    RUBXAGD = Double.parseDouble(prices.get(23));
                    ZARXAGD = Double.parseDouble(prices.get(25));
                }

            }

            /** formats each double value and places it into a String value */
            if (metalPricesSP.getBoolean("metric", false)) {
                // The format follows the same flag: scaled values get two decimals and unscaled
                // ones four. These are the same two forms convertToOunces and convertToGrams
                // produce, so stored strings always stay in one of them.
                USDXAUS = ouncesFormat.format(USDXAUD);
                USDXAGS = ouncesFormat.format(USDXAGD);
                EURXAGS = ouncesFormat.format(EURXAGD);
                GBPXAGS = ouncesFormat.format(GBPXAGD);
                CADXAGS = ouncesFormat.format(CADXAGD);
                AUDXAGS = ouncesFormat.format(AUDXAGD);
                BRLXAGS = ouncesFormat.format(BRLXAGD);
                CHFXAGS = ouncesFormat.format(CHFXAGD);
                CNYXAGS = ouncesFormat.format(CNYXAGD);
                INRXAGS = ouncesFormat.format(INRXAGD);
                JPYXAGS = ouncesFormat.format(JPYXAGD);
                MXNXAGS = ouncesFormat.format(MXNXAGD);
                RUBXAGS = ouncesFormat.format(RUBXAGD);
                ZARXAGS = ouncesFormat.format(ZARXAGD);
            } else {
                USDXAUS = gramsFormat.format(USDXAUD);
                USDXAGS = gramsFormat.format(USDXAGD);
                EURXAGS = gramsFormat.format(EURXAGD);
                GBPXAGS = gramsFormat.format(GBPXAGD);
                CADXAGS = gramsFormat.format(CADXAGD);
                AUDXAGS = gramsFormat.format(AUDXAGD);
                BRLXAGS = gramsFormat.format(BRLXAGD);
                CHFXAGS = gramsFormat.format(CHFXAGD);
                CNYXAGS = gramsFormat.format(CNYXAGD);
                INRXAGS = gramsFormat.format(INRXAGD);
                JPYXAGS = gramsFormat.format(JPYXAGD);
                MXNXAGS = gramsFormat.format(MXNXAGD);
                RUBXAGS = gramsFormat.format(RUBXAGD);
                ZARXAGS = gramsFormat.format(ZARXAGD);
            }

            /** calculates current gold/silver ratio */
            double goldSilver = USDXAUD / USDXAGD;

            /** converts the ratio to a string for output */
            gsrs = ouncesFormat.format(goldSilver);

            /** stores the formatted values as strings, in shared preferences */
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USD_XAU, USDXAUS).apply();
            // Each per-currency key is rewritten on every call, even when checkIfPricesChanged
            // found the USD silver price unchanged.
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(USD_XAG, USDXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(EUR_XAG, EURXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(GBP_XAG, GBPXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(CAD_XAG, CADXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(AUD_XAG, AUDXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(BRL_XAG, BRLXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(CHF_XAG, CHFXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(CNY_XAG, CNYXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(INR_XAG, INRXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(JPY_XAG, JPYXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(MXN_XAG, MXNXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(RUB_XAG, RUBXAGS).apply();
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ZAR_XAG, ZARXAGS).apply();
            // goldSilver divides the two USD doubles, which share the same scaling, so the ratio
            // does not depend on the metric flag: 1800.00 / 25.00 = 72.0, stored as "72.00". It
            // always uses ouncesFormat, even when the prices got four decimals.
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(GS_RATIO, gsrs).apply();

            // These reads return the values just put, because apply() updates the in-memory map
            // before its disk write finishes.
            Log.i(TAG, "DataOrganizer.USD_XAU = " + metalPricesSP.getString(USD_XAU, null));
            Log.i(TAG, "DataOrganizer.USD_XAG = " + metalPricesSP.getString(USD_XAG, null));
            Log.i(TAG, "DataOrganizer.EUR_XAG = " + metalPricesSP.getString(EUR_XAG, null));
            Log.i(TAG, "DataOrganizer.GBP_XAG = " + metalPricesSP.getString(GBP_XAG, null));
            Log.i(TAG, "DataOrganizer.GS_RATIO = " + metalPricesSP.getString(GS_RATIO, null));

    	} // end if webservice = true

    } // end populateSPsWithWebService

    /**
     * Grabs data from the database and places
     * it into the respective variable
     * using an async task.
     */
    public void updateViewData() {
    	
        // An AsyncTask instance can run only once, so each call builds a new UpdateViewDataTask.
        // The method returns before any wallet data is written; that happens later in
        // onPostExecute.
        new UpdateViewDataTask().execute();
        
    } // end updateViewData
    
    /*
     * This detects if the silver price has changed by the next update
     * and stores whether the old and new prices match.
     */
    public void checkIfPricesChanged(ArrayList<String> prices) {
    	
    	// Called by populateSPsWithWebService before it overwrites USD_XAG, so the value read here
    	// is still the previous price.
    	SharedPreferences metalPricesSP = PreferenceManager.getDefaultSharedPreferences(mAppContext);
    	
    	// Requires USD_XAG to hold a number already; with nothing stored, getString returns null
    	// and parseDouble throws NullPointerException.
    	double oldPrice = Double.parseDouble( metalPricesSP.getString(USD_XAG, null));
    	// Index 1 is the USD silver entry, the same one populateSPsWithWebService parses into
    	// USDXAGD.
    	double newPrice = Double.parseDouble(prices.get(1));
    	// Brought to the form populateSPsWithWebService stores before comparing: per troy ounce
    	// (x 31.1034768) to two decimals when "metric" is true, as received to four decimals
    	// otherwise. For example, a new 0.8038 compares equal to a stored "25.00" or "0.8038".
    	if (metalPricesSP.getBoolean("metric", false)) {
    		newPrice = Double.parseDouble(ouncesFormat.format(newPrice * 31.1034768));
    	} else {
    		newPrice = Double.parseDouble(gramsFormat.format(newPrice));
    	}
    	Log.i(TAG, "newPrice is " + newPrice);
    	Log.i(TAG, "oldPrice is " + oldPrice);
    	
    	// Exact double equality on two values parsed from the same format. "old_new_match" is
    	// rewritten on every call, either true or false.
    	if (oldPrice == newPrice) {
            metalPricesSP.edit().putBoolean("old_new_match", true).apply();
        } else {
        	metalPricesSP.edit().putBoolean("old_new_match", false).apply();
        }
    	
    }
    
    /*
     * This gets the alert selected currency and stores its currency code
     * into shared prefs.
     */
    public void setPriceAlertCur() {

        // Uses the same position-to-currency order as setAppMetalPrices but writes only ALERT_CUR;
        // no price is copied. A position outside 0 to 12 leaves ALERT_CUR unchanged.
        Log.i(TAG, "spinnerPosAlert: " + PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0));
    	
    	// An unset spinnerPosAlert reads as 0, so the alert currency defaults to USD.
    	if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 0) {
    		PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "USD").apply();
    	} else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 1) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "EUR").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 2) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "GBP").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 3) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "CAD").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 4) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "AUD").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 5) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "BRL").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 6) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "CHF").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 7) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "CNY").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 8) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "INR").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 9) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "JPY").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 10) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "MXN").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 11) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "RUB").apply();
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getInt("spinnerPosAlert", 0) == 12) {
            PreferenceManager.getDefaultSharedPreferences(mAppContext).edit().putString(ALERT_CUR, "ZAR").apply();
        }
    }

    /**
     * Only logs a line; it reads and changes no state.
     */
    public void checkForNulls() {
        Log.i(TAG, "checkForNulls() called");
    }

    /**
     * Returns the stored silver price for the currency named in the ALERT_CUR preference, brought
     * to the scaled two-decimal form. ALERT_CUR must have been set by setPriceAlertCur first,
     * because getString returns null for a missing key and calling contains on null throws
     * NullPointerException.
     */
    public Double getPriceMatchingAlertCur(String alertCur) {

        // get metric value from shared prefs. multiply by value to convert prices if
        // metric == false
        SharedPreferences metalPricesSP = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        // Factor that brings the stored value to the scaled form. It is 1 when "metric" is true,
        // since populateSPsWithWebService then already stored scaled two-decimal values; otherwise
        // 31.1034768 is applied to the four-decimal value.
        double metric;

        if (metalPricesSP.getBoolean("metric", false)) {
            metric = 1;
        } else {
            metric = 31.1034768;
        }

        // Codes are tested with contains in a fixed order and the first hit wins. setPriceAlertCur
        // stores only exact three-letter codes, so each one reaches a single branch; a code
        // matching none leaves mPriceMatchingAlertCur at its previous value.
        if (PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(ALERT_CUR, null).contains("USD")) {
            // Example with "metric" false: a stored USD_XAG of "0.8038" times 31.1034768 gives
            // 25.0010..., and the rounding below returns 25.0.
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(USD_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(ALERT_CUR, null).contains("EUR")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(EUR_XAG, null)) * metric;
        }  else if (PreferenceManager.getDefaultSharedPreferences(mAppContext)
                .getString(ALERT_CUR, null).contains("GBP")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(GBP_XAG, null)) * metric;
        }  else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("CAD")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(CAD_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("AUD")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(AUD_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("BRL")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager
                    .getDefaultSharedPreferences(mAppContext).getString(BRL_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("CHF")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(CHF_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("CNY")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(CNY_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("INR")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(INR_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("JPY")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(JPY_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("MXN")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(MXN_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("RUB")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(RUB_XAG, null)) * metric;
        } else if (PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(ALERT_CUR, null)
                .contains("ZAR")) {
            mPriceMatchingAlertCur = Double.parseDouble(PreferenceManager.
                    getDefaultSharedPreferences(mAppContext).getString(ZAR_XAG, null)) * metric;
        }

        // round to two decimal places
        mPriceMatchingAlertCur = Math.round(mPriceMatchingAlertCur * 100.0);
        // Math.round gives the nearest long of value*100 (2500.10 becomes 2500), and dividing by
        // 100.0 brings it back to two decimals (25.0).
        mPriceMatchingAlertCur = mPriceMatchingAlertCur / 100.0;

        // Boxed into a Double on return; it is never null here.
        return mPriceMatchingAlertCur;

    } // end getPriceMatchingAlertCur()

    /**
     *  UPDATE DATA TASK
     */

    /*
     * Pulls data from the wallet database and stores it in shared preferences.
     */
    private class UpdateViewDataTask extends AsyncTask<Object, Object, Cursor> {
    	
        /*
         * create a new DatabaseConnector object
         * to be used in this async task
         */
        DatabaseConnector databaseConnector = new DatabaseConnector(mAppContext);

        /**
         * Runs off the main thread, using the DatabaseConnector field that was created when the
         * task object was constructed. It opens the database and returns the summary cursor,
         * leaving the database open for onPostExecute to read and then close.
         */
        @Override
        protected Cursor doInBackground(Object... params) {
            databaseConnector.open();
            return databaseConnector.getQuickSummaryItems();
        }

        /**
         * AsyncTask runs this on the main thread after doInBackground returns, so
         * MainActivity.num_items and the preferences are written from the UI thread.
         */
        @Override
        protected void onPostExecute(Cursor result) {

            /*
             * num_items is now available through
             * the main activity.
             */
            MainActivity.num_items = result.getCount();
            // num_items counts this cursor's rows only. The lists may also hold rows from an
            // earlier run on the same instance, so list_size can be larger.
            Log.i(TAG, "MainActivity.num_items = " + result.getCount());

            /*
             * While the cursor has rows,
             * we add each column to its list.
             */
            while (result.moveToNext()) {
            	
                // getColumnIndex returns -1 for a column the query did not select, and reading
                // that index fails, so the summary query must return name, ASW, quantity, mv, cost
                // and cur. Adding one entry per column for each row keeps all six lists the same
                // length.
                nameList.add(result.getString(result.getColumnIndex("name")));
                ASWList.add(result.getString(result.getColumnIndex("ASW")));
                quantityList.add(result.getString(result.getColumnIndex("quantity")));
                mvList.add(result.getString(result.getColumnIndex("mv")));
                costList.add(result.getString(result.getColumnIndex("cost")));
                curList.add(result.getString(result.getColumnIndex("cur")));
            }

            /*
             * Upon completion, each list is saved to shared preferences.
             */
            if ( nameList != null ) {

                // Each block writes one column under indexed keys; three rows give Name_0 to
                // Name_2 with list_size 3. Keys left from an earlier, longer list are not removed,
                // so readers must stop at list_size.
                SharedPreferences coinValuePrefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);

                SharedPreferences.Editor mSharedPrefsEdit = coinValuePrefs.edit();
                mSharedPrefsEdit.putInt("list_size", nameList.size());
                for (int i = 0; i < nameList.size(); i++) {
                    mSharedPrefsEdit.putString("Name_" + i, nameList.get(i));
                }
                mSharedPrefsEdit.putInt("size", nameList.size());
                // commit() writes synchronously and returns a success flag, while the later blocks
                // use apply(); both update the in-memory values at once.
                mSharedPrefsEdit.commit();
            }
            if ( ASWList != null ) {

                SharedPreferences coinValuePrefs2 = PreferenceManager.getDefaultSharedPreferences(mAppContext);

                SharedPreferences.Editor mSharedPrefsEdit2 = coinValuePrefs2.edit();
                // Every block rewrites list_size and size with its own list's size. Because the
                // lists grow together the values are equal, and the last block's write stands.
                mSharedPrefsEdit2.putInt("list_size", ASWList.size());
                for (int i = 0; i < ASWList.size(); i++) {
                    mSharedPrefsEdit2.putString("ASW_" + i, ASWList.get(i));
                }
                mSharedPrefsEdit2.putInt("size", ASWList.size());
                mSharedPrefsEdit2.apply();
            }
            if ( quantityList != null ) {

                SharedPreferences coinValuePrefs3 = PreferenceManager.getDefaultSharedPreferences(mAppContext);

                SharedPreferences.Editor mSharedPrefsEdit3 = coinValuePrefs3.edit();
                mSharedPrefsEdit3.putInt("list_size", quantityList.size());
                for (int i = 0; i < quantityList.size(); i++) {
                    mSharedPrefsEdit3.putString("Quantity_" + i, quantityList.get(i));
                }
                mSharedPrefsEdit3.putInt("size", quantityList.size());
                mSharedPrefsEdit3.apply();
            }
            if ( mvList != null ) {

                SharedPreferences coinValuePrefs4 = PreferenceManager.getDefaultSharedPreferences(mAppContext);

                SharedPreferences.Editor mSharedPrefsEdit4 = coinValuePrefs4.edit();
                mSharedPrefsEdit4.putInt("list_size", mvList.size());
                for (int i = 0; i < mvList.size(); i++) {
                    mSharedPrefsEdit4.putString("mv_" + i, mvList.get(i));
                }
                mSharedPrefsEdit4.putInt("size", mvList.size());
                mSharedPrefsEdit4.apply();
            }
            if ( costList != null ) {

                SharedPreferences coinValuePrefs5 = PreferenceManager.getDefaultSharedPreferences(mAppContext);

                SharedPreferences.Editor mSharedPrefsEdit5 = coinValuePrefs5.edit();
                mSharedPrefsEdit5.putInt("list_size", costList.size());
                for (int i = 0; i < costList.size(); i++) {
                    mSharedPrefsEdit5.putString("cost_" + i, costList.get(i));
                }
                mSharedPrefsEdit5.putInt("size", costList.size());
                mSharedPrefsEdit5.apply();
            }
            if ( curList != null ) {

                SharedPreferences coinValuePrefs6 = PreferenceManager.getDefaultSharedPreferences(mAppContext);

                SharedPreferences.Editor mSharedPrefsEdit6 = coinValuePrefs6.edit();
                mSharedPrefsEdit6.putInt("list_size", curList.size());
                for (int i = 0; i < curList.size(); i++) {
                    mSharedPrefsEdit6.putString("cur_" + i, curList.get(i));
                }
                mSharedPrefsEdit6.putInt("size", curList.size());
                mSharedPrefsEdit6.apply();
            }

            // Closed only after all rows are copied, since the cursor reads through the open
            // database; the DatabaseConnector is closed last.
            result.close();
            databaseConnector.close();
        }
    } // end UpdateViewDataTask
    
} // end DataOrganizer class
