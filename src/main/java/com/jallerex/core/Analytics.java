package com.jallerex.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallerex.database.DBItem;

public class Analytics {

    public static void setUserPropertyGardeningExperience(Context context,
                                                          int experienceYears) {
    }

    /**
     * Logs a VIEW_ITEM event. ITEM_ID carries the item's getPopular() value and the category
     * carries its country. dbItem must be non-null.
     */
    public static void logEventClickDBItem(Context context, DBItem dbItem) {
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, dbItem.getPopular());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, dbItem.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, dbItem.getCountry());

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

}
