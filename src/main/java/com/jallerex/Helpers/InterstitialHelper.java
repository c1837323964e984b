/*
 * Creates a new interstitial ad for the stored activity on each call, requests it, and shows it
 * only if isLoaded already reports true right after the request is made.
 */
package com.jallerex.Helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Requests an interstitial ad and shows it if one has loaded.
 */
public class InterstitialHelper {

    private Activity mActivity;

    public InterstitialHelper(Activity activity) {
        mActivity = activity;
    }

    public void fetchInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(mActivity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
