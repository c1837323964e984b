/*
 * Implements the chipview library's Chip as a label: getText returns the name, and getType returns
 * the type, 0 unless the two-argument constructor sets it.
 */
package com.jallerex.database;

import com.plumillonforge.android.chipview.Chip;

public class Tag implements Chip {

    private String mName;
    private int mType = 0; //default

    public Tag(String name) {
        mName = name;
    }

    public Tag(String name,int type){
        this(name);
        this.mType = type;
    }

    @Override
    public String getText() { return mName; }

    public int getType(){
        return mType;
    }
}
