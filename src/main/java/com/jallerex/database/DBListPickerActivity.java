/*
 * Lets the user pick which coin list to open and how to filter it, then starts DBListActivity.
 * onCreate reads the saved slider values, list choice, image checkbox and country chips from the
 * default SharedPreferences, wires every control, and shows the restored values; the slider
 * listeners then update the static filter fields while the user drags. The radio handler writes
 * the bookmarks, custom, popular and fiveoz flags with at most one of them true, and onCreate
 * reads them back in a fixed priority. Slider values are saved in onPause, while the country list
 * is saved only when the submit button is pressed.
 */
package com.jallerex.database;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.plumillonforge.android.chipview.OnChipClickListener;
import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.Helpers.SmartBannerHelper;
import com.jallerex.R;
import com.jallerex.dialogs.MenuDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Allows user to choose the coin list
 */

public class DBListPickerActivity extends AppCompatActivity implements MenuDialog.MenuDialogFragmentListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tag used for every Log call in this activity.
     */
    private static final String TAG = "DBListPickerActivity";
    /**
     * Suggestions for the country AutoCompleteTextView; chips are only added from picks in this
     * dropdown, so each selected country string is one of these values.
     */
    private static final String[] COUNTRIES = new String[] {"Afghanistan",
            "Albania", "Andorra", "Argentina", "Armenia", "Aruba", "Australia",
            "Austria", "Bahamas", "Barbados", "Belarus", "Belgium", "Belize",
            "Bermuda", "Bolivia", "Bosnia", "Botswana", "Brazil", "British Virgin Islands", "British Virgin Isls.",
            "Bulgaria", "Cambodia", "Canada", "Cayman Islands", "Chile", "China People's Rep.", "Colombia",
            "Costa Rica", "Croatia", "Cuba", "Cyprus", "Czech Republic",
            "Denmark", "Dominican Rep.", "Ecuador", "Egypt", "El Salvador", "Eritrea", "Estonia",
            "Finland", "France", "Germany", "Germany East", "Germany Fed. Rep.", "Ghana",
            "Gibraltar", "Great Britain", "Greece", "Guatemala", "Guernsey", "Haiti", "Honduras",
            "Hong Kong", "Hungary", "India British", "India Republic", "Iran", "Ireland",
            "Isle of Man", "Israel", "Italy", "Jamaica", "Japan", "Kazakhstan", "Korea (North)", "Korea (South)",
            "Luxembourg", "Malaya", "Malaysia", "Mexico", "Monaco", "Nepal", "Netherlands",
            "Newfoundland (Can)", "New Zealand", "Niue", "Norway", "Oman", "Panama", "Peru",
            "Philippines", "Poland", "Portugal", "Romania", "Russia", "San Marino", "Serbia",
            "Singapore", "Slovakia", "Somalia", "South Africa", "Spain", "Sweden", "Switzerland",
            "Taiwan", "Thailand", "Tunisia", "Turkey", "United States", "Vatican City", "Venezuela" };

    /**
     * Set to true after the user confirms clearing bookmarks; being static, it stays set for the
     * rest of the process rather than per activity instance.
     */
    public static boolean clearBookmarks;

    /**
     * Preference keys for the six slider values; onPause stores the four doubles as raw long bits
     * and the two years as ints, and onCreate reads them back under the same keys.
     */
    public final static String FROM_ASWSB_VALUE = "from_aswsb_value";
    public final static String TO_ASWSB_VALUE = "to_aswsb_value";
    public final static String FROM_FINESB_VALUE = "from_finesb_value";
    public final static String TO_FINESB_VALUE = "to_finesb_value";
    public final static String FROM_YEARSB_VALUE = "from_yearsb_value";
    public final static String TO_YEARSB_VALUE = "to_yearsb_value";

    /**
     * Year slider progress, 0 to 225, kept static so the last value outlives this activity
     * instance; the displayed year is progress plus 1794.
     */
    public static int toYearSBvalue;
    public static int fromYearSBvalue;
    /**
     * Evaluated once when the class loads, while both progress fields are still 0, so both start
     * as 1794; the submit click recomputes them from the current progress before starting the
     * list, e.g. progress 100 gives 1894.
     */
    public static int toYearSBvalueMOD = toYearSBvalue+1794;
    public static int fromYearSBvalueMOD = fromYearSBvalue+1794;
    /**
     * ASW slider progress, 0 to 200, shown divided by 100, so 150 shows as 1.50.
     */
    public static double fromASWSBvalue;
    public static double toASWSBvalue;
    /**
     * Fineness values run 5 to 1000 once a slider has moved (progress plus 5) and are shown
     * divided by 1000, so 925 shows as 0.925; with nothing saved they start at 0.
     */
    public static double fromFinenessSBvalue;
    public static double toFinenessSBvalue;
    /**
     * Country names in the order they were picked, kept in step with chipList, whose chips carry
     * the same name followed by " x". Submit writes this list to the COUNTRY_i keys.
     */
    private ArrayList<String> selectedCountries = new ArrayList<>();
    /**
     * Holds the matching name when the picked country is already in selectedCountries and the
     * empty string otherwise; checked before a chip is added.
     */
    private String dontAdd;
    private Button submit;
    private Button clear;
    private TextView fromYearResult;
    private TextView toYearResult;
    private TextView fromASWResult;
    private TextView toASWResult;
    private TextView fromFinenessResult;
    private TextView toFinenessResult;
    private MenuDialog dialog;
    private String strElement;
    private CheckBox countriesCheckBox;
    /**
     * True once the saved countries have been loaded into chipList and selectedCountries, so
     * toggling the countries checkbox again does not load them a second time and duplicate the
     * chips.
     */
    private boolean alreadySetup;
    private String chipCountry;
    private String selected_country;
    private int selected_country_number;

    /**
     * Single-choice group for the five list options; its checked button is set from the preference
     * flags in onCreate.
     */
    private RadioGroup radioListGroup;
    private ChipView autoCompleteResultChipView;
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Chips shown in the ChipView; the add handler caps it at 12 entries.
     */
    private List<Chip> chipList = new ArrayList<>();

    // used for formatting seekbar values
    DecimalFormat fineFormat = new DecimalFormat("0.000");
    /**
     * ASW shows two decimals; the year pattern pads to at least three digits, so four-digit years
     * print unchanged.
     */
    DecimalFormat aswFormat = new DecimalFormat("0.00");
    DecimalFormat yearFormat = new DecimalFormat("000");

    /**
     * Builds the screen in a fixed order: load slider values, attach the button and slider
     * listeners (which also set each bar's progress), restore the list choice, image checkbox and
     * countries, then fill the six value labels. Stored state is applied to the sliders, image
     * checkbox and countries checkbox before their listeners are attached, so restoring does not
     * write back over what was just loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coinlist_master);
        setTitle("Coin List");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SmartBannerHelper banner = new SmartBannerHelper(DBListPickerActivity.this);
        banner.fetchSmartBanner(findViewById(R.id.adView_layout));

        // load preferences for seekbars
        fromASWSBvalue = Double.longBitsToDouble(prefs.getLong(FROM_ASWSB_VALUE, Double.doubleToLongBits(0)));
        // SharedPreferences has no double putter, so doubles round-trip through
        // Double.doubleToLongBits and longBitsToDouble; a missing key yields the bits of 0, which
        // decode to 0.0.
        toASWSBvalue = Double.longBitsToDouble(prefs.getLong(TO_ASWSB_VALUE, Double.doubleToLongBits(0)));
        fromFinenessSBvalue = Double.longBitsToDouble(prefs.getLong(FROM_FINESB_VALUE, Double.doubleToLongBits(0)));
        toFinenessSBvalue = Double.longBitsToDouble(prefs.getLong(TO_FINESB_VALUE, Double.doubleToLongBits(0)));
        // Year progress defaults to 0, which displays as 1794.
        fromYearSBvalue = prefs.getInt(FROM_YEARSB_VALUE, 0);
        toYearSBvalue = prefs.getInt(TO_YEARSB_VALUE, 0);

        // addListenerOnSubmitButton has to run first because it assigns radioListGroup, which is
        // used further down when the saved list choice is restored.
        addListenerOnSubmitButton();
        addListenerOnClearbookmarksButton();
        // Each slider method sets its bar's maximum and restored progress before attaching the
        // listener, so the restore itself does not trigger onProgressChanged.
        addListenerOnFromYearSB();
        addListenerOnToYearSB();
        addListenerOnFromASWSB();
        addListenerOnToASWSB();
        addListenerOnFromFinenessSB();
        addListenerOnToFinenessSB();

        ((Button)findViewById(R.id.menu_button)).setOnClickListener(new View.OnClickListener() {
            // A new MenuDialog is created on each click; this activity implements its listener
            // interface, and onMenuButtonSelected passes the choice on.
            @Override
            public void onClick(View view) {
                dialog = new MenuDialog();
                dialog.show(getSupportFragmentManager(), "menuDialog");
            }
        });

        // With no bookmarks the bookmark option is disabled and relabelled, so it cannot be
        // chosen.
        if (SilverCoinAssets.get(this).getDBBookmarks().isEmpty()){
            RadioButton radioBookmarkList = (RadioButton)findViewById(R.id.radio_bookmarklist);
            radioBookmarkList.setEnabled(false);
            radioBookmarkList.setText("no bookmarks");
        }

        // Restores the list choice from preference flags, first match wins: bookmarks (only when
        // bookmarks exist), custom, popular, fiveoz, then the full list. Example: bookmarks true
        // but the bookmark list empty, custom false, popular true, so popular is checked.
        if (!SilverCoinAssets.get(this).getDBBookmarks().isEmpty() &&
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bookmarks", false)) {
            radioListGroup.check(R.id.radio_bookmarklist);
            ((RadioButton)findViewById(R.id.radio_bookmarklist)).setEnabled(true);
        } else if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("custom", false)) {
            radioListGroup.check(R.id.radio_customlist);
        } else if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("popular", false)){
            radioListGroup.check(R.id.radio_popular);
        } else if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fiveoz", false)){
            radioListGroup.check(R.id.radio_greaterthan5);
        } else{
            // The full list is also the fallback when no flag is set, as with no saved
            // preferences.
            radioListGroup.check(R.id.radio_fulllist);
            ((RadioButton)findViewById(R.id.radio_fulllist)).setEnabled(true);
        }

        CheckBox checkBox = findViewById(R.id.noImageCheckbox);

        // Mirrors the stored "show_coins_with_images" flag (default false) into the checkbox
        // before its listener is attached.
        if(prefs.getBoolean("show_coins_with_images", false)) {
            checkBox.setChecked(true);
            Log.i(TAG, "isChecked checkbox set to: true");
        } else {
            checkBox.setChecked(false);
            Log.i(TAG, "isChecked checkbox set to: false");
        }

        // Writes the flag back on every toggle so it survives leaving the screen.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    prefs.edit().putBoolean("show_coins_with_images", true).apply();
                    Log.i(TAG, "isChecked is " + prefs.getBoolean("show_coins_with_images", false));
                } else{
                    Log.i(TAG, "isChecked is " + isChecked);
                    prefs.edit().putBoolean("show_coins_with_images", false).apply();
                    Log.i(TAG, "isChecked is " + prefs.getBoolean("show_coins_with_images", false));
                }
            }
        });


        // get selected country and put chip into chipview, and into an ArrayList
        countriesCheckBox = (CheckBox) findViewById(R.id.countriesCheckbox);
        autoCompleteResultChipView = (ChipView) findViewById(R.id.chipview);
        autoCompleteResultChipView.setChipLayoutRes(R.layout.chip_close);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autocomp_tv);

        // When the countries filter was left on, the input views are shown and the saved countries
        // are loaded at once; alreadySetup then keeps onCheckedChanged from loading them again.
        if (prefs.getBoolean("countries_checkbox", false)) {
            countriesCheckBox.setChecked(true);
            autoCompleteResultChipView.setVisibility(View.VISIBLE);
            autoCompleteTextView.setVisibility(View.VISIBLE);
            alreadySetup = true;
            // sc_size is the count written by submit; reading stops there, so COUNTRY_i keys left
            // over from an earlier, longer list are ignored. A missing COUNTRY_i key gives an
            // empty name.
            selected_country_number = prefs.getInt("sc_size", 0);
            if (selected_country_number > 0){
                for (int i = 0; i < selected_country_number; i++) {
                    chipCountry = prefs.getString("COUNTRY_" + i, "");
                    // Chip text is the name plus " x"; the chip-click handler relies on this
                    // suffix to find the matching country.
                    chipList.add(new Tag(chipCountry + " x"));
                    selectedCountries.add(i, chipCountry);
                }
                autoCompleteResultChipView.setChipList(chipList);
            }
            Log.i(TAG, "chipList is " + chipList.toString());
            Log.i(TAG, "selectedCountries is " + selectedCountries);
        } else {
            // Countries are not loaded here; onCheckedChanged loads them the first time the box is
            // checked.
            countriesCheckBox.setChecked(false);
            autoCompleteResultChipView.setVisibility(View.GONE);
            autoCompleteTextView.setVisibility(View.GONE);

        }

        final ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>
                (this,android.R.layout.simple_dropdown_item_1line, COUNTRIES);

        autoCompleteTextView.setAdapter(countryAdapter);
        // Registered after setChecked above, so restoring the box state does not call
        // onCheckedChanged.
        countriesCheckBox.setOnCheckedChangeListener(DBListPickerActivity.this);

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the chosen name from the adapter at the clicked position; while the
                // dropdown is filtered, ArrayAdapter positions refer to the filtered items.
                selected_country = countryAdapter.getItem(position);
                // Scans the current selection; dontAdd ends as the name if it is already present,
                // else stays empty.
                dontAdd = "";
                for(String item : selectedCountries) {
                    if(item.equals(selected_country)){
                        dontAdd = item;
                    }
                }
                // Adds only new countries and only while fewer than 12 chips exist, e.g. picking
                // "Peru" twice leaves one chip and a 13th pick is ignored. The text box is cleared
                // only when a chip was added.
                if (!selected_country.equals(dontAdd) && chipList.size() < 12) {
                    selectedCountries.add(selected_country);
                    chipList.add(new Tag(selected_country + " x"));
                    autoCompleteResultChipView.setChipList(chipList);
                    autoCompleteTextView.setText("");
                }
                Log.i(TAG, "chipList is " + chipList.toString());
                Log.i(TAG, "selectedCountries is " + String.valueOf(selectedCountries));
            }
        });

        autoCompleteResultChipView.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {
                // Drops the chip from the display list, then removes every selected country whose
                // name plus " x" equals the chip text, using the iterator so removal during the
                // loop does not throw ConcurrentModificationException.
                chipList.remove(chip);
                autoCompleteResultChipView.setChipList(chipList);
                Iterator<String> iterator = selectedCountries.iterator();
                strElement = "";
                while (iterator.hasNext()) {
                    // Rebuilds the chip label from each stored name so it can be compared with
                    // chip.getText().
                    strElement = iterator.next() + " x";
                    if (strElement.equals(chip.getText())) {
                        iterator.remove();
                    }
                }
                Log.i(TAG, "chipList is " + String.valueOf(chipList));
                Log.i(TAG, "selectedCountries is " + String.valueOf(selectedCountries));
            }
        });

        // initial default values
        fromASWResult = (TextView)findViewById(R.id.fromASW);
        // Labels show the restored values with the same scaling as the listeners: ASW divided by
        // 100, fineness by 1000, year plus 1794.
        fromASWResult.setText("" + aswFormat.format(fromASWSBvalue / 100.0));
        toASWResult = (TextView)findViewById(R.id.toASW);
        toASWResult.setText("" + aswFormat.format(toASWSBvalue / 100.0));
        fromFinenessResult = (TextView)findViewById(R.id.fromFineness);
        fromFinenessResult.setText("" + fineFormat.format(fromFinenessSBvalue/1000.0));
        toFinenessResult = (TextView)findViewById(R.id.toFineness);
        toFinenessResult.setText("" + fineFormat.format(toFinenessSBvalue/1000.0));
        fromYearResult = (TextView)findViewById(R.id.fromYear);
        fromYearResult.setText("" + yearFormat.format((fromYearSBvalue + 1794)));
        toYearResult = (TextView)findViewById(R.id.toYear);
        toYearResult.setText("" + yearFormat.format((toYearSBvalue + 1794)));

        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Handles the countries checkbox, the only control registered with this activity as listener.
     * Stores the box state, shows or hides the chip view and text box, and on the first check in
     * this activity instance loads the saved countries. Unchecking keeps the chips and selection
     * in memory, so a later submit still writes them.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // If the checkbox is checked display the chips and the
        // autocompletetextview, if not, hide the views
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        autoCompleteResultChipView = (ChipView) findViewById(R.id.chipview);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autocomp_tv);
        if (countriesCheckBox.isChecked()) {
            prefs.edit().putBoolean("countries_checkbox", true).apply();
            // if statement below for Chipview
            autoCompleteResultChipView.setVisibility(View.VISIBLE);
            autoCompleteTextView.setVisibility(View.VISIBLE);
            // sc_size is read again on every check, so it reflects the last submit.
            selected_country_number = prefs.getInt("sc_size", 0);
            // this if statement is for populating chipview only if the list of countries is bigger than 0 and alreadySetup boolean is false
            if (selected_country_number > 0 && !alreadySetup){
                for (int i = 0; i < selected_country_number; i++) {
                    chipCountry = prefs.getString("COUNTRY_" + i, "");
                    chipList.add(new Tag(chipCountry + " x"));
                    selectedCountries.add(i, chipCountry);
                }
                autoCompleteResultChipView.setChipList(chipList);
                alreadySetup = true;
            } else {
                autoCompleteResultChipView.setChipList(chipList);
            }
            Log.i(TAG, "chipList is " + chipList.toString());
            Log.i(TAG, "selectedCountries is " + selectedCountries);
            Log.i(TAG, "chipList is " + chipList.toString());
            Log.i(TAG, "selectedCountries is " + selectedCountries);
        } else {
            prefs.edit().putBoolean("countries_checkbox", false).apply();
            // Else part for Chipview
            autoCompleteResultChipView.setVisibility(View.GONE);
            autoCompleteTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Year slider: progress 0 to 225 maps to years 1794 to 2019.
     */
    public void addListenerOnFromYearSB(){
        SeekBar fromYearSB = (SeekBar)findViewById(R.id.fromYearSB);
        fromYearSB.setMax(225);
        fromYearSB.setProgress(fromYearSBvalue);

        fromYearSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the static progress changes while dragging; the 1794 offset is added in the
                // label and again on submit.
                fromYearSBvalue = i;
                fromYearResult = (TextView)findViewById(R.id.fromYear);
                fromYearResult.setText("" +  yearFormat.format(fromYearSBvalue + 1794));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching any slider selects the custom list radio by simulating a click on it.
                RadioButton customRB = (RadioButton)findViewById(R.id.radio_customlist);
                customRB.performClick();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Same mapping as the from-year slider; the code does not compare the from and to years.
     */
    public void addListenerOnToYearSB(){
        SeekBar toYearSB = (SeekBar)findViewById(R.id.toYearSB);
        toYearSB.setMax(225);
        toYearSB.setProgress(toYearSBvalue);

        toYearSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                toYearSBvalue = i;
                toYearResult = (TextView)findViewById(R.id.toYear);
                toYearResult.setText("" +  yearFormat.format(toYearSBvalue + 1794));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                RadioButton customRB = (RadioButton)findViewById(R.id.radio_customlist);
                customRB.performClick();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * ASW slider, progress 0 to 200, shown as 0.00 to 2.00; the stored double is truncated to int
     * for setProgress.
     */
    public void addListenerOnFromASWSB(){
        SeekBar fromASWSB = (SeekBar)findViewById(R.id.fromASWSB);
        fromASWSB.setMax(200);
        fromASWSB.setProgress((int)fromASWSBvalue);

        fromASWSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                fromASWSBvalue = i;
                fromASWResult = (TextView)findViewById(R.id.fromASW);
                fromASWResult.setText("" +  aswFormat.format(fromASWSBvalue / 100.0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                RadioButton customRB = (RadioButton)findViewById(R.id.radio_customlist);
                customRB.performClick();
                // The text box is looked up in onCreate after this method runs, so the null check
                // covers a touch before then; focus is cleared so the slider takes it.
                if (autoCompleteTextView != null){
                    autoCompleteTextView.clearFocus();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Same mapping and behaviour as the from-ASW slider, writing toASWSBvalue instead.
     */
    public void addListenerOnToASWSB(){
        SeekBar toASWSB = (SeekBar)findViewById(R.id.toASWSB);
        toASWSB.setMax(200);
        toASWSB.setProgress((int)toASWSBvalue);

        toASWSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                toASWSBvalue = i;
                toASWResult = (TextView)findViewById(R.id.toASW);
                toASWResult.setText("" +  aswFormat.format(toASWSBvalue / 100.0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                RadioButton customRB = (RadioButton)findViewById(R.id.radio_customlist);
                customRB.performClick();
                if (autoCompleteTextView != null){
                    autoCompleteTextView.clearFocus();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Fineness slider: progress 0 to 995 is stored as progress plus 5, so values run 5 to 1000 and
     * show as 0.005 to 1.000.
     */
    public void addListenerOnFromFinenessSB(){
        SeekBar fromFinenessSB = (SeekBar)findViewById(R.id.fromFinenessSB);
        fromFinenessSB.setMax(995);
        // The saved value holds the +5 offset added below, so it is taken off for the progress.
        fromFinenessSB.setProgress((int)fromFinenessSBvalue - 5);

        fromFinenessSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Example: progress 920 stores 925, labelled 0.925.
                fromFinenessSBvalue = (i + 5);
                fromFinenessResult = (TextView)findViewById(R.id.fromFineness);
                fromFinenessResult.setText("" + fineFormat.format(fromFinenessSBvalue/1000.0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                RadioButton customRB=(RadioButton)findViewById(R.id.radio_customlist);
                customRB.performClick();
                if (autoCompleteTextView != null){
                    autoCompleteTextView.clearFocus();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void addListenerOnToFinenessSB(){
        SeekBar toFinenessSB = (SeekBar)findViewById(R.id.toFinenessSB);
        toFinenessSB.setMax(995);
        // A stored 0 (nothing saved yet) gives setProgress(-5), which SeekBar clamps to 0.
        toFinenessSB.setProgress((int)toFinenessSBvalue - 5);

        toFinenessSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                toFinenessSBvalue = (i + 5);
                toFinenessResult = (TextView) findViewById(R.id.toFineness);
                toFinenessResult.setText("" + fineFormat.format(toFinenessSBvalue / 1000.0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                RadioButton customRB=(RadioButton)findViewById(R.id.radio_customlist);
                customRB.performClick();
                if (autoCompleteTextView != null){
                    autoCompleteTextView.clearFocus();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Takes the clicked RadioButton and, when it ends up checked, writes all four flags so that at
     * most one is true (none for the full list), which is what the priority check in onCreate
     * expects.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // A click that leaves the button unchecked, or an unlisted id, writes nothing.
        switch (view.getId()){
            case R.id.radio_bookmarklist:
                if(checked){
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bookmarks", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("popular", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("custom", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("fiveoz", false).apply();
                }
                break;
            case R.id.radio_customlist:
                if(checked){
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bookmarks", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("custom", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("popular", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("fiveoz", false).apply();
                }
                break;
            case R.id.radio_fulllist:
                if(checked) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bookmarks", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("custom", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("popular", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("fiveoz", false).apply();
                }
                break;
            case R.id.radio_popular:
                if(checked) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bookmarks", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("custom", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("popular", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("fiveoz", false).apply();
                }
                break;
            case R.id.radio_greaterthan5:
                if(checked) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bookmarks", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("popular", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("custom", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("fiveoz", true).apply();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also assigns radioListGroup, which onCreate uses right after the listeners are set up.
     */
    public void addListenerOnSubmitButton() {
        radioListGroup = (RadioGroup)findViewById(R.id.radioListGroup);

        submit = (Button)findViewById(R.id.submit_button);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Converts year progress to actual years just before launching, e.g. progress 0
                // and 225 give 1794 and 2019.
                toYearSBvalueMOD = toYearSBvalue+1794;
                fromYearSBvalueMOD = fromYearSBvalue+1794;

                // put selected countries into SharedPreferences
                if(selectedCountries != null){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Each name goes under COUNTRY_0, COUNTRY_1 and so on in pick order, then
                    // sc_size records the count read back by onCreate and onCheckedChanged; an
                    // empty selection writes sc_size 0.
                    for (int i=0; i < selectedCountries.size(); i++)
                        prefs.edit().putString("COUNTRY_" + i, selectedCountries.get(i)).apply();
                    prefs.edit().putInt("sc_size", selectedCountries.size()).apply();
                }

                // Starts the list screen without finishing this one, so it stays in the back
                // stack.
                Intent i = new Intent(DBListPickerActivity.this, DBListActivity.class);
                startActivity(i);
            }

        });
    }

    public void addListenerOnClearbookmarksButton() {
        clear = (Button)findViewById(R.id.clearbookmarks_button);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation; only the positive button clears, and Cancel just closes
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(DBListPickerActivity.this);
                builder.setMessage(R.string.delete_bookmarks);
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDialogOKPress();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        });
    }

    /**
     * Runs after confirmation: empties the stored bookmarks, sets the static flag and the
     * "clear_bml_on_startup" preference, disables the bookmark option, and clicks the full list
     * radio so the list choice moves off bookmarks.
     */
    private void onDialogOKPress(){
        SilverCoinAssets.get(this).clearDBBookmarks();
        clearBookmarks = true;
        RadioButton radioBookmarkList = (RadioButton)findViewById(R.id.radio_bookmarklist);
        radioBookmarkList.setEnabled(false);
        radioBookmarkList.setText("no bookmarks");
        RadioButton clearBMRB=(RadioButton)findViewById(R.id.radio_fulllist);
        clearBMRB.performClick();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("clear_bml_on_startup", true).apply();
    }

    /**
     * Hands the menu choice to a new MenuSelectedHelper bound to this activity.
     */
    @Override
    public void onMenuButtonSelected(int selectedItem) {
        new MenuSelectedHelper(DBListPickerActivity.this).onMenuButtonSelected(selectedItem);
    }

    /**
     * Finishes this activity directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Saves all six slider values each time the activity leaves the foreground; doubles go in as
     * long bits to match the reads in onCreate.
     */
    @Override
    public void onPause() {
        super.onPause();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putLong(FROM_ASWSB_VALUE, Double.doubleToLongBits(fromASWSBvalue)).apply();
        prefs.edit().putLong(TO_ASWSB_VALUE, Double.doubleToLongBits(toASWSBvalue)).apply();
        prefs.edit().putLong(FROM_FINESB_VALUE, Double.doubleToLongBits(fromFinenessSBvalue)).apply();
        prefs.edit().putLong(TO_FINESB_VALUE, Double.doubleToLongBits(toFinenessSBvalue)).apply();
        prefs.edit().putInt(FROM_YEARSB_VALUE, fromYearSBvalue).apply();
        prefs.edit().putInt(TO_YEARSB_VALUE, toYearSBvalue).apply();
    }

    /**
     * Closes the screen with a toast when "connected_state" and "purchased" are both false; a
     * missing connected_state key counts as connected.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Close activity if no connection
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPreferences.getBoolean("connected_state", true) && !sharedPreferences.getBoolean("purchased", false)){
            Toast.makeText(this, "No internet. Turn on mobile data or WiFi. Or purchase app to use offline", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
