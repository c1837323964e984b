/*
 * Shows a three-tab summary screen, with ads, a menu button and a one-time onboarding hint.
 * onCreate builds the layout, starts the ad helpers and wires the menu button to a MenuDialog. It
 * fills a ViewPager through the inner adapter, links it to the tabs, and shows the hint only when
 * the VIEW_ONBOARD preference is set. Menu choices come back through onMenuButtonSelected and go
 * on to MenuSelectedHelper. On every resume the activity checks the stored connection and purchase
 * flags, then asks DataOrganizer to refresh the view data.
 */
package com.jallerex.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jallerex.Helpers.InterstitialHelper;
import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.Helpers.SmartBannerHelper;
import com.jallerex.R;
import com.jallerex.core.DataOrganizer;
import com.jallerex.dialogs.HintDialog;
import com.jallerex.dialogs.MenuDialog;

import java.util.ArrayList;
import java.util.List;

public class ViewActivity extends AppCompatActivity implements MenuDialog.MenuDialogFragmentListener, HintDialog.HintDialogFragmentListener{

    private static final String TAG = "ViewActivity";
    private MenuDialog dialog;
    private HintDialog hintDialog;

    /**
     * Preference key for a pending onboarding hint; onCreate clears it to false before showing the
     * hint, so the hint appears once each time the flag is set true.
     */
    public static final String VIEW_ONBOARD = "view_onboard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        InterstitialHelper interstitial = new InterstitialHelper(this);
        interstitial.fetchInterstitial();

        SmartBannerHelper smartBanner = new SmartBannerHelper(this);
        smartBanner.fetchSmartBanner(findViewById(R.id.adView_layout));

        Button menubutton = (Button)findViewById(R.id.menu_button);
        View.OnClickListener buttonclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh MenuDialog is built on every tap; its button choice returns to this
                // activity through onMenuButtonSelected.
                dialog = new MenuDialog();
                dialog.show(ViewActivity.this.getSupportFragmentManager(), "menuDialog");
            }
        };
        menubutton.setOnClickListener(buttonclick);

        // Get the ViewPager and set it up
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        // Give the TabLayout the ViewPager-- for tab swipe feature
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs);
        // The tabs take their labels from the adapter's getPageTitle, so the pager gets its
        // adapter first.
        tabLayout.setupWithViewPager(viewPager);

        DataOrganizer organizer = new DataOrganizer();
        organizer.checkForNulls();

        // The default is false, so no hint shows until the flag has been stored as true; resetting
        // it first keeps a later onCreate, such as after a rotation, from showing it again.
        if(prefs.getBoolean(VIEW_ONBOARD, false)){
            prefs.edit().putBoolean(VIEW_ONBOARD, false).apply();
            showOnBoardingHint();
        }
    }

    public void showOnBoardingHint(){
        hintDialog = new HintDialog();
        Bundle bundle = new Bundle();
        bundle.putString("hintText", getString(R.string.view_onboarding));
        hintDialog.setArguments(bundle);
        hintDialog.show(ViewActivity.this.getSupportFragmentManager(), "viewHintDialog");
    }

    @Override
    public void onGotItSelected() {
        // hintDialog is assigned only in showOnBoardingHint. A dialog restored after a rotation
        // calls back into a new activity where it is still null; HintDialog dismisses itself
        // right after this callback, so it closes either way.
        if (hintDialog != null) hintDialog.dismiss();
    }



    /**
     * Holds two parallel lists, where index i in the title list labels fragment i; getItem and
     * getPageTitle throw IndexOutOfBoundsException for a position past the last added page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together so a fragment and its title always share one index.
         */
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SummaryItemsFragment(), "  Detail");
        adapter.addFragment(new SummaryReturnFragment(), "  Profit / Loss");
        adapter.addFragment(new SummaryValueFragment(), "  Summary");
        viewPager.setAdapter(adapter);

        // With three pages, a limit of 2 on each side keeps all the other pages alive from any
        // tab, so swiping never destroys a page.
        viewPager.setOffscreenPageLimit(2);

    }

    @Override
    public void onMenuButtonSelected(int buttonNumber) {
        MenuSelectedHelper helper = new MenuSelectedHelper(ViewActivity.this);
        helper.onMenuButtonSelected(buttonNumber);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing connection flag counts as connected and a missing purchase flag as not
        // purchased, so the screen only closes once "connected_state" has been stored as false.
        boolean connectionState = prefs.getBoolean("connected_state", true);
        boolean purchaseState = prefs.getBoolean("purchased", false);

        if(!connectionState && !purchaseState){

            Toast.makeText(this, "No internet. Turn on mobile data or WiFi. Or purchase app to use offline", Toast.LENGTH_LONG).show();
            // finish() only schedules the close, so execution carries on to the data update below.
            finish();
        }

        DataOrganizer organizer = new DataOrganizer(this);
        organizer.updateViewData();

    }
}
