/*
 * Shows an information screen with a banner ad and a menu button that opens a MenuDialog. Menu
 * choices come back through onMenuButtonSelected and are passed to MenuSelectedHelper. Each time
 * the screen resumes, it reads two preference flags and closes itself when the device is marked as
 * not connected and the app is not marked as purchased.
 */
package com.jallerex.database;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.Helpers.SmartBannerHelper;
import com.jallerex.R;
import com.jallerex.dialogs.MenuDialog;

public class DBInformationActivity extends AppCompatActivity implements MenuDialog.MenuDialogFragmentListener{
    private static final String TAG = "DBInformationActivity" ;
    private MenuDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitle("Information") ;

        // Loads a banner into the adView_layout container of activity_info.
        new SmartBannerHelper(this).fetchSmartBanner(findViewById(R.id.adView_layout));

        Button mMenuButton = (Button) findViewById(R.id.menu_button);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is made on each click, so the field only ever holds the most recent
                // one.
                dialog = new MenuDialog();
                dialog.show((getSupportFragmentManager()), "menuDialog");
            }
        });
    }

    @Override
    public void onMenuButtonSelected(int index) {
        // The index is the choice reported by MenuDialog; a fresh helper is built for each
        // selection.
        new MenuSelectedHelper(this).onMenuButtonSelected(index) ;
    }

    @Override
    public void onResume(){
        super.onResume() ;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true means a preference that was never written counts as connected, so
        // the screen stays open.
        if (!prefs.getBoolean("connected_state", true)) {
            if(!prefs.getBoolean("purchased", false)) {
                Toast.makeText(this, "No internet. Turn on mobile data or WiFi. Or purchase app to use offline", Toast.LENGTH_LONG).show();
                // The activity closes only when both checks fail: connected_state is false and
                // purchased is false or missing.
                finish();
            }
        }
    }
}
