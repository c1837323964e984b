/*
 * Holds one wallet row as a mutable bean: a numeric id plus thirteen string fields. createWRItem
 * fills every field in one call, while each getter and setter reads or replaces a single field.
 * Nothing is validated or converted, so quantity, cost, sort order and the buy and sell dates stay
 * as text exactly as they were passed in, and any field may be null.
 */
package com.jallerex.wallets;

/**
 * 
 * This class is the basic data structure containing item data
 *
 */
public class WalletRowItem {

	/**
	 * The id is the only field that is not a string.
	 */
	private long mId;
	private String mName;
	private String mCountry;
	private String mASW;
	private String mQuantity;
	private String mMv;
	private String mCur;
	private String mImage;
	private String mDefaultimage;
	/**
	 * Stored as text, so comparing two values as strings orders them by character: "10" comes
	 * before "9" unless parsed.
	 */
	private String mSortorder;
	private String mCost;
	private String mBuydate;
	private String mSelldate;
	private String mNotes;

	/**
	 * Every argument after id is a String, so swapping two in a call still compiles and silently
	 * stores values in the wrong fields.
	 */
	public void createWRItem(long id, String name, String country, String asw, String quantity, String mv, String cur,
			String image, String defaultimage, String sortorder, String cost, String buydate, String selldate, String notes) {
		mId = id;
		mName = name;
		mCountry = country;
		mASW = asw;
		mQuantity = quantity;
		mMv = mv;
		mCur = cur;
		mImage = image;
		mDefaultimage = defaultimage;
		mSortorder = sortorder;
		mCost = cost;
		mBuydate = buydate;
		mSelldate = selldate;
		mNotes = notes;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public String getASW() {
		return mASW;
	}

	public void setASW(String asw) {
		this.mASW = asw;
	}

	public String getQuantity() {
		return mQuantity;
	}

	public void setQuantity(String quantity) {
		this.mQuantity = quantity;
	}

	public String getMv() {
		return mMv;
	}

	public void setMv(String mv) {
		this.mMv = mv;
	}

	public String getCur() {
		return mCur;
	}

	public void setCur(String cur) {
		this.mCur = cur;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public String getDefaultimage() {
		return mDefaultimage;
	}

	public void setDefaultimage(String defaultimage) {
		this.mDefaultimage = defaultimage;
	}

	public String getSortorder() {
		return mSortorder;
	}

	public void setSortorder(String sortorder) {
		this.mSortorder = sortorder;
	}

	public String getCost() {
		return mCost;
	}

	public void setCost(String cost) {
		this.mCost = cost;
	}

	public String getBuydate() {
		return mBuydate;
	}

	public void setBuydate(String buydate) {
		this.mBuydate = buydate;
	}

	public String getSelldate() {
		return mSelldate;
	}

	public void setSelldate(String selldate) {
		this.mSelldate = selldate;
	}

	public String getNotes() {
		return mNotes;
	}

	public void setNotes(String notes) {
		this.mNotes = notes;
	}

}
