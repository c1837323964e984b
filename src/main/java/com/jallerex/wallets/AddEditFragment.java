/*
 * Shows a form that adds a new wallet item or edits an existing one, and writes it to the
 * database. When the fragment has arguments, it runs in edit mode: fields are filled from the
 * bundle and rowID names the row to update. Without arguments, saving inserts a new row. Tapping a
 * date field opens a picker dialog that targets this fragment and returns its date through
 * onActivityResult. The save button checks the required fields, then runs saveItem on a background
 * AsyncTask and afterwards tells the host activity through AddEditFragmentListener.
 */
package com.jallerex.wallets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jallerex.R;
import com.jallerex.core.DataOrganizer;

public class AddEditFragment extends Fragment {

    /**
     * The host activity must implement this; onAddEditCompleted receives the row id of the
     * inserted or updated item.
     */
    public interface AddEditFragmentListener {
        void onAddEditCompleted(long rowID);
    }

    private AddEditFragmentListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement
        // AddEditFragmentListener.
        listener = (AddEditFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private static final int REQ_BUY_DATE = 0;
    private static final int REQ_SELL_DATE = 1;
    private static final String DIALOG_DATE_PICKER = "date_picker";

    /**
     * Null in add mode and the argument bundle in edit mode; saveItem uses it to choose between
     * insert and update.
     */
    private Bundle itemInfoBundle;
    /**
     * Taken from "row_id" in edit mode, or set by insertItem in add mode before it goes to the
     * listener.
     */
    private long rowID;
    private Spinner curSpinner;
    private EditText nameEditText;
    private EditText originEditText;
    private EditText denomEditText;
    private EditText yearsEditText;
    private EditText ASWEditText;
    private EditText TWEditText;
    private EditText finenessEditText;
    private EditText quantityEditText;
    private EditText mvEditText;
    private EditText costEditText;
    private EditText buydateEditText;
    private EditText selldateEditText;
    private String selected = "USD";
    private String imageUri = "";
    private String defaultImageUri = "";
    /**
     * Spinner choices; the stored currency code must match one of these strings for the spinner to
     * select it.
     */
    private String[] curValues = new String[] {"USD", "EUR", "GBP", "CAD"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment instance survives configuration changes, so fields such as rowID and
        // selected persist while onCreateView runs again to rebind the views.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_add_edit, container, false);

        nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        originEditText = (EditText) view.findViewById(R.id.originEditText);
        denomEditText = (EditText) view.findViewById(R.id.denomEditText);
        yearsEditText = (EditText) view.findViewById(R.id.yearsEditText);
        finenessEditText = (EditText) view.findViewById(R.id.finenessEditText);
        ASWEditText = (EditText) view.findViewById(R.id.ASWEditText);
        TWEditText = (EditText) view.findViewById(R.id.TWEditText);
        quantityEditText = (EditText) view.findViewById(R.id.quantityEditText);
        mvEditText = (EditText) view.findViewById(R.id.mvEditText);
        costEditText = (EditText) view.findViewById(R.id.costEditText);
        buydateEditText = (EditText) view.findViewById(R.id.buydateEditText);
        selldateEditText = (EditText) view.findViewById(R.id.selldateEditText);

        Bundle arguments = getArguments();
        itemInfoBundle = arguments;

        // Edit mode: each field is filled from the bundle key of the same meaning, and "cur"
        // replaces the "USD" default.
        if(arguments != null){

            rowID = arguments.getLong("row_id");
            nameEditText.setText(arguments.getString("name"));
            originEditText.setText(arguments.getString("origin"));
            denomEditText.setText(arguments.getString("denom"));
            yearsEditText.setText(arguments.getString("years"));
            finenessEditText.setText(arguments.getString("fineness"));
            ASWEditText.setText(arguments.getString("ASW"));
            TWEditText.setText(arguments.getString("TW"));
            quantityEditText.setText(arguments.getString("quantity"));
            mvEditText.setText(arguments.getString("mv"));
            costEditText.setText(arguments.getString("cost"));
            buydateEditText.setText(arguments.getString("buydate"));
            selldateEditText.setText(arguments.getString("selldate"));
            imageUri = arguments.getString("image");
            selected = arguments.getString("cur");
            defaultImageUri = arguments.getString("defaultimage");

        }

        Button saveItemButton = (Button)view.findViewById(R.id.saveItemButton);
        saveItemButton.setOnClickListener(saveItemButtonClicked);

        // Tapping a date field opens a date picker whose result comes back in onActivityResult
        buydateEditText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                BuyDatePickerFragment dialog = BuyDatePickerFragment.newInstance();
                dialog.setTargetFragment(AddEditFragment.this, REQ_BUY_DATE);
                dialog.show(fm, DIALOG_DATE_PICKER);
            }
        });

        selldateEditText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                SellDatePickerFragment dialog = SellDatePickerFragment.newInstance();
                dialog.setTargetFragment(AddEditFragment.this, REQ_SELL_DATE);
                dialog.show(fm, DIALOG_DATE_PICKER);
            }
        });

        curSpinner = (Spinner) view.findViewById(R.id.curSpinner);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, curValues);
        curSpinner.setAdapter(arrayAdapter);

        // Maps the currency code to its index in curValues; for example "GBP" gives 2, so the
        // spinner opens on GBP.
        int spinnerPosition = arrayAdapter.getPosition(selected);
        curSpinner.setSelection(spinnerPosition);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns nothing, so the field keeps its text; the request code then
        // tells which date field the result belongs to.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        if (requestCode == REQ_BUY_DATE) {
            // Concatenating with "" turns the extra into text, which is the formatted date or "--"
            // when the picker's Clear button was used.
            buydateEditText.setText("" + data.getExtras().get("buy_date"));
        }
        if (requestCode == REQ_SELL_DATE) {
            selldateEditText.setText("" + data.getExtras().get("sell_date"));
        }
    }

    View.OnClickListener saveItemButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String zeroString = "0";

            // Empty market value and cost are set to "0" before validation, so these two fields
            // are never saved blank.
            if(mvEditText.getText().toString().trim().length() ==0){
                mvEditText.setText(zeroString);
            }
            if(costEditText.getText().toString().trim().length() ==0){
                costEditText.setText(zeroString);
            }

            // Name, ASW and quantity are the required fields; whitespace-only input counts as
            // empty.
            if (nameEditText.getText().toString().trim().length() != 0 &&
                    ASWEditText.getText().toString().trim().length() != 0 &&
                    quantityEditText.getText().toString().trim().length() != 0){

                // Reads the currency on the UI thread before the background save, which uses the
                // selected field.
                selected = (String) curSpinner.getSelectedItem();

                if(itemInfoBundle != null){
                    imageUri = itemInfoBundle.getString("image");
                    defaultImageUri = itemInfoBundle.getString("defaultimage");
                }
                else{
                    imageUri = "no_image";
                    defaultImageUri = "no_image";
                }

                // A bundle without "image" or "defaultimage" would leave null here, so both fall
                // back to "no_image" before updateItem gets them.
                if(imageUri == null){
                    imageUri = "no_image";
                }

                if(defaultImageUri == null){
                    defaultImageUri = "no_image";
                }

                // saveItem runs on a background thread; onPostExecute runs back on the UI thread,
                // and only then is rowID valid for the listener.
                new AsyncTask<Object, Object, Object>(){

                    @Override
                    protected Object doInBackground(Object... params) {
                        saveItem();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                        // In add mode rowID now holds the id returned by insertItem.
                        listener.onAddEditCompleted(rowID);

                        Toast.makeText(getActivity(), "Saving to Wallet", Toast.LENGTH_SHORT).show();

                        DataOrganizer organizer = new DataOrganizer(getActivity());
                        organizer.updateViewData();
                    }
                }.execute((Object[]) null);

                Toast.makeText(getActivity(), "Saving to Wallet", Toast.LENGTH_SHORT).show();

            }

            else{
                Toast.makeText(getActivity(), R.string.min_details_error_message, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Advances the placement counter and returns the sort order for a new item.
     */
    public static String nextPlacement(SharedPreferences prefs){

        String placementString;

        // With "wallet_top" set, the counter counts down, for example lowest_reached 0 becomes -1
        // and returns "-1", then "-2". Otherwise highest_reached goes 0 to 1 and returns "1".
        // Items added at the top get ever smaller numbers and items at the bottom ever larger
        // ones.
        if(prefs.getBoolean("wallet_top", false)){

            int lowest = prefs.getInt("lowest_reached", 0);
            lowest--;
            prefs.edit().putInt("lowest_reached", lowest).apply();
            // apply() updates the in-memory preferences at once, so reading the key back returns
            // the new value even before the disk write ends.
            placementString = Integer.toString(prefs.getInt("lowest_reached", 0));

        }

        else{
            int highest = prefs.getInt("highest_reached", 0);
            highest++;
            prefs.edit().putInt("highest_reached", highest).apply();
            placementString = Integer.toString(prefs.getInt("highest_reached", 0));
        }

        return placementString;
    }

    /**
     * Runs inside doInBackground and reads the current form text, trimmed, for every field.
     */
    private void saveItem(){

        DatabaseConnector databaseConnector = new DatabaseConnector(getActivity());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String placementString = nextPlacement(prefs);

        // A new row starts with "no_image" for both image values and takes placementString as its
        // sort value.
        if (itemInfoBundle == null){
            rowID = databaseConnector.insertItem(
                    nameEditText.getText().toString().trim(),
                    originEditText.getText().toString().trim(),
                    denomEditText.getText().toString().trim(),
                    yearsEditText.getText().toString().trim(),
                    finenessEditText.getText().toString().trim(),
                    ASWEditText.getText().toString().trim(),
                    TWEditText.getText().toString().trim(),
                    quantityEditText.getText().toString().trim(),
                    mvEditText.getText().toString().trim(),
                    selected,
                    "no_image",
                    "no_image",
                    placementString,
                    costEditText.getText().toString().trim(),
                    buydateEditText.getText().toString().trim(),
                    selldateEditText.getText().toString().trim(),
                    "no note text");
        }

        else{
            // Editing keeps the row's existing image values, read from the bundle in the click
            // handler.
            databaseConnector.updateItem(
                    rowID,
                    nameEditText.getText().toString().trim(),
                    originEditText.getText().toString().trim(),
                    denomEditText.getText().toString().trim(),
                    yearsEditText.getText().toString().trim(),
                    finenessEditText.getText().toString().trim(),
                    ASWEditText.getText().toString().trim(),
                    TWEditText.getText().toString().trim(),
                    quantityEditText.getText().toString().trim(),
                    mvEditText.getText().toString().trim(),
                    selected,
                    imageUri,
                    defaultImageUri,
                    costEditText.getText().toString().trim(),
                    buydateEditText.getText().toString().trim(),
                    selldateEditText.getText().toString().trim(),
                    "no note text");
        }
    }

}
