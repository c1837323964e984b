/*
 * Shows the Back up screen with a banner ad and a menu button. onCreate passes the banner
 * container to SmartBannerHelper and keeps the AdView, which onPause, onResume and onDestroy
 * forward to in step with the activity. The menu button opens a MenuDialog, and the chosen button
 * id comes back through onMenuButtonSelected, which passes it to a new MenuSelectedHelper.
 */
package com.jallerex.core;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.Helpers.SmartBannerHelper;
import com.jallerex.R;
import com.jallerex.dialogs.MenuDialog;

public class BackupActivity extends
        AppCompatActivity implements MenuDialog.MenuDialogFragmentListener {

    public static final String TAG = "BackupActivity";
    private AdView mAdView;

    private MenuDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up);
        final String name_app = "Back up";
        setTitle(name_app);

        SmartBannerHelper mSmartBannerHelper = new SmartBannerHelper(this);

        mAdView = findViewById(R.id.adView);

        View mSmartBannerView = findViewById(R.id.adView_layout);
        mSmartBannerHelper.fetchSmartBanner(mSmartBannerView);

        Button menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh dialog is made on each click and replaces the one held in the field.
                dialog = new MenuDialog();
                dialog.show(getSupportFragmentManager(), "menuDialog");
            }
        });
    }

    @Override
    public void onMenuButtonSelected(int buttonId) {
        MenuSelectedHelper menuSelectedHelper = new MenuSelectedHelper(this);
        menuSelectedHelper.onMenuButtonSelected(buttonId);
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        // The null check covers a layout without an adView, where findViewById returns null.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy so its resources are released while the
        // activity still exists.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
