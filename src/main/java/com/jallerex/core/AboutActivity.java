/*
 * Shows the About screen with a banner ad, a menu button and the installed app version, and makes
 * links in four text paragraphs tappable. onCreate passes the banner container to
 * SmartBannerHelper and keeps the AdView, which the lifecycle methods then pause, resume and
 * destroy. The menu button opens a MenuDialog, and the chosen button id comes back through
 * onMenuButtonSelected, which hands it to a fresh MenuSelectedHelper.
 */
package com.jallerex.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.Helpers.SmartBannerHelper;
import com.jallerex.R;
import com.jallerex.dialogs.MenuDialog;

public class AboutActivity extends
        AppCompatActivity implements MenuDialog.MenuDialogFragmentListener {

    public static final String TAG = "AboutActivity";
    private String app_ver;
    private AdView mAdView;

    private MenuDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        final String name_app = "About";
        setTitle(name_app);

        SmartBannerHelper mSmartBannerHelper = new SmartBannerHelper(this);

        mAdView = findViewById(R.id.adView);

        View mSmartBannerView = findViewById(R.id.adView_layout);
        mSmartBannerHelper.fetchSmartBanner(mSmartBannerView);

        Button menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click builds a new dialog and overwrites the field, so the field refers
                // only to the most recent dialog.
                dialog = new MenuDialog();
                dialog.show(getSupportFragmentManager(), "menuDialog");
            }
        });

        try {
            // Flag 0 asks for the basic package info of this app, which is enough to read
            // versionName.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            app_ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the error is only logged and app_ver stays null, so the text shown below
            // ends in "null".
            Log.d(TAG, "not found");
        }
        TextView version = findViewById(R.id.version);
        version.setText("Current app version is:  " + app_ver);
        TextView paragraph = findViewById(R.id.para37);
        // LinkMovementMethod makes links in the paragraph text respond to taps; without it they
        // show but do nothing.
        paragraph.setMovementMethod(LinkMovementMethod.getInstance());

        paragraph = findViewById(R.id.para38);
        paragraph.setMovementMethod(LinkMovementMethod.getInstance());

        paragraph = findViewById(R.id.para34);
        paragraph.setMovementMethod(LinkMovementMethod.getInstance());

        paragraph = findViewById(R.id.para35);
        paragraph.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onMenuButtonSelected(int buttonId) {
        // A new helper is created for every selection and given this activity as its context.
        MenuSelectedHelper menuSelectedHelper = new MenuSelectedHelper(this);
        menuSelectedHelper.onMenuButtonSelected(buttonId);
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        // findViewById returns null when the layout has no view with this id, so each lifecycle
        // call checks first.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        // Resume runs after super, the reverse of onPause, so the ad restarts only once the
        // activity is active.
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
