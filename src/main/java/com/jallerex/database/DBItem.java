/*
 * Holds one coin record and converts it to and from a JSONObject, using the JSON_* constants as
 * keys in both directions. An item is either created with a fresh random UUID and then filled by
 * one of the createDBItem overloads, or rebuilt from JSON, where every key must be present.
 * Quantity and the basket flag are the only fields with public setters; all other fields are read
 * through getters.
 */
package com.jallerex.database;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DBItem {
    /**
     * The pager screen matches this id against the id passed in its intent to choose its opening
     * page.
     */
    private UUID mId;
    private String mCountry;
    private String mName;
    private String mYears;
    private int mPopular;
    private double mFineness;
    private double mASW;
    private double mTW ;
    private String mNotes;
    private int mQuantity ;
    private String mImage ;
    private String mCommonName1;
    private String mCommonName2;
    private String mCommonName3;
    /**
     * Neither createDBItem overload sets mBasket, mYearFrom or mYearTo. They keep false and 0
     * unless the item is loaded from JSON or changed through setBasket.
     */
    private boolean mBasket = false ;
    private int mYearFrom;
    private int mYearTo;

    private static final String JSON_ID = "id" ;
    private static final String JSON_COUNTRY = "country" ;
    private static final String JSON_NAME = "name" ;
    private static final String JSON_YEARS = "years" ;
    private static final String JSON_POPULAR = "popular" ;
    private static final String JSON_FINENESS = "fineness" ;
    private static final String JSON_ASW = "asw" ;
    private static final String JSON_TW = "tw" ;
    private static final String JSON_NOTES = "notes" ;
    private static final String JSON_QUANTITY = "quantity" ;
    private static final String JSON_IMAGE = "image" ;
    private static final String JSON_COMMON_NAME_1 = "common_name1" ;
    private static final String JSON_COMMON_NAME_2 = "common_name2" ;
    private static final String JSON_COMMON_NAME_3 = "common_name3" ;
    private static final String JSON_BASKET = "basket" ;
    private static final String JSON_YEARSFROM = "yearsfrom" ;
    private static final String JSON_YEARSTO = "yearsto" ;

    /**
     * A random UUID gives each newly created item its own id before createDBItem fills in the
     * other fields.
     */
    DBItem() {
        mId = UUID.randomUUID() ;
    }

    /**
     * Each get call throws JSONException when its key is missing or holds the wrong type, so one
     * absent field, for example "yearsto", makes the whole record fail. The id must be a UUID
     * string, or UUID.fromString throws IllegalArgumentException.
     */
    DBItem(JSONObject json) throws JSONException {
        mId = UUID.fromString(json.getString(JSON_ID));
        mCountry = json.getString(JSON_COUNTRY);
        mName = json.getString(JSON_NAME);
        mYears = json.getString(JSON_YEARS) ;
        mPopular = json.getInt(JSON_POPULAR) ;
        mFineness = json.getDouble(JSON_FINENESS) ;
        mASW = json.getDouble(JSON_ASW) ;
        mTW = json.getDouble(JSON_TW) ;
        mNotes = json.getString(JSON_NOTES) ;
        mQuantity = json.getInt(JSON_QUANTITY) ;
        mImage = json.getString(JSON_IMAGE)  ;
        mCommonName1 = json.getString(JSON_COMMON_NAME_1);
        mCommonName2 = json.getString(JSON_COMMON_NAME_2);
        mCommonName3 = json.getString(JSON_COMMON_NAME_3);
        mBasket = json.getBoolean(JSON_BASKET) ;
        mYearFrom = json.getInt(JSON_YEARSFROM);
        mYearTo = json.getInt(JSON_YEARSTO);
    }

    /**
     * Writes the same seventeen keys the JSON constructor reads. The id is stored as its string
     * form, and the constructor parses it back with UUID.fromString.
     */
    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_ID, mId.toString());
        json.put(JSON_COUNTRY, mCountry);
        json.put(JSON_NAME, mName);
        json.put(JSON_YEARS, mYears);
        json.put(JSON_POPULAR, mPopular);
        json.put(JSON_FINENESS, mFineness);
        json.put(JSON_ASW, mASW);
        json.put(JSON_TW, mTW);
        json.put(JSON_NOTES, mNotes);
        json.put(JSON_QUANTITY, mQuantity);
        json.put(JSON_IMAGE, mImage);
        json.put(JSON_COMMON_NAME_1, mCommonName1);
        json.put(JSON_COMMON_NAME_2, mCommonName2);
        json.put(JSON_COMMON_NAME_3, mCommonName3);
        json.put(JSON_BASKET, mBasket);
        json.put(JSON_YEARSFROM, mYearFrom);
        json.put(JSON_YEARSTO, mYearTo);
        return json;
    }

    /**
     * Sets only the descriptive and numeric fields. The id, the basket flag and the year range are
     * left as they were.
     */
    void createDBItem(String country, String name, String years, int popular, double fineness, double asw, double tw, String notes, int quantity, String image, String common1, String common2, String common3) {
        mCountry = country ;
        mName = name ;
        mYears = years ;
        mPopular = popular ;
        mFineness = fineness ;
        mASW = asw ;
        mTW = tw ;
        mNotes = notes ;
        mQuantity = quantity ;
        mImage = image ;
        mCommonName1 = common1 ;
        mCommonName2 = common2 ;
        mCommonName3 = common3 ;
    }

    /**
     * Puts the same value into country, name and years only. Every number keeps its default of 0
     * and the other strings stay null.
     */
    void createDBItem(String blank){
        mCountry = blank;
        mName = blank ;
        mYears = blank ;
    }

    /**
     * When an item is turned into a string, only its country is shown, or "null" if the country
     * was never set.
     */
    @Override
    public String toString() {
        return mCountry;
    }

    public UUID getId() {
        return mId;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getName() {
        return mName;
    }

    public String getYears() {
        return mYears;
    }

    public int getYearsFrom(){return mYearFrom;}

    public int getYearsTo(){return mYearTo;}

    public int getPopular() {
        return mPopular;
    }

    public double getFineness() {
        return mFineness;
    }

    public double getASW() {
        return mASW;
    }

    public double getTW() {
        return mTW ;
    }

    public String getNotes() {
        return mNotes;
    }

    /**
     * The int is boxed into an Integer, so this never returns null.
     */
    public Integer getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity){mQuantity = quantity;}

    public String getImage() { return mImage ; }

    public boolean isBasket() {
        return mBasket;
    }

    public void setBasket(boolean basket) {
        mBasket = basket;
    }

    public String getCommonName1() { return mCommonName1;}

    public String getCommonName2() { return mCommonName2;}

    public String getCommonName3() { return mCommonName3;}
}
