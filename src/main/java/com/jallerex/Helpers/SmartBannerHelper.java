/*
 * Looks up the adView inside the container a screen passes in and loads a fresh ad request into
 * it.
 */
package com.jallerex.Helpers;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallerex.R;

/**
 * Requests a banner ad into the adView inside a screen's adView_layout container.
 */
public class SmartBannerHelper {

    private Activity mActivity;

    public SmartBannerHelper(Activity activity) {
        mActivity = activity;
    }

    public void fetchSmartBanner(View adViewLayout) {
        // A screen without the container passes null here and gets no ad request.
        if (adViewLayout == null) {
            return;
        }
        AdView adView = adViewLayout.findViewById(R.id.adView);
        // A container without an adView child is skipped the same way.
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
