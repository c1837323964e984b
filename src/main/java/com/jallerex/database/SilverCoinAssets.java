/*
 * Keeps one shared list of silver coin records and hands out filtered views of it. The constructor
 * loads the list through JSONSerializer. When that yields nothing, it parses a bundled CSV asset
 * instead, and saveDBItems writes the list back. Each getter clears a reused list field and
 * refills it from mDBItems by one criterion. When the show_coins_with_images preference is on, it
 * also drops items whose image name contains "no_image". Because those lists are reused, a list
 * returned earlier is emptied and refilled by the next call to the same getter.
 */
package com.jallerex.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class SilverCoinAssets {

    private static final String FILENAME = "dbitems_v3_10.json";
    static final String OLD_FILENAME = "dbitems_v3_4.json";
    private static final String CSV_NAME = "silvercoins_v3_10.csv";
    public static final String TAG = "SilverCoinAssets";
    private ArrayList<DBItem> mDBItems;
    private JSONSerializer mSerializer;
    private ArrayList<DBItem> mDBBookmarks;
    /**
     * Created lazily by get and then shared by every caller.
     */
    private static SilverCoinAssets sSilverCoinAssets;
    /**
     * Holds the application context taken in get, so the long-lived instance does not keep an
     * activity alive; it is used for assets and default preferences.
     */
    private Context mAppContext;
    private ArrayList<DBItem> mPopularCoins;
    private ArrayList<DBItem> mGreater2oz;
    private ArrayList<DBItem> mCustom;
    private ArrayList<DBItem> mCountryFilterCoins;
    private ArrayList<DBItem> mDBItemsNoImages;

    private SilverCoinAssets(Context appContext){
        mAppContext = appContext;
        mSerializer = new JSONSerializer(appContext, FILENAME);
        mDBItems = new ArrayList<DBItem>();

        try
        {
            // Any exception from loading is caught below and leaves an empty list, which triggers
            // the CSV fallback.
            mDBItems = mSerializer.loadDBItems();
        }
        catch (Exception e)
        {
            mDBItems = new ArrayList<DBItem>();
            Log.i(TAG, "Error loading items: " + e);
        }

        Log.i(TAG, "mDBItems size is  " + mDBItems.size());

        // An empty result, whether from a failed load or an empty saved list, sends loading to the
        // CSV asset; the parsed rows are not written back here, only saveDBItems does that.
        if (mDBItems.isEmpty())
        {
            Log.i(TAG, "mDBItems is empty. Get data from .csv file in Assets folder");
            getCoinsFromAssets();
        }
        else
        {
            Log.i(TAG, "mDBItems not empty");
        }

        // The filtered lists start empty and are filled only by their getters.
        mDBBookmarks = new ArrayList<DBItem>();
        mPopularCoins = new ArrayList<DBItem>();
        mGreater2oz = new ArrayList<DBItem>();
        mCustom = new ArrayList<DBItem>();
        mCountryFilterCoins = new ArrayList<DBItem>();
        mDBItemsNoImages = new ArrayList<DBItem>();
    }

    /**
     * Only the context passed on the first call is used; later arguments are ignored once the
     * instance exists.
     */
    public static SilverCoinAssets get(Context c){
        if (sSilverCoinAssets == null)
        {
            sSilverCoinAssets = new SilverCoinAssets(c.getApplicationContext());
        }
        return sSilverCoinAssets;
    }

    /**
     * Returns the live field, so changes made by callers, such as basket markers, show in every
     * filtered view and are what saveDBItems writes.
     */
    ArrayList<DBItem> getDBItems(){
        return mDBItems;
    }

    /**
     * A failed save is only logged; the caller gets no signal and the in-memory list is unchanged.
     */
    void saveDBItems(){
        try{
            mSerializer.saveDBItems(mDBItems);
            Log.i(TAG, "dbitems saved to file");
        }
        catch (Exception e)
        {
            Log.i(TAG, "Error saving dbitems: " + e);
        }
    }

    /**
     * Rows need 13 columns in this order. A short row throws ArrayIndexOutOfBoundsException, and a
     * non-numeric popular, fineness, ASW, TW or quantity cell throws NumberFormatException. Neither
     * is caught here.
     */
    private void getCoinsFromAssets() {
        // The reader is closed on every exit, which also closes the asset stream.
        try (InputStreamReader file = new InputStreamReader(mAppContext.getAssets().open(CSV_NAME))) {
            // skip the header line
            CSVReader reader = new CSVReader(file, ',', '"', 1);
            String[] coin;

            // Replaces whatever list the constructor held, so the result holds only CSV rows.
            mDBItems = new ArrayList<DBItem>();
            while (true)
            {
                coin = reader.readNext();
                if (coin == null)
                {
                    // Returning from inside the try still closes the reader; end of input is the
                    // loop's only normal exit.
                    return;
                }

                String country = coin[0];
                String name = coin[1];
                String years = coin[2];
                int popular = Integer.parseInt(coin[3]);
                double fineness = Double.parseDouble(coin[4]);
                double asw = Double.parseDouble(coin[5]);
                double tw = Double.parseDouble(coin[6]);
                String notes = coin[7];
                int quantity = Integer.parseInt(coin[8]);
                String image = coin[9];
                String common1 = coin[10];
                String common2 = coin[11];
                String common3 = coin[12];

                DBItem db = new DBItem();
                db.createDBItem(country, name, years, popular, fineness, asw, tw, notes, quantity, image, common1, common2, common3);
                mDBItems.add(db);

                Log.i(TAG, country + ", " + name + ", " + years + ", " + popular + ", " + fineness + ", " + asw + ", " + tw + ", " + notes + ", " + quantity + ", " + image);
            }
        }
        catch (IOException e)
        {
            // On an I/O failure the list keeps the rows already read and gains one extra item
            // built from "error"; if the asset could not be opened at all, that item is the list's
            // only entry.
            DBItem db = new DBItem();
            db.createDBItem("error");
            mDBItems.add(db);
            e.printStackTrace();
        }
    }

    /**
     * Linear scan by UUID; returns null when no item matches, so callers must check.
     */
    DBItem getDBItem(UUID id){
        for (DBItem c : mDBItems){
            if (c.getId().equals(id)){
                return c;
            }
        }
        return null;
    }

    /**
     * The clearBookmarks flag on DBListPickerActivity is reset here so it acts once; the list is
     * rebuilt from the basket markers either way.
     */
    ArrayList<DBItem> getDBBookmarks(){
        if (DBListPickerActivity.clearBookmarks){
            mDBBookmarks.clear();
            DBListPickerActivity.clearBookmarks = false;
        }
        setDBBookmarks();
        return mDBBookmarks;
    }

    /**
     * Bookmarks are the items whose basket marker is set, kept in mDBItems order.
     */
    private void setDBBookmarks(){
        mDBBookmarks.clear();
        for (DBItem c : mDBItems){
            if (c.isBasket()){
                mDBBookmarks.add(c);
            }
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        boolean this_switch_state = pref.getBoolean("show_coins_with_images", false);
        if (this_switch_state) {    //true
            // Removing through the iterator avoids the ConcurrentModificationException that a list
            // remove inside a for-each loop would throw.
            Iterator<DBItem> iter = mDBBookmarks.iterator();
            while (iter.hasNext()) {
                DBItem db = iter.next();
                if (db.getImage().contains("no_image")) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Only the markers change; mDBBookmarks keeps its old contents until getDBBookmarks rebuilds
     * it, and nothing is saved.
     */
    void clearDBBookmarks(){
        for (DBItem c : mDBItems){
            c.setBasket(false);
        }
    }

    ArrayList<DBItem> getFromCountries(){
        setFromCountries();
        return mCountryFilterCoins;
    }

    /**
     * Countries come from the preferences COUNTRY_0 to COUNTRY_(sc_size-1); with sc_size 0 the
     * result is empty. For each country exactly one filter applies, picked in the order bookmarks,
     * popular, custom, fiveoz, then country only. So with bookmarks and popular both on, only
     * bookmarks count. A country listed twice adds its coins twice.
     */
    private void setFromCountries() {
        mCountryFilterCoins.clear();
        SharedPreferences my_pref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        int sc_size = my_pref.getInt("sc_size", 0);
        Log.i(TAG, "Number of selected countries is " + sc_size);
        boolean pref_bookmarks = my_pref.getBoolean("bookmarks", false);
        boolean pref_popular = my_pref.getBoolean("popular", false);
        boolean pref_custom = my_pref.getBoolean("custom", false);
        boolean pref_fivetoz = my_pref.getBoolean("fiveoz", false);
        int i;
        for (i=0; i<sc_size; i++) {
            String country_name = my_pref.getString("COUNTRY_"+i,"");
            // Bookmarks win only when some exist: with the bookmarks preference on but no item
            // marked, the popular branch or a later one is tried. getDBBookmarks rebuilds
            // mDBBookmarks on every loop pass.
            if (pref_bookmarks && getDBBookmarks().size() > 0) {
                Log.i(TAG, "Filter mDBItems for Countries & Bookmarks");
                for (DBItem c : mDBItems){
                    if (c.getCountry().equalsIgnoreCase(country_name)) {
                        if(c.isBasket()){
                            mCountryFilterCoins.add(c);
                        }
                    }
                }
            }
            else if (pref_popular) {
                Log.i(TAG, "Filter mDBItems for Countries & Popular");
                for (DBItem c : mDBItems) {
                    if (c.getCountry().equalsIgnoreCase(country_name)) {
                        if (c.getPopular() == 1) {
                            mCountryFilterCoins.add(c);
                        }
                    }
                }
            }
            else if (pref_custom) {
                for (DBItem c : mDBItems){
                    // The years string is read as its first and last four characters, so
                    // "1878-1921" gives 1878 and 1921 and "1986" gives 1986 twice. Text shorter
                    // than four characters, or non-digits there, throws NumberFormatException.
                    // This runs for every item before the country test.
                    int fromyear = Integer.parseInt(c.getYears().substring(0,4));
                    int toyear = Integer.parseInt(c.getYears().substring(c.getYears().length() - 4));
                    if (c.getCountry().equalsIgnoreCase(country_name)) {
                        // Bounds come from static fields on DBListPickerActivity, scaled by 100
                        // for ASW and 1000 for fineness: from 50 and to 150 keep 0.5 < ASW < 1.5.
                        // All bounds are strict. The year test keeps coins whose span overlaps the
                        // chosen range, and an empty or inverted range keeps nothing.
                        if(c.getASW() > DBListPickerActivity.fromASWSBvalue/100.0 && c.getASW() < DBListPickerActivity.toASWSBvalue/100.0  && c.getFineness() > DBListPickerActivity.fromFinenessSBvalue/1000.0 && c.getFineness() < DBListPickerActivity.toFinenessSBvalue/1000.0  && toyear > DBListPickerActivity.fromYearSBvalueMOD  && fromyear < DBListPickerActivity.toYearSBvalueMOD && DBListPickerActivity.fromYearSBvalueMOD < DBListPickerActivity.toYearSBvalueMOD) {
                            mCountryFilterCoins.add(c);
                        }
                    }
                }
            }
            else if (pref_fivetoz) {
                Log.i(TAG, "Filter mDBItems for Countries & >2Toz");
                for (DBItem c : mDBItems) {
                    if (c.getCountry().equalsIgnoreCase(country_name)) {
                        // Strictly above 2, so a coin with ASW exactly 2.0 is left out.
                        if (c.getASW() > 2) {
                            mCountryFilterCoins.add(c);
                        }
                    }
                }
            }
            else {
                Log.i(TAG, "Filter mDBItems for Countries only");
                for (DBItem c : mDBItems) {
                    if (c.getCountry().equalsIgnoreCase(country_name)) {
                        mCountryFilterCoins.add(c);
                    }
                }
            }
        }

        // The image filter runs once, after every country has been added.
        boolean this_switch_state = my_pref.getBoolean("show_coins_with_images", false);
        if (this_switch_state) {    //true
            Iterator<DBItem> iter = mCountryFilterCoins.iterator();
            while (iter.hasNext()) {
                DBItem db = iter.next();
                if (db.getImage().contains("no_image")) {
                    iter.remove();
                }
            }
        }
    }

    ArrayList<DBItem> getPopularCoins() {
        setPopularCoins();
        return mPopularCoins;
    }

    private void setPopularCoins() {
        mPopularCoins.clear();
        for (DBItem c : mDBItems) {
            // Only a popular value of exactly 1 counts.
            if (c.getPopular() == 1) {
                mPopularCoins.add(c);
            }
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        boolean this_switch_state = pref.getBoolean("show_coins_with_images", false);
        if (this_switch_state) {    //true
            Iterator<DBItem> iter = mPopularCoins.iterator();
            while (iter.hasNext()) {
                DBItem db = iter.next();
                if (db.getImage().contains("no_image")) {
                    iter.remove();
                }
            }
        }
    }

    ArrayList<DBItem> getGreater2oz() {
        setGreater2oz();
        return mGreater2oz;
    }

    private void setGreater2oz() {
        mGreater2oz.clear();
        for (DBItem c : mDBItems) {
            if (c.getASW() > 2) {
                mGreater2oz.add(c);
            }
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        boolean this_switch_state = pref.getBoolean("show_coins_with_images", false);
        if (this_switch_state) {    //true
            Iterator<DBItem> iter = mGreater2oz.iterator();
            while (iter.hasNext()) {
                DBItem db = iter.next();
                if (db.getImage().contains("no_image")) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Unlike the other filters, this one ignores the show_coins_with_images switch and always
     * drops "no_image" items.
     */
    ArrayList<DBItem> getFilterOutCoinsWithNoImages(){
        setFilterOutNoImages();
        return mDBItemsNoImages;
    }

    private void setFilterOutNoImages(){
        mDBItemsNoImages.clear();
        for (DBItem c : mDBItems){
            if(!c.getImage().contains("no_image")){
                mDBItemsNoImages.add(c);
            }
        }
    }

    ArrayList<DBItem> getCustom(Context context) {
        setCustom(context);
        return mCustom;
    }

    /**
     * Reads its bounds from the given context's default preferences rather than from
     * DBListPickerActivity fields. The four double bounds are stored as long bits and decoded with
     * Double.longBitsToDouble. With nothing stored every bound is 0.0, so ASW < 0 fails and the
     * list comes out empty.
     */
    public void setCustom(Context context){
        mCustom.clear();
        for (DBItem c : mDBItems){
            // Same parsing as in setFromCountries: the first and last four characters of the years
            // string, throwing on shorter or non-numeric text.
            int fromyear = Integer.parseInt(c.getYears().substring(0,4));
            int toyear = Integer.parseInt(c.getYears().substring(c.getYears().length() - 4));
            SharedPreferences my_pref = PreferenceManager.getDefaultSharedPreferences(context);
            double asw_from_pref = Double.longBitsToDouble(my_pref.getLong("from_aswsb_value", 0));
            double asw_to_pref = Double.longBitsToDouble(my_pref.getLong("to_aswsb_value", 0));
            double fin_from_pref = Double.longBitsToDouble(my_pref.getLong("from_finesb_value", 0));
            double fin_to_pref = Double.longBitsToDouble(my_pref.getLong("to_finesb_value", 0));
            int year_from_pref = my_pref.getInt("from_yearsb_value", 0);
            int year_to_pref = my_pref.getInt("to_yearsb_value", 0);

            // Year preferences hold offsets from 1794: positions 100 and 150 give 1894 and 1944. A
            // coin spanning 1878 to 1904 passes because 1904 > 1894 and 1878 < 1944.
            int year_from_pref_mod = year_from_pref + 1794;
            int year_to_pref_mod = year_to_pref + 1794;
            // ASW bounds are divided by 100 and fineness by 1000, all compared strictly: fin_from
            // 900 and fin_to 1000 keep fineness between 0.9 and 1.0 exclusive, so a 1.0 coin is
            // excluded. Equal year positions keep nothing.
            if(c.getASW() > asw_from_pref/100 && c.getASW() < asw_to_pref/100 && c.getFineness() > fin_from_pref/1000 && c.getFineness() < fin_to_pref/1000 && toyear > year_from_pref_mod && fromyear < year_to_pref_mod && year_from_pref_mod < year_to_pref_mod) {
                mCustom.add(c);
            }
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean this_switch_state = pref.getBoolean("show_coins_with_images", false);
        if (this_switch_state) {    //true
            Iterator<DBItem> iter = mCustom.iterator();
            while (iter.hasNext()) {
                DBItem db = iter.next();
                if (db.getImage().contains("no_image")) {
                    iter.remove();
                }
            }
        }
    }
}
