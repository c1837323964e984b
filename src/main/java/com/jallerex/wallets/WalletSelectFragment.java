/*
 * Builds a dialog to choose, rename, create and delete up to five wallets, keeping all state in
 * the default SharedPreferences. onCreateDialog reads "active_table" to check the matching radio
 * button, always shows wallet 1 and shows wallets 2 to 5 only when their active flag is set. A
 * radio tap writes "active_table" at once. OK saves all five names and restarts
 * ManageWalletsActivity; Create turns on the lowest inactive slot and reopens the picker; a delete
 * icon records its slot before asking the activity to confirm. The host must be a
 * ManageWalletsActivity, since several handlers cast getActivity() to it.
 */
package com.jallerex.wallets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jallerex.R;

/**
 *
 * This is the dialog fragment to allow you to select and create wallets
 *
 */

public class WalletSelectFragment extends DialogFragment implements View.OnClickListener {

    private EditText Wallet1EditText;
    private EditText Wallet2EditText;
    private EditText Wallet3EditText;
    private EditText Wallet4EditText;
    private EditText Wallet5EditText;

    /**
     * Active table name read when the dialog is built, one of "wallet1" to "wallet5" when the
     * value was written by this class.
     */
    String TABLE_NAME;

    /**
     * Filled from the edit texts only when OK is pressed, right before each is saved.
     */
    private String name1;
    private String name2;
    private String name3;
    private String name4;
    private String name5;

    private RadioGroup radioSelectWalletGroup;

    /**
     * Preference keys. Wallet 1 has no active flag because its row is always shown.
     */
    public static final String WALLET_1_NAME = "wallet_1_name";
    public static final String WALLET_2_NAME = "wallet_2_name";
    public static final String WALLET_3_NAME = "wallet_3_name";
    public static final String WALLET_4_NAME = "wallet_4_name";
    public static final String WALLET_5_NAME = "wallet_5_name";
    public static final String WALLET_2_ACTIVE = "wallet_2_active";
    public static final String WALLET_3_ACTIVE = "wallet_3_active";
    public static final String WALLET_4_ACTIVE = "wallet_4_active";
    public static final String WALLET_5_ACTIVE = "wallet_5_active";
    /**
     * Holds the slot picked for deletion, for example "wallet3"; wallet 1 has no delete icon here.
     */
    public static final String WALLET_TO_DELETE = "wallet_to_delete";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "wallet1" is used until a radio tap has stored another table.
        TABLE_NAME = sp.getString("active_table", "wallet1");


        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is passed because the AlertDialog built below takes the view through setView.
        View v = inflater.inflate(R.layout.fragment_select_wallet, null);

        Wallet1EditText = (EditText) v.findViewById(R.id.Wallet1EditText);
        Wallet2EditText = (EditText) v.findViewById(R.id.Wallet2EditText);
        Wallet3EditText = (EditText) v.findViewById(R.id.Wallet3EditText);
        Wallet4EditText = (EditText) v.findViewById(R.id.Wallet4EditText);
        Wallet5EditText = (EditText) v.findViewById(R.id.Wallet5EditText);

        // set edit texts
        Wallet1EditText.setText(sp.getString(WALLET_1_NAME, "Wallet 1"));

        // set radio button visibilities and texts
        v.findViewById(R.id.radioSelectWallet2).setVisibility(View.GONE);
        v.findViewById(R.id.radioSelectWallet3).setVisibility(View.GONE);
        v.findViewById(R.id.radioSelectWallet4).setVisibility(View.GONE);
        v.findViewById(R.id.radioSelectWallet5).setVisibility(View.GONE);


        if(sp.getBoolean(WALLET_2_ACTIVE, false)) {
            v.findViewById(R.id.radioSelectWallet2).setVisibility(View.VISIBLE);
            // Fields of inactive slots are left empty, and OK later stores that empty text under
            // their name keys.
            Wallet2EditText.setText(sp.getString(WALLET_2_NAME, "Wallet 2"));
        }
        if(sp.getBoolean(WALLET_3_ACTIVE, false)) {
            v.findViewById(R.id.radioSelectWallet3).setVisibility(View.VISIBLE);
            Wallet3EditText.setText(sp.getString(WALLET_3_NAME, "Wallet 3"));
        }
        if(sp.getBoolean(WALLET_4_ACTIVE, false)) {
            v.findViewById(R.id.radioSelectWallet4).setVisibility(View.VISIBLE);
            Wallet4EditText.setText(sp.getString(WALLET_4_NAME, "Wallet 4"));
        }
        if(sp.getBoolean(WALLET_5_ACTIVE, false)) {
            v.findViewById(R.id.radioSelectWallet5).setVisibility(View.VISIBLE);
            Wallet5EditText.setText(sp.getString(WALLET_5_NAME, "Wallet 5"));
        }

        // Set radiogroup listeners
        v.findViewById(R.id.radio_wallet_1).setOnClickListener(this);
        v.findViewById(R.id.radio_wallet_2).setOnClickListener(this);
        v.findViewById(R.id.radio_wallet_3).setOnClickListener(this);
        v.findViewById(R.id.radio_wallet_4).setOnClickListener(this);
        v.findViewById(R.id.radio_wallet_5).setOnClickListener(this);

        // set delete icon listeners and action
        ImageView Wallet2delete = (ImageView) v.findViewById(R.id.Wallet2delete);
        Wallet2delete.setOnClickListener(new View.OnClickListener() {
            // The preferences are looked up once, when the listener is created while the dialog is
            // built.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            @Override
            public void onClick(View v) {
                // The slot is stored before the confirmation is shown, so the confirmation step
                // can read which wallet to delete.
                prefs.edit().putString(WALLET_TO_DELETE, "wallet2").apply();
                ((ManageWalletsActivity) getActivity()).showAreYourSureDialog();
            }
        });
        ImageView Wallet3delete = (ImageView) v.findViewById(R.id.Wallet3delete);
        Wallet3delete.setOnClickListener(new View.OnClickListener() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            @Override
            public void onClick(View v) {
                prefs.edit().putString(WALLET_TO_DELETE, "wallet3").apply();
                ((ManageWalletsActivity) getActivity()).showAreYourSureDialog();
            }
        });
        ImageView Wallet4delete = (ImageView) v.findViewById(R.id.Wallet4delete);
        Wallet4delete.setOnClickListener(new View.OnClickListener() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            @Override
            public void onClick(View v) {
                prefs.edit().putString(WALLET_TO_DELETE, "wallet4").apply();
                ((ManageWalletsActivity) getActivity()).showAreYourSureDialog();
            }
        });
        ImageView Wallet5delete = (ImageView) v.findViewById(R.id.Wallet5delete);
        Wallet5delete.setOnClickListener(new View.OnClickListener() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            @Override
            public void onClick(View v) {
                prefs.edit().putString(WALLET_TO_DELETE, "wallet5").apply();
                ((ManageWalletsActivity) getActivity()).showAreYourSureDialog();
            }
        });

        // Check that the correct radio is initially selected
        radioSelectWalletGroup = (RadioGroup) v.findViewById(R.id.radioSelectWalletGroup);

        // Maps the stored table to its radio button; any other value, such as "wallet7", falls
        // back to wallet 1.
        if(TABLE_NAME.equals("wallet1")) {
            radioSelectWalletGroup.check(R.id.radio_wallet_1);
        } else if (TABLE_NAME.equals("wallet2")) {
            radioSelectWalletGroup.check(R.id.radio_wallet_2);
        } else if (TABLE_NAME.equals("wallet3")) {
            radioSelectWalletGroup.check(R.id.radio_wallet_3);
        } else if (TABLE_NAME.equals("wallet4")) {
            radioSelectWalletGroup.check(R.id.radio_wallet_4);
        } else if (TABLE_NAME.equals("wallet5")) {
            radioSelectWalletGroup.check(R.id.radio_wallet_5);
        } else {
            radioSelectWalletGroup.check(R.id.radio_wallet_1);
        }


        // create alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate and set the layout for the dialog
        builder.setTitle(R.string.wallet_select_title)
                .setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

                        // Store the wallet names
                        name1 = Wallet1EditText.getText().toString();
                        // Each name goes through its own editor with apply, which writes
                        // asynchronously; all five are stored, hidden slots included.
                        sp.edit().putString(WALLET_1_NAME, name1).apply();

                        name2 = Wallet2EditText.getText().toString();
                        sp.edit().putString(WALLET_2_NAME, name2).apply();

                        name3 = Wallet3EditText.getText().toString();
                        sp.edit().putString(WALLET_3_NAME, name3).apply();

                        name4 = Wallet4EditText.getText().toString();
                        sp.edit().putString(WALLET_4_NAME, name4).apply();

                        name5 = Wallet5EditText.getText().toString();
                        sp.edit().putString(WALLET_5_NAME, name5).apply();

                        // send them all the Manage Wallet Activity
                        Intent i = new Intent(getActivity(), ManageWalletsActivity.class);
                        // ManageWalletsActivity is started again, in place of this one, so that it
                        // reloads with the new names and active table.
                        startActivity(i);
                        // Finishing the current activity leaves only the restarted one, so the old
                        // screen with stale names does not remain under it.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; a table chosen by a radio tap was already
                    // saved and stays in effect.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNeutralButton(R.string.create, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

                        // Slots are tried in order 2 to 5 and the first inactive one is turned on
                        // with its default name. With 2 and 3 active, slot 4 becomes active as
                        // "Wallet 4", and a deleted middle slot is filled before higher ones.
                        if(!sp.getBoolean(WALLET_2_ACTIVE, false)){
                            sp.edit().putBoolean(WALLET_2_ACTIVE, true).apply();
                            sp.edit().putString(WALLET_2_NAME, "Wallet 2").apply();
                            ((ManageWalletsActivity) getActivity()).showWalletSelectFragment();

                        } else if (!sp.getBoolean(WALLET_3_ACTIVE, false)){
                            sp.edit().putBoolean(WALLET_3_ACTIVE, true).apply();
                            sp.edit().putString(WALLET_3_NAME, "Wallet 3").apply();
                            ((ManageWalletsActivity) getActivity()).showWalletSelectFragment();

                        } else if (!sp.getBoolean(WALLET_4_ACTIVE, false)){
                            sp.edit().putBoolean(WALLET_4_ACTIVE, true).apply();
                            sp.edit().putString(WALLET_4_NAME, "Wallet 4").apply();
                            ((ManageWalletsActivity) getActivity()).showWalletSelectFragment();

                        } else if (!sp.getBoolean(WALLET_5_ACTIVE, false)){
                            sp.edit().putBoolean(WALLET_5_ACTIVE, true).apply();
                            sp.edit().putString(WALLET_5_NAME, "Wallet 5").apply();
                            ((ManageWalletsActivity) getActivity()).showWalletSelectFragment();

                        } else if (sp.getBoolean(WALLET_5_ACTIVE, false)){
                            Toast.makeText(getActivity(), "No more Wallets available", Toast.LENGTH_SHORT).show();
                            ((ManageWalletsActivity) getActivity()).showWalletSelectFragment();

                        }
                    }
                });


        return builder.create();
    }

    /**
     * Shared handler for the five radio buttons; the cast needs v to be a RadioButton, which holds
     * because only radio ids are registered.
     */
    public void onClick(View v) {
        // first find out whether it's been checked or not!
        boolean checked = ((RadioButton) v).isChecked();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        switch (v.getId()) {
            case R.id.radio_wallet_1:
                if (checked) {
                    // The choice is saved at once, not on OK.
                    sp.edit().putString("active_table", "wallet1").apply();
                    // Clearing and then checking leaves only the tapped button checked in the
                    // group.
                    radioSelectWalletGroup.clearCheck();
                    radioSelectWalletGroup.check(R.id.radio_wallet_1);
                }
                break;
            case R.id.radio_wallet_2:
                if (checked) {
                    sp.edit().putString("active_table", "wallet2").apply();
                    radioSelectWalletGroup.clearCheck();
                    radioSelectWalletGroup.check(R.id.radio_wallet_2);
                }
                break;
            case R.id.radio_wallet_3:
                if (checked) {
                    sp.edit().putString("active_table", "wallet3").apply();
                    radioSelectWalletGroup.clearCheck();
                    radioSelectWalletGroup.check(R.id.radio_wallet_3);
                }
                break;
            case R.id.radio_wallet_4:
                if (checked) {
                    sp.edit().putString("active_table", "wallet4").apply();
                    radioSelectWalletGroup.clearCheck();
                    radioSelectWalletGroup.check(R.id.radio_wallet_4);
                }
                break;
            case R.id.radio_wallet_5:
                if (checked) {
                    sp.edit().putString("active_table", "wallet5").apply();
                    radioSelectWalletGroup.clearCheck();
                    radioSelectWalletGroup.check(R.id.radio_wallet_5);
                }
                break;
        }

    }


    /**
     * Both lifecycle overrides only call super and add no behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
