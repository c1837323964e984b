/*
 * Settings screen for a silver price app: it loads stored choices from the default
 * SharedPreferences into widgets and writes each change back at once. Price data reaches the
 * screen through a Volley JSON request whose reply is flattened into a list and passed to
 * DataOrganizer, and the stored "xag" string and time stamp are then shown. Two toggles schedule
 * or cancel repeating AlarmManager broadcasts to the auto-update and price-alert receivers. Alert
 * and custom prices are kept as whole cents and shown as units and cents. Wallet export and reset
 * run on AsyncTasks, and export then hands the file to a share intent.
 */
package com.jallerex.core;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.jallerex.Helpers.InterstitialHelper;
import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.Helpers.SmartBannerHelper;
import com.jallerex.R;
import com.jallerex.dialogs.ExportDialog;
import com.jallerex.dialogs.MenuDialog;
import com.jallerex.dialogs.ResetDialog;
import com.jallerex.receivers.AutoUpdateAlarmReceiver;
import com.jallerex.receivers.BootReceiverSCVPRO;
import com.jallerex.receivers.PriceAlertAlarmReceiver;
import com.jallerex.wallets.DatabaseConnector;
import com.jallerex.wallets.ManageWalletsActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements every dialog callback and both Volley listener interfaces itself, so each dialog
 * result and each network reply comes back to a method of this activity.
 */
public class SettingsActivity extends AppCompatActivity implements MenuDialog.MenuDialogFragmentListener, PriceAlertPickerFragment.PriceAlertDialogListener, CustomPricePickerFragment.CustomPriceDialogListener, Response.ErrorListener, Response.Listener<JSONObject>, ExportDialog.ExportDialogFragmentListener, ResetDialog.ResetDialogFragmentListener {

    private static final String TAG = "SettingsActivity";
    /**
     * Preference keys read by other classes; the radio group stores at most one of the two wallet
     * keys as true.
     */
    public static final String WALLET_TOP = "wallet_top";
    public static final String WALLET_BOTTOM = "wallet_bottom";
    public static final String WIFI_STATE = "wifi_state";
    private static final String SILVER_TAG = "silver";
    private static final String GOLD_TAG = "gold";
    /**
     * Preference flag that mirrors the auto-update toggle; it is written on every toggle click and
     * read back in onCreate.
     */
    public static final String AUTO_ON_OFF = "auto_on_off";
    public static final String ALERT_ON_OFF = "alert_on_off";
    /**
     * Set by other code to ask this screen to switch auto-update on the first time it opens;
     * onCreate clears it after acting on it.
     */
    public static final String AUTO_PRICE_FIRST_RUN = "auto_price_first_run";
    public static final String DOWNLOAD_WIFI_ONLY = "download_wifi_only";
    /**
     * Key that holds the custom price in cents; the code below uses the literal "xx" directly,
     * which is the same key.
     */
    public static final String USD_XAG_CUSTOM = "xx";
    public static final String CUSTOM_PRICE_SET = "custom_price_set";
    /**
     * Two minutes in milliseconds (2 × 60 × 1000 = 120,000), added to the current elapsed time so
     * the first alarm of each schedule fires two minutes after it is set.
     */
    private static final long INITIAL_ALARM_DELAY = 2 * 60 * 1000L;
    private static final String USD_TAG = "usd";
    private static final String EUR_TAG = "eur";
    private static final String GBP_TAG = "gbp";
    private static final String CAD_TAG = "cad";
    private static final String AUD_TAG = "aud";
    private static final String BRL_TAG = "brl";
    private static final String CHF_TAG = "chf";
    private static final String CNY_TAG = "cny";
    private static final String INR_TAG = "inr";
    public static final String TIME_STAMP = "time_stamp";
    private static final String JPY_TAG = "jpy";
    private static final String MXN_TAG = "mxn";
    private static final String RUB_TAG = "rub";
    private static final String ZAR_TAG = "zar";
    /**
     * Fallback endpoint, used only when no address is stored under DataFetcher.PRICE_URL.
     */
    private static final String URL= "http://www.metal-prices.example/precious-metals.php";

    private Spinner notificationsSpinner;

    private Spinner currencySpinner;
    private Spinner currencySpinnerAlert;
    private TextView timeStampView;
    private TextView curTextView;
    private TextView weightTextView;
    private RadioGroup radioWalletGroup;
    /**
     * Alert target in whole cents as stored under "xag_alert"; 0 means no alert, which turns the
     * alert toggle off.
     */
    private int mAlertPrice;
    /**
     * Custom price in whole cents as stored under "xx"; read again each time the custom price
     * section is shown.
     */
    private int mCustomPrice;
    private MenuDialog dialog;
    /**
     * Both are set only inside onPriceAlertDialogPositiveClick to compare the target with the
     * current price.
     */
    Double currentPrice;
    Double adj;
    private String metric;
    private AlarmManager mAlarmManager;
    private ToggleButton alarmButton;
    private ToggleButton priceAlertTogButton;
    private ToggleButton metricButton;
    /**
     * Formats the whole units with thousands grouping; paired with modulusFormat, 123456 cents
     * becomes "1,234" + "." + "56".
     */
    DecimalFormat priceFormat = new DecimalFormat("#,###");
    /**
     * Pads the cents to two digits, so 905 cents prints as "9.05" rather than "9.5".
     */
    DecimalFormat modulusFormat = new DecimalFormat("00");
    private Button priceAlertButton;
    Button customPriceButton;
    TextView customPriceCheckTextlabel;
    TextView customPriceTextlabel;
    private AdView mAdView;
    /**
     * Created on the first request and reused after that; stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Elapsed-realtime of the last price request that was let through, used by the click throttle.
     */
    private long mLastClickTime = 0;
    /**
     * Minimum gap in milliseconds between price requests; it starts at three seconds and grows
     * with each early click.
     */
    private long mMinClickDelay = 3000;

    /**
     * Builds the screen in a fixed order: it reads the stored preferences, attaches listeners, and
     * then moves each widget to its saved state. Some listeners refer to views that are found
     * further down; this works only because their callbacks arrive after those assignments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the soft keyboard hidden
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_settings);

        // One preferences handle that every widget below reads its starting state from; the same
        // store is reached again through getDefaultSharedPreferences inside the callbacks.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        InterstitialHelper interstitialAd = new InterstitialHelper(this);
        interstitialAd.fetchInterstitial();

        SmartBannerHelper smartBannerAd = new SmartBannerHelper(this);
        mAdView = (AdView) findViewById(R.id.adView);
        smartBannerAd.fetchSmartBanner(findViewById(R.id.adView_layout));

        // Find the menu button
        Button button = (Button) findViewById(R.id.menu_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                dialog = new MenuDialog();
                dialog.show(getSupportFragmentManager(), "menuDialog");
            }
        });

        // The stored flag selects the unit name: true gives "Ounce" and false or absent gives
        // "Gram". The word is then used in the weight label and, with an "s" added, on the unit
        // toggle.
        if (preferences.getBoolean("metric", false)) {
           metric = "Ounce";
        } else {
            metric = "Gram";
        }

        Button button1 = (Button) findViewById(R.id.menu_button);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                dialog = new MenuDialog();
                dialog.show(getSupportFragmentManager(), "menuDialog");
            }
        });

        // TextView that indicates the unit of weight being used
        weightTextView = (TextView) findViewById(R.id.silver_prices_per_label);
        // Set the metric text view based on metric pref
        weightTextView.setText(getResources().getString(R.string.silver_prices_per, metric));

        currencySpinner = (Spinner) findViewById(R.id.currenciesSpinner);
        // Set the spinner to the last stored value
        currencySpinner.setSelection(preferences.getInt("spinnerPos", 0));
        // Each new currency choice stores its position, asks DataOrganizer to recompute the app
        // prices, and shows whatever "xag" string is stored afterwards.
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                int spinnerPos = currencySpinner.getSelectedItemPosition();
                settings.edit().putInt("spinnerPos", spinnerPos).apply();

                getAppMetalPrices();

                // curTextView is assigned further down in onCreate; this line depends on that
                // assignment having happened before the first selection callback.
                curTextView.setText(settings.getString("xag", null));
                Log.i(TAG, "DataOrganizer.USE_CUR: " + settings.getString("use_cur", null));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Shows the stored price string as is; if no price has ever been stored, the null default
        // leaves the view empty.
        curTextView = (TextView) findViewById(R.id.curTextView);
        // Set from the xag shared pref
        curTextView.setText(preferences.getString("xag", null));

        // TextView that shows the market prices time stamp
        timeStampView = (TextView) findViewById(R.id.time_stamp);
        // Set the time stamp
        timeStampView.setText("Updated: " + preferences.getString(TIME_STAMP, " "));

        metricButton= (ToggleButton) findViewById(R.id.oz_gram_button);
        // Set metricButton text based on previous user selection
        metricButton.setText(metric + "s");

        // The first-run branch must come before the AUTO_ON_OFF check below. callOnClick runs the
        // toggle's click handler while the toggle is checked, and the check below then reads the
        // flag that this handler may have just written.
        alarmButton = (ToggleButton) findViewById(R.id.auto_update_button);
        // If the auto price first-run flag is set
        if (preferences.getBoolean(AUTO_PRICE_FIRST_RUN, false)) {
            // Set the button to checked
            alarmButton.setChecked(true);
            // Change status of auto update first run to false
            preferences.edit().putBoolean(AUTO_PRICE_FIRST_RUN, false).apply();
            // Call onClick to set the alarm
            alarmButton.callOnClick();
        }

        // Restores the toggle from the stored flag only; no alarm is scheduled or cancelled at
        // this point.
        if (preferences.getBoolean(AUTO_ON_OFF, false)) {
            alarmButton.setChecked(true);
        } else {
            alarmButton.setChecked(false);
        }

        priceAlertTogButton = (ToggleButton) findViewById(R.id.price_alert_button);

        if (preferences.getBoolean(ALERT_ON_OFF, false)) {
            priceAlertTogButton.setChecked(true);
        } else {
            priceAlertTogButton.setChecked(false);
        }

        // A stored alert value above zero overrides ALERT_ON_OFF, so the toggle follows the alert
        // value rather than the old flag. Only the toggle and the flag change here; the alarm
        // itself is not touched.
        mAlertPrice = preferences.getInt("xag_alert",0);

        if (mAlertPrice > 0) {
            priceAlertTogButton.setChecked(true);
            preferences.edit().putBoolean(ALERT_ON_OFF, true).apply();
            Log.i(TAG, "PRICE_ALERT toggle ON");
        } else {
            priceAlertTogButton.setChecked(false);
            preferences.edit().putBoolean(ALERT_ON_OFF, false).apply();
            Log.i(TAG, "PRICE_ALERT toggle OFF");
        }

        // Notification spinner
        notificationsSpinner = (Spinner) findViewById(R.id.notificationsSpinner);
        // Set the notification spinner to the last stored value, or to position 1 if none is stored
        notificationsSpinner.setSelection(preferences.getInt("notificationSpinnerPos", 1));
        // Only persists the chosen position; the default of 1 above is used when nothing has been
        // stored yet.
        notificationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                int spinnerPos = notificationsSpinner.getSelectedItemPosition();
                settings.edit().putInt("notificationSpinnerPos", spinnerPos).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Alert currency spinner
        currencySpinnerAlert = (Spinner) findViewById(R.id.priceAlertSpinner);
        // Set the spinner to the last stored value
        currencySpinnerAlert.setSelection(preferences.getInt("spinnerPosAlert", 0));
        currencySpinnerAlert.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Get spinner position and set the last selection
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // After storing the position, the alert currency is refreshed and then the stored
                // alert value is passed back through the positive-click path. That path also
                // rewrites ALERT_ON_OFF and, through onPriceAlertButtonClick, schedules or cancels
                // the alert alarm again.
                int spinnerPos = currencySpinnerAlert.getSelectedItemPosition();
                settings.edit().putInt("spinnerPosAlert", spinnerPos).apply();

                // Get the current price of the new currency
                getPriceAlertCur();
                // Re-apply the stored alert value so the ALERT_DIR is updated for the newly selected currency.
                // The alert value itself is unchanged; only the alert direction is recalculated.
                onPriceAlertDialogPositiveClick(settings.getInt("xag_alert", 0));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The button label shows the stored alert in units and cents; for example, 2537 cents
        // gives "25" + "." + "37".
        priceAlertButton = (Button) findViewById(R.id.price_alert_value);

        mAlertPrice = preferences.getInt("xag_alert", 0);
        priceAlertButton.setText(priceFormat.format(mAlertPrice / 100) + "." + modulusFormat.format(mAlertPrice % 100));
        priceAlertButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the current value in cents to the picker, which reports its choice back
                // through onPriceAlertDialogPositiveClick.
                DialogFragment dialog = new PriceAlertPickerFragment();
                Bundle args = new Bundle();
                args.putInt("currentPriceAlertValue", mAlertPrice);
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), null);
            }
        });

        // Checks the top wallet first, so if both keys were true the top one would win; if neither
        // key is set, no radio button is checked.
        radioWalletGroup = (RadioGroup) findViewById(R.id.radioWalletGroup);
        if (preferences.getBoolean("wallet_top", false)) {
            radioWalletGroup.check(R.id.radio_wallet_top);
        } else if (preferences.getBoolean("wallet_bottom", false)) {
            radioWalletGroup.check(R.id.radio_wallet_bottom);
        }

        // Enable the boot receiver
        ComponentName receiver = new ComponentName(this, BootReceiverSCVPRO.class);
        // Runs on every onCreate. DONT_KILL_APP keeps the running process alive while the
        // component state changes.
        PackageManager mgr = getPackageManager();
        mgr.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // The handler stores the new state under DOWNLOAD_WIFI_ONLY. Calling setChecked with the
        // state the box already has does not fire this listener again, because CompoundButton only
        // notifies when the state actually changes.
        final CheckBox wifiCheckBox = (CheckBox) findViewById(R.id.wifiCheckBox);
        wifiCheckBox.setChecked(preferences.getBoolean(DOWNLOAD_WIFI_ONLY, false));
        wifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!wifiCheckBox.isChecked()) {
                    wifiCheckBox.setChecked(false);
                    preferences.edit().putBoolean(DOWNLOAD_WIFI_ONLY, false).apply();
                    Log.i(TAG, "Download with any internet connection");
                } else {
                    wifiCheckBox.setChecked(true);
                    preferences.edit().putBoolean(DOWNLOAD_WIFI_ONLY, true).apply();
                    Log.i(TAG, "Download ONLY on WIFI");
                }
            }
        });

        customPriceCheckTextlabel = (TextView) findViewById(R.id.customPriceCheckTextlabel);
        customPriceTextlabel = (TextView) findViewById(R.id.customPriceTextlabel);
        customPriceButton = (Button) findViewById(R.id.customPriceButton);

        // The box always stays visible; only the label and the button for the custom price appear
        // or disappear with it.
        final CheckBox customPriceCheckBox = (CheckBox) findViewById(R.id.customPriceCheckBox);
        customPriceCheckBox.setChecked(preferences.getBoolean(CUSTOM_PRICE_SET, false));
        customPriceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking keeps the stored "xx" value and only hides the editor for it.
                if (!customPriceCheckBox.isChecked()) {
                    customPriceCheckBox.setChecked(false);
                    preferences.edit().putBoolean(CUSTOM_PRICE_SET, false).apply();
                    customPriceCheckBox.setVisibility(View.VISIBLE);
                    customPriceCheckTextlabel.setVisibility(View.VISIBLE);
                    customPriceTextlabel.setVisibility(View.GONE);
                    customPriceButton.setVisibility(View.GONE);
                } else {
                    customPriceCheckBox.setChecked(true);
                    preferences.edit().putBoolean(CUSTOM_PRICE_SET, true).apply();
                    customPriceCheckBox.setVisibility(View.VISIBLE);
                    customPriceCheckTextlabel.setVisibility(View.VISIBLE);
                    customPriceTextlabel.setVisibility(View.VISIBLE);
                    customPriceButton.setVisibility(View.VISIBLE);

                    // The price is read again when the box is checked, so the picker opens with
                    // the latest stored cents. The click listener is attached again each time.
                    mCustomPrice = preferences.getInt("xx", 0);
                    customPriceButton.setText(priceFormat.format(mCustomPrice / 100) + "." + modulusFormat.format(mCustomPrice % 100));
                    customPriceButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DialogFragment dialog = new CustomPricePickerFragment();
                            Bundle args = new Bundle();
                            args.putInt("currentCustomPriceValue", mCustomPrice);
                            dialog.setArguments(args);
                            dialog.show(getFragmentManager(), null);
                        }
                    });
                }
            }
        });

        // Repeats the listener's visibility work for the starting state. The listener does not
        // fire here when the box already holds this state, because it was set from the same
        // preference on the line that follows findViewById.
        if (preferences.getBoolean(CUSTOM_PRICE_SET, false)) {
            customPriceCheckBox.setChecked(true);
            customPriceCheckBox.setVisibility(View.VISIBLE);
            customPriceCheckTextlabel.setVisibility(View.VISIBLE);
            customPriceTextlabel.setVisibility(View.VISIBLE);
            customPriceButton.setVisibility(View.VISIBLE);

            mCustomPrice = preferences.getInt("xx", 0);
            customPriceButton.setText(priceFormat.format(mCustomPrice / 100) + "." + modulusFormat.format(mCustomPrice % 100));
            customPriceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogFragment dialog = new CustomPricePickerFragment();
                    Bundle args = new Bundle();
                    args.putInt("currentCustomPriceValue", mCustomPrice);
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), null);
                }
            });
        } else {
            // When the feature is off, the custom price button gets no click listener in onCreate;
            // one is only attached once the box is checked.
            customPriceCheckBox.setChecked(false);
            customPriceCheckBox.setVisibility(View.VISIBLE);
            customPriceCheckTextlabel.setVisibility(View.VISIBLE);
            customPriceTextlabel.setVisibility(View.GONE);
            customPriceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the stored "metric" flag and the unit name, asks DataOrganizer to convert the stored
     * prices to the new unit, and then refreshes the display. The conversion runs before
     * getAppMetalPrices and updateDisplayValues, which read the stored "xag" afterwards.
     */
    public void onMetricButtonClick(View view) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A true flag means ounces are in use, so this branch switches to grams; the else branch
        // switches the other way.
        if (preferences.getBoolean("metric", false)) {
            // Change to metric to grams
            metricButton.setText("Grams");

            // Indicate that metric is now set to grams in Default SharedPreferences and not to ounces
            preferences.edit().putBoolean("metric", false).apply();

            metric = "Gram";

            weightTextView.setText(getResources().getString(R.string.silver_prices_per, metric));

            // Update the shared preferences xag data when metric is changed
           new DataOrganizer(this).convertToGrams();

            getAppMetalPrices();
            updateDisplayValues();

        } else {
            // Change grams to ounces
            metricButton.setText("Ounces");

            // Indicate that metric is now set to ounces
            preferences.edit().putBoolean("metric", true).apply();

            metric = "Ounce";

            weightTextView.setText(getResources().getString(R.string.silver_prices_per, metric));

            // Update the shared preferences xag data when metric is changed
            new DataOrganizer(this).convertToOunces();

            getAppMetalPrices();
            updateDisplayValues();
        }
    }

    // Method that gets invoked onClick of the request button in the money bubble
    public void onRequestPricesButtonClick(View v) {

        // Throttle repeated clicks; every click made too early lengthens the wait by a second
        if (SystemClock.elapsedRealtime() - mLastClickTime < mMinClickDelay) {
            // A click that comes too early adds one second to the required gap and is dropped.
            // mLastClickTime is left alone, so the wait still counts from the last accepted click.
            // For example, after two early clicks the gap is 5 s and the toast says "Wait 5 secs".
            mMinClickDelay += 1000;
            Log.i(TAG, "mMinClickDelay = " + mMinClickDelay);
            Toast.makeText(this, "Wait " + (mMinClickDelay / 1000) + " secs before trying again", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only accepted clicks update the time; the raised delay stays in place for the life of
        // the activity.
        mLastClickTime = SystemClock.elapsedRealtime();
        Log.i(TAG, "Click went thru");

        // Request the latest precious metals price data
        onRequestLatestPrices();

        // The request above is asynchronous, so these views are refreshed from values already
        // stored; onResponse refreshes them again once new data arrives.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        weightTextView.setText(getResources().getString(R.string.silver_prices_per, metric));
        curTextView.setText(preferences.getString("xag", null));

        // The xag and time stamp shown here are still those of the previously stored prices;
        // onResponse writes a new time stamp only once new prices are stored.
        timeStampView.setText("Updated: " + preferences.getString(TIME_STAMP, " "));
    }

    /**
     * Each call queues one GET request, with this activity as both the success and the error
     * listener.
     */
    public void onRequestLatestPrices() {

        // The address comes from the DataFetcher.PRICE_URL preference when one is stored, and from
        // URL otherwise.
        JsonObjectRequest request = new JsonObjectRequest(PreferenceManager.getDefaultSharedPreferences(this).getString(DataFetcher.PRICE_URL, URL), null, this, this);
        // Waits six times Volley's default timeout (2,500 ms in Volley, so 15 s) with zero
        // retries; the backoff multiplier has no effect with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 6,
                0,
                1.0f));
        // One Volley queue serves every request of this screen; it is stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * Called by Volley on a timeout or an HTTP or network failure. Stored prices and the time
     * stamp stay as they were.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(this, "Request failed. Try again later", Toast.LENGTH_SHORT).show();
    }

    /**
     * Flattens the reply into 26 strings, a gold and then a silver price for each of 13 currencies
     * in a fixed order: usd, eur, gbp, cad, aud, brl, chf, cny, inr, jpy, mxn, rub, zar.
     * DataOrganizer receives the list in that order. A missing currency object or metal key throws
     * a JSONException, which the catch below handles, so nothing is stored and no new time stamp
     * is written.
     */
    @Override
    public void onResponse(JSONObject response) {

        ArrayList<String> result = new ArrayList<>();
        try {
            // Toast alerting user that request for new prices is being made
            Toast.makeText(this, "Silver prices being fetched", Toast.LENGTH_SHORT).show();
            // Parsing json object response
            // response will be a json object
            JSONObject precious = response.getJSONObject(SettingsActivity.USD_TAG);
            // The value is turned into a string through concatenation, so numbers and strings in
            // the JSON both end up as text.
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            Log.i(TAG, "JSONObject response: " + response);

            // Get and store the price of the other 12 currencies
            precious = response.getJSONObject(SettingsActivity.EUR_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.GBP_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.CAD_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.AUD_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.BRL_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.CHF_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.CNY_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.INR_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.JPY_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.MXN_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.RUB_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));
            precious = response.getJSONObject(SettingsActivity.ZAR_TAG);
            result.add("" + precious.get(SettingsActivity.GOLD_TAG));
            result.add("" + precious.get(SettingsActivity.SILVER_TAG));

            Log.i(TAG, "ArrayList<String> result: " + result);

            // Stores the 26 raw prices first; setAppMetalPrices runs afterwards so it picks the
            // selected currency and unit from the values just stored.
            new DataOrganizer(this).populateSPsWithWebService(result);

            // Get and set the desired currency and metric prices
            new DataOrganizer(this).setAppMetalPrices();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The time stamp is written only after parsing and storage have succeeded, and it uses
            // the device's default date and time format.
            preferences.edit().putString(TIME_STAMP, DateFormat.getDateTimeInstance().format(new Date())).apply();
            curTextView.setText((preferences.getString("xag", null)));

            timeStampView.setText("Updated: " + preferences.getString(SettingsActivity.TIME_STAMP, " "));

        } catch (Exception e) {
            // Any failure in the block, including a failure while storing, ends here with a toast.
            e.printStackTrace();
            Toast.makeText(this, "Network error. Try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The toggle's checked state decides the action: checked starts a daily inexact repeating
     * alarm, unchecked cancels it. The AUTO_ON_OFF flag is then set to match.
     */
    public void onAutoUpdateButtonClick(View view) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Create the pending intent for the auto update receiver
        Intent intent = new Intent(this, AutoUpdateAlarmReceiver.class);
        // Built the same way on both paths, so the cancel in the else branch matches the
        // PendingIntent that was scheduled earlier: same receiver class, request code 0, and an
        // intent with no extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // Start the repeating alarms if alarm toggle is checked
        if (alarmButton.isChecked()) {
            // Starts a recurring alarm every 24 hours
            mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INITIAL_ALARM_DELAY, AlarmManager.INTERVAL_DAY, pendingIntent);
            // ELAPSED_REALTIME counts time since boot and does not wake the device, so a due alarm
            // is delivered the next time the device is awake.
            preferences.edit().putBoolean(AUTO_ON_OFF, true).apply();
            Log.i(TAG, "AUTO_UPDATE toggle ON");
        } else {
            mAlarmManager.cancel(pendingIntent);
            preferences.edit().putBoolean(AUTO_ON_OFF, false).apply();
            Log.i(TAG, "AUTO_UPDATE toggle OFF");
        }
    }

    /**
     * Same pattern as the auto-update toggle, but aimed at the price-alert receiver with a
     * twelve-hour interval. The explicit receiver class keeps the two request-code-0
     * PendingIntents apart.
     */
    public void onPriceAlertButtonClick(View view) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Create the pending intent for the price alert receiver
        Intent intent = new Intent(this, PriceAlertAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // Start the repeating alarms if alarm toggle is checked
        if (priceAlertTogButton.isChecked()) {
            // Alarm will go off after 2 minutes (INITIAL_ALARM_DELAY) from now and every 12 hours (AlarmManager.INTERVAL_HALF_DAY) from then
            mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INITIAL_ALARM_DELAY, AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
            preferences.edit().putBoolean(ALERT_ON_OFF, true).apply();
            Log.i(TAG, "PRICE_ALERT toggle ON");
        } else {
            // Cancelling matches on an equal intent, so building a new PendingIntent here is
            // enough to stop the schedule set up earlier.
            mAlarmManager.cancel(pendingIntent);
            preferences.edit().putBoolean(ALERT_ON_OFF, false).apply();
            Log.i(TAG, "PRICE_ALERT toggle OFF");
        }
    }

    /**
     * Stores which wallet position was chosen as two exclusive booleans; clicks that leave a
     * button unchecked change nothing.
     */
    public void onWalletRadioButtonClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_wallet_top:
                if (checked) {
                    // Top wallet chosen
                    preferences.edit().putBoolean(WALLET_BOTTOM, false).apply();
                    preferences.edit().putBoolean(WALLET_TOP, true).apply();

                    // Clearing the group and checking again leaves exactly the clicked button
                    // selected.
                    radioWalletGroup.clearCheck();
                    radioWalletGroup.check(R.id.radio_wallet_top);
                }
                break;
            case R.id.radio_wallet_bottom:
                if (checked) {
                    // Bottom wallet chosen
                    preferences.edit().putBoolean(WALLET_TOP, false).apply();
                    preferences.edit().putBoolean(WALLET_BOTTOM, true).apply();

                    radioWalletGroup.clearCheck();
                    radioWalletGroup.check(R.id.radio_wallet_bottom);
                }
                break;
        }
    }

    /**
     * Stores the picked value in cents and shows it again, read back from the preference; for
     * example, 1999 cents appears as "19.99".
     */
    @Override
    public void onCustomPriceDialogPositiveClick(int newCustomPrice) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putInt("xx", newCustomPrice).apply();
        mCustomPrice = preferences.getInt("xx", 0);
        customPriceButton.setText(priceFormat.format(mCustomPrice / 100) + "." + modulusFormat.format(mCustomPrice % 100));
    }

    /**
     * Stores the new target, updates the toggle and alarm to match, and then records in
     * "alert_dir" whether the price has to rise ("UP") or fall ("DOWN") to reach the target.
     * "ERROR" means the target equals the current price. Both the picker and the alert currency
     * spinner call this method.
     */
    @Override
    public void onPriceAlertDialogPositiveClick(int newTargetValue) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is read back from preferences rather than taken from the argument, so the
        // field and the label show what was stored.
        preferences.edit().putInt("xag_alert", newTargetValue).apply();
        mAlertPrice = preferences.getInt("xag_alert", 0);
        priceAlertButton.setText(priceFormat.format(mAlertPrice / 100) + "." + modulusFormat.format(mAlertPrice % 100));

        // Updates the toggle and ALERT_ON_OFF, then schedules or cancels the alert alarm to match
        // through onPriceAlertButtonClick.
        if (mAlertPrice > 0) {
            priceAlertTogButton.setChecked(true);
            preferences.edit().putBoolean(ALERT_ON_OFF, true).apply();
            Log.i(TAG, "PRICE_ALERT toggle ON");
        } else {
            priceAlertTogButton.setChecked(false);
            preferences.edit().putBoolean(ALERT_ON_OFF, false).apply();
            Log.i(TAG, "PRICE_ALERT toggle OFF");
        }
        // Passes the toggle that was just set, so a target of 0 cancels the alert alarm and any
        // positive target schedules it again.
        onPriceAlertButtonClick(priceAlertTogButton);

        // Convert the alert value set by the user (in cents) to a decimal value
        Double newTargetValueD = (double) newTargetValue/100;

        // Determine target direction. If ALERT_CUR and USE_CUR match, the silver price in the xag shared pref is used.
        // Otherwise the current price in ALERT_CUR must be retrieved.
        if (!(preferences.getString("alert_cur", "USD").equals(preferences.getString("use_cur", "USD")))) {

            // When the alert currency differs from the display currency, the stored "xag" is in
            // the wrong currency, so DataOrganizer provides the comparison price instead.
            Log.i(TAG, "App currency and price alert currency don't match!");

            currentPrice = new DataOrganizer(this).getPriceMatchingAlertCur(preferences.getString("alert_cur", "USD"));
            Log.i(TAG, "mPriceMatchingAlertCur is " + currentPrice);

            // For example, a target of 2500 cents is 25.0; compared with a current price of 24.5
            // this gives "UP", and compared with 26.0 it gives "DOWN".
            if (newTargetValueD > currentPrice) {
                Log.i(TAG, "ALERT_CUR is " + preferences.getString("alert_cur", "USD") + " which differs from USE_CUR. ALERT_DIR will be UP. newTargetValueD " + newTargetValueD + " > currentPrice " + currentPrice);
                preferences.edit().putString("alert_dir", "UP").apply();
            } else if (newTargetValueD < currentPrice) {
                Log.i(TAG, "ALERT_CUR is " + preferences.getString("alert_cur", "USD") + " which differs from USE_CUR. ALERT_DIR will be DOWN. newTargetValueD " + newTargetValueD + " < currentPrice " + currentPrice);
                preferences.edit().putString("alert_dir", "DOWN").apply();
            } else {
                Log.i(TAG, "ALERT_CUR is " + preferences.getString("alert_cur", "USD") + " which differs from USE_CUR. ATTENTION!!: Current and target values are the same!!");
                preferences.edit().putString("alert_dir", "ERROR").apply();
            }
        } else {

            // Adjust the stored price to the selected unit of weight
            if (preferences.getBoolean("metric", false)) {
                // A true "metric" flag means ounces are in use and the stored price is used
                // unchanged; otherwise it is multiplied by 31.1034768, the number of grams in a
                // troy ounce.
                adj = 1d;
            } else {
                adj = 31.1034768;
            }
            // Rounds to two decimals before the comparison. For example, "0.80" × 31.1034768 =
            // 24.8827…, × 100 = 2488.27…, which rounds to 2488 and gives 24.88; a 2500-cent target
            // then gives "UP". If "xag" is absent, the "" default makes parseDouble throw
            // NumberFormatException.
            currentPrice = ((double) Math.round((Double.parseDouble(preferences.getString("xag", "")) * adj) * 100)) / 100;
            if (newTargetValueD > currentPrice) {
                Log.i(TAG, "ALERT_DIR will be UP. newTargetValueD " + newTargetValueD + " > currentPrice " + currentPrice);
                preferences.edit().putString("alert_dir", "UP").apply();
            } else if (newTargetValueD < currentPrice) {
                Log.i(TAG, "ALERT_DIR will be DOWN. newTargetValueD " + newTargetValueD + " < currentPrice " + currentPrice);
                preferences.edit().putString("alert_dir", "DOWN").apply();
            } else {
                Log.i(TAG, "current and target values are the same!!");
                preferences.edit().putString("alert_dir", "ERROR").apply();
            }
        }

        // Log the resulting alert settings
        Log.i(TAG, "DataOrganizer.ALERT_CUR: " + preferences.getString("alert_cur", null));
        Log.i(TAG, "DataOrganizer.ALERT_DIR: " + preferences.getString("alert_dir", null));
        Log.i(TAG, "SettingsActivity.ALERT_ON_OFF: " + preferences.getBoolean(ALERT_ON_OFF, false));
    }

    // Method that gets invoked onClick of Export My Wallet button
    public void onExportWalletButtonClick(View view) {

        // If it has permission, then export the wallet
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Show the export dialog
            showExportDialog();
        } else {
            // If it doesn't have permission, then ask for it (user will get a pop-up asking for the permission)
            ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ManageWalletsActivity.PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Shows the export choice dialog; a confirmed choice comes back through onExportSelected.
     */
    public void showExportDialog() {

        new ExportDialog().show(getSupportFragmentManager(),"exportDialog");
    }

    /**
     * exportDB runs off the main thread, and the resulting File is handed to sendEmail on the main
     * thread in onPostExecute.
     */
    @Override
    public void onExportSelected() {

        final DatabaseConnector databaseConnector = new DatabaseConnector(this);

        new AsyncTask<Object, Object, File>() {
            @Override
            protected File doInBackground(Object... params) {

                return databaseConnector.exportDB();
            }

            @Override
            protected void onPostExecute(File result) {

                Log.i(TAG, "result is " + result);

                // The file is passed on as is; sendEmail turns it into a content Uri for the share
                // intent.
                sendEmail(result);
            }
        }.execute();
    }

    // Method that gets invoked onClick of Reset My Wallet button
    public void onResetWalletButtonClick(View view) {
        showResetDialog();
    }

    public void showResetDialog() {

        new ResetDialog().show(getSupportFragmentManager(),"resetDialog");
    }

    /**
     * Deletes every wallet item off the main thread and then resets the shared item count to 0, so
     * other screens see an empty wallet. Nothing is shown when it finishes.
     */
    @Override
    public void onResetSelected() {

        final DatabaseConnector databaseConnector = new DatabaseConnector(this);

        new AsyncTask<Object, Object, Void>() {
            @Override
            protected Void doInBackground(Object... params) {

                databaseConnector.deleteAllItems();

                MainActivity.num_items = 0;

                return null;
            }
        }.execute();
    }

    // Shares the exported file through a FileProvider Uri with read permission granted
    private void sendEmail(File file) {

        // Convert the file into a FileProvider Uri
        Uri uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", file);

        // Fire off an implicit intent
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Lets the app that receives the intent read the FileProvider Uri without any storage
        // permission of its own.
        emailIntent.addFlags((Intent.FLAG_GRANT_READ_URI_PERMISSION));

        // The subject line is fixed to the export file name.
        String subject = "SCVPro_Wallet.csv";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Attach the file through the FileProvider Uri
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // The MIME type is plain text; any app that accepts ACTION_SEND for text/plain may be
        // offered.
        emailIntent.setType("text/plain");
        startActivity(emailIntent);
    }

    // Method that runs when any of the items from the drop down menu are selected
    @Override
    public void onMenuButtonSelected(int id) {

        // Each menu choice is handled by MenuSelectedHelper; this activity only forwards the id.
        new MenuSelectedHelper(this).onMenuButtonSelected(id);
    }

    /**
     * Both helpers create a fresh DataOrganizer each time; they keep no state of their own between
     * calls.
     */
    public void getAppMetalPrices() {
        new DataOrganizer(this).setAppMetalPrices();
    }

    public void getPriceAlertCur() {
        new DataOrganizer(this).setPriceAlertCur();
    }

    /**
     * Recomputes the app prices and then refreshes the three price views from preferences. The
     * order matters: the views show the "xag" value stored after the recomputation.
     */
    public void updateDisplayValues() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // getAppMetalPrices runs before the views are set, so curTextView shows the value it has
        // just written.
        getAppMetalPrices();

        weightTextView.setText(getResources().getString(R.string.silver_prices_per, metric));
        curTextView.setText(preferences.getString("xag", null));
        timeStampView.setText("Updated: " + preferences.getString(SettingsActivity.TIME_STAMP, " "));
    }

    // Close this activity on back
    @Override
    public void onBackPressed() {

        // Ends this activity instead of relying on the default back handling.
        this.finish();
    }

    /**
     * Refreshes the price and time stamp and re-syncs the alert toggle when returning to the
     * screen, for example after the alarm receiver or another screen changed the stored values.
     * The toggle is updated without scheduling or cancelling an alarm.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (timeStampView != null) {
            timeStampView.setText("Updated: " + preferences.getString(SettingsActivity.TIME_STAMP, " "));
        }
        if (curTextView != null) {
            curTextView.setText(preferences.getString("xag", null));
        }

        // Keep the price alert toggle in sync with the stored alert value
        mAlertPrice = preferences.getInt("xag_alert",0);

        // This follows the same rule as onCreate: a positive "xag_alert" means on and 0 means off,
        // and ALERT_ON_OFF is rewritten to match.
        if (mAlertPrice > 0) {
            priceAlertTogButton.setChecked(true);
            preferences.edit().putBoolean(ALERT_ON_OFF, true).apply();
            Log.i(TAG, "PRICE_ALERT toggle ON");
        } else {
            priceAlertTogButton.setChecked(false);
            preferences.edit().putBoolean(ALERT_ON_OFF, false).apply();
            Log.i(TAG, "PRICE_ALERT toggle OFF");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Pauses the banner before the superclass call, which matches the resume order in reverse.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Releases the banner and stops the Volley queue. Stopping the queue means no reply is
        // delivered to this activity after it is gone.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
