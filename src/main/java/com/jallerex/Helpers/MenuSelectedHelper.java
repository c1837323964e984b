/*
 * Maps a menu code to an activity class and starts that screen from the stored activity with a
 * plain explicit Intent; nothing is kept between calls.
 */
package com.jallerex.Helpers;

import android.app.Activity;
import android.content.Intent;

import com.jallerex.core.MainActivity;
import com.jallerex.core.SettingsActivity;
import com.jallerex.database.DBListActivity;
import com.jallerex.view.ViewActivity;
import com.jallerex.wallets.ManageWalletsActivity;

/**
 * Opens the screen for a MenuDialog code: 1 View, 2 Wallet, 3 Database, 4 Settings, 5 Home.
 */
public class MenuSelectedHelper {

    private Activity mActivity;

    public MenuSelectedHelper(Activity activity) {
        mActivity = activity;
    }

    public void onMenuButtonSelected(int id) {
        Class<?> screen;
        switch (id) {
            case 1:
                screen = ViewActivity.class;
                break;
            case 2:
                screen = ManageWalletsActivity.class;
                break;
            case 3:
                screen = DBListActivity.class;
                break;
            case 4:
                screen = SettingsActivity.class;
                break;
            case 5:
                screen = MainActivity.class;
                break;
            // Any code outside 1 to 5 returns before an Intent is built, so an unknown button
            // starts nothing.
            default:
                return;
        }
        // The current screen is not finished here, and code 5 starts MainActivity from whichever
        // screen asked.
        mActivity.startActivity(new Intent(mActivity, screen));
    }
}
