/*
 * Sets up the home screen: a banner ad, a menu button that opens MenuDialog, and on each creation
 * the first-launch check, a price request and a wallet refresh, in that order. Menu choices come
 * back through onMenuButtonSelected and are handed to MenuSelectedHelper, while the About and Back
 * up handlers start their own screens. The banner held in mAdView follows the activity through
 * pause, resume and destroy.
 */
package com.jallerex.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.Helpers.SmartBannerHelper;
import com.jallerex.R;
import com.jallerex.dialogs.MenuDialog;

/**
 * Home screen and the app's start. Stores the first-launch defaults, fetches the latest prices and
 * refreshes the wallet data that the summary tabs read. It opens About and Back up.
 */
public class MainActivity extends AppCompatActivity implements MenuDialog.MenuDialogFragmentListener {

    /** Number of items in the active wallet, set by DataOrganizer.updateViewData. */
    public static int num_items;

    /**
     * Found at the activity level for the lifecycle calls below; it is null when the layout has no
     * adView, which each of those calls checks.
     */
    private AdView mAdView;
    private MenuDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAdView = findViewById(R.id.adView);
        new SmartBannerHelper(this).fetchSmartBanner(findViewById(R.id.adView_layout));

        Button menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog is built on every click, and fragment lookups find it by the
                // "menuDialog" tag.
                dialog = new MenuDialog();
                dialog.show(getSupportFragmentManager(), "menuDialog");
            }
        });

        DataFetcher dataFetcher = new DataFetcher(this);
        dataFetcher.checkFirstLaunch();
        dataFetcher.requestLatestPrices();
        // The price response arrives later on the main looper, so this refresh works from the
        // prices already stored.
        new DataOrganizer(this).updateViewData();
    }

    public void onAboutClick(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void onBackupClick(View view) {
        startActivity(new Intent(this, BackupActivity.class));
    }

    @Override
    public void onMenuButtonSelected(int buttonId) {
        new MenuSelectedHelper(this).onMenuButtonSelected(buttonId);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
