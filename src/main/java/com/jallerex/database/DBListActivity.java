/*
 * Hosts the coin list in fragmentContainer and shows a chosen item either in a side detail pane or
 * in DBItemPagerActivity. Which one depends on whether the inflated layout contains
 * detailFragmentContainer. List taps arrive through DBListFragment.Callbacks, and when a detail
 * fragment reports an update, the list is redrawn. The activity also loads interstitial and banner
 * ads, opens MenuDialog from a button, and on resume closes itself under the same connection and
 * purchase check used by the information screen.
 */
package com.jallerex.database;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jallerex.Helpers.InterstitialHelper;
import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.Helpers.SmartBannerHelper;
import com.jallerex.R;
import com.jallerex.core.Analytics;
import com.jallerex.dialogs.MenuDialog;

public class DBListActivity extends AppCompatActivity implements DBListFragment.Callbacks, DBItemFragment.Callbacks, MenuDialog.MenuDialogFragmentListener {

    private MenuDialog dialog ;
    private static final String TAG = "DBListActivity" ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        Button mMenuButton = findViewById(R.id.menu_button);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new MenuDialog();
                dialog.show((getSupportFragmentManager()), "menuDialog");
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the list fragment, so it
        // is added only when absent to avoid a second copy.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            fragment = new DBListFragment();
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

        new InterstitialHelper(this).fetchInterstitial() ;

        // The banner is fetched only if this layout includes its container.
        if (findViewById(R.id.adView_layout) != null) {
            new SmartBannerHelper(this).fetchSmartBanner(findViewById(R.id.adView_layout));
        }
    }

    @Override
    public void onDBItemSelected(DBItem item) {
        // The click is logged before either way of showing the item.
        Analytics.logEventClickDBItem(this, item);

        // Single pane: with no detail container, the pager activity opens instead. The UUID goes
        // as a serializable extra under the key the pager reads.
        if (findViewById(R.id.detailFragmentContainer) == null) {
            Intent intent = new Intent(this, DBItemPagerActivity.class);
            intent.putExtra("com.jallerex.item_id", item.getId());
            startActivity(intent);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction;
            transaction = fragmentManager.beginTransaction();
            Fragment listContainer = fragmentManager.findFragmentById(R.id.detailFragmentContainer);

            DBItemFragment dbItemFragment = DBItemFragment.newInstance(item.getId());

            // Any existing detail fragment is removed in the same transaction, so the pane holds
            // only one.
            if (listContainer != null)
                transaction.remove(listContainer);

            transaction.add(R.id.detailFragmentContainer, dbItemFragment);
            transaction.commit();
        }

    }

    @Override
    public void onDBItemUpdated(DBItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The cast relies on fragmentContainer holding the DBListFragment added in onCreate.
        DBListFragment listFragment = (DBListFragment) fragmentManager.findFragmentById(R.id.fragmentContainer);
        listFragment.updateUI();
    }

    /**
     * Always returns the master-detail layout. onDBItemSelected checks for detailFragmentContainer
     * at run time instead of assuming it exists.
     */
    private int getLayoutResId() {
        return R.layout.activity_db_masterdetail ;
    }

    @Override
    public void onMenuButtonSelected(int index) {
        new MenuSelectedHelper(this).onMenuButtonSelected(index) ;
    }

    /**
     * Takes a View so it matches a click-handler signature; it opens the list picker screen.
     */
    public void onCoinList(View view){
        Intent intent = new Intent(this, DBListPickerActivity.class);
        startActivity(intent);
    }

    /**
     * Opens DBInformationActivity, which runs its own connection check on resume.
     */
    public void onInfo(View view){
        Intent intent = new Intent(this, DBInformationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() { finish(); }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume() ;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When connected_state is false and purchased is not true, a toast is shown and the
        // activity finishes; a missing connected_state counts as connected.
        if (!prefs.getBoolean("connected_state", true)) {
            if(!prefs.getBoolean("purchased", false)) {
                Toast.makeText(this, "No internet. Turn on mobile data or WiFi. Or purchase app to use offline", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
