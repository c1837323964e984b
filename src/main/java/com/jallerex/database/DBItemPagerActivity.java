/*
 * Shows coin details one per page in a ViewPager. It picks the list of DBItems to page through
 * from preference flags, checked in a fixed order of priority. Each page is a DBItemFragment built
 * from its item's UUID. The pager opens at the item whose id arrives in the intent, and each time
 * a page is selected it sets the window title and logs an analytics event. When the onboarding
 * flag is set, a hint dialog is shown once and the flag is cleared in the same step.
 */
package com.jallerex.database;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.R;
import com.jallerex.core.Analytics;
import com.jallerex.dialogs.HintDialog;
import com.jallerex.dialogs.MenuDialog;

import java.util.ArrayList;
import java.util.UUID;

public class DBItemPagerActivity extends AppCompatActivity
        implements DBItemFragment.Callbacks, MenuDialog.MenuDialogFragmentListener, HintDialog.HintDialogFragmentListener {

    private ArrayList<DBItem> mDBItems;
    private HintDialog hintDialog ;

    /**
     * Preference key for the one-time swipe hint; onCreate resets it to false as soon as the hint
     * is shown.
     */
    public static final String VIEWPAGER_ONBOARD = "viewpager_onboard" ;

    /**
     * These values are the same strings as the preference keys read in onCreate to choose the
     * list.
     */
    public static final String FOZ_QUERY = "fiveoz";
    public static final String CUS_QUERY = "custom";
    public static final String BML_QUERY = "bookmarks";
    public static final String POP_QUERY = "popular";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A ViewPager made in code needs a view id so the FragmentStatePagerAdapter can save and
        // restore its pages.
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(R.id.viewPager);
        setContentView(viewPager);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bookmark_enabled = prefs.getBoolean("bookmarks", false);
        boolean popular_enabled = prefs.getBoolean("popular", false);
        boolean custom_enabled = prefs.getBoolean("custom", false);
        boolean fiveoz_enabled = prefs.getBoolean("fiveoz", false);

        // The country filter wins over every other flag, but only when sc_size is above 0 and
        // countries_checkbox is true. For example, sc_size 3 with the checkbox on shows the
        // country results even if bookmarks is also enabled.
        int filter_used = prefs.getInt("sc_size", 0);
        if(filter_used > 0 & (prefs.getBoolean("countries_checkbox", false))){
            mDBItems = SilverCoinAssets.get(this).getFromCountries();
            if(SilverCoinAssets.get(this).getFromCountries().size() == 0){
                Toast.makeText(this, "No results for filter search. Try again", Toast.LENGTH_LONG).show();
            }
        } else if (bookmark_enabled && (SilverCoinAssets.get(this).getDBBookmarks().size() > 0)) {
            mDBItems = SilverCoinAssets.get(this).getDBBookmarks();
        }else if (popular_enabled) {
            mDBItems = SilverCoinAssets.get(this).getPopularCoins();
        }else if (custom_enabled) {
            mDBItems = SilverCoinAssets.get(this).getCustom(this);
            if(SilverCoinAssets.get(this).getCustom(this).size() == 0){
                Toast.makeText(this, "No results for customized list. Try again", Toast.LENGTH_LONG).show();
            }
        }else if (fiveoz_enabled) {
            mDBItems = SilverCoinAssets.get(this).getGreater2oz();
        }else if (prefs.getBoolean("show_coins_with_images", false)) {
            mDBItems = SilverCoinAssets.get(this).getFilterOutCoinsWithNoImages();
        }else {
            mDBItems = SilverCoinAssets.get(this).getDBItems();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pages are created on demand by position from mDBItems, which is chosen once in onCreate;
        // getCount bounds pos to 0 through size minus 1.
        viewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int pos) {
                DBItem item = mDBItems.get(pos);
                return DBItemFragment.newInstance(item.getId());
            }

            @Override
            public int getCount() {
                return mDBItems.size();
            }
        });

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // This fires only when the page changes. If the opening item is at index 0,
            // setCurrentItem does not change the page, so it is called for that page below.
            public void onPageSelected(int position) {
                DBItem item = mDBItems.get(position);
                // An item whose country is null leaves the title unchanged and is not logged.
                if (item.getCountry() != null) {
                    setTitle(item.getCountry());
                    Analytics.logEventClickDBItem(DBItemPagerActivity.this, item);
                }
            }

            public void onPageScrollStateChanged(int state) {}
        };
        viewPager.setOnPageChangeListener(pageListener);

        // If the extra is missing or matches no item, the loop finds nothing and the pager stays
        // on index 0. For example, a match at index 4 calls setCurrentItem(4), which fires
        // onPageSelected(4).
        UUID dbItemId = (UUID) getIntent().getSerializableExtra("com.jallerex.item_id");
        for (int i = 0; i < mDBItems.size(); i++) {
            if (mDBItems.get(i).getId().equals(dbItemId)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
        // This also covers an id that was not found. The size check stops get(0) from being called
        // on an empty list.
        if (viewPager.getCurrentItem() == 0 && mDBItems.size() > 0) pageListener.onPageSelected(0);

        // The flag is cleared before the dialog is shown, so the hint appears once each time
        // something else sets it to true.
        if (prefs.getBoolean(VIEWPAGER_ONBOARD, false)) {
            SharedPreferences.Editor ed = prefs.edit() ;
            ed.putBoolean(VIEWPAGER_ONBOARD , false).apply();
            showOnBoardingHint() ;
        }
    }

    /**
     * The hint text reaches HintDialog through its arguments bundle under the key "hintText".
     */
    public void showOnBoardingHint(){
        hintDialog = new HintDialog();
        Bundle bundle = new Bundle();
        bundle.putString("hintText", getString(R.string.viewpager_onboarding));
        hintDialog.setArguments(bundle);
        hintDialog.show(getSupportFragmentManager(), "pagerHintDialog");
    }

    @Override
    public void onGotItSelected() {
        // hintDialog is set only by showOnBoardingHint; a dialog restored after rotation calls a new
        // activity where it is null, and HintDialog then dismisses itself.
        if (hintDialog != null) hintDialog.dismiss();
    }

    @Override
    public void onDBItemUpdated(DBItem item) { }

    @Override
    public void onMenuButtonSelected(int index) { new MenuSelectedHelper(this).onMenuButtonSelected(index) ;
    }
}
