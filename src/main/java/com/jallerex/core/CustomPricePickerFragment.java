package com.jallerex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.jallerex.R;

/**
 * Dialog for picking a price as whole dollars plus cents. The price is passed in and returned as a
 * total count of cents.
 */
public class CustomPricePickerFragment extends DialogFragment {
    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface CustomPriceDialogListener {
        void onCustomPriceDialogPositiveClick(int price);
    }

    // Use this instance of the interface to deliver action events
    CustomPriceDialogListener mListener;

    /**
     * Override the Fragment.onAttach() method to instantiate the CustomPriceDialogListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CustomPriceDialogListener so we can send events to the host
            mListener = (CustomPriceDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement CustomPriceDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        int currentCustomPriceValue = getArguments().getInt("currentCustomPriceValue");
        // getArguments() must be set and hold "currentCustomPriceValue" in cents. If the key is
        // missing, the value is 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View view = inflater.inflate(R.layout.custom_price_picker, null);

        final NumberPicker dollarUnit = view.findViewById(R.id.dollar_picker);
        final NumberPicker centUnit = view.findViewById(R.id.cent_picker);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setTitle(R.string.custom_picker_title)
                .setView(view)
                // Add action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int dollarValue = dollarUnit.getValue();
                        int centValue = centUnit.getValue();
                        StringBuilder sb = new StringBuilder();
                        sb.append(dollarValue);
                        if (centValue < 10) {
                            sb.append(0);
                        }
                        sb.append(centValue);
                        // Cents are padded to two digits, so this equals dollars*100+cents. For
                        // example, 12 and 5 give "1205", which is 1205. The largest value,
                        // 9999999, fits in an int.
                        int value = Integer.valueOf(sb.toString());
                        // Send the positive button event back to the host activity
                        mListener.onCustomPriceDialogPositiveClick(value);
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Do nothing
                            }
                        });
        // Ranges are set before setValue, because setValue clamps to the current min and max.
        // Dollars run from 0 to 99999.
        dollarUnit.setMinValue(0);
        dollarUnit.setMaxValue(99999);
        dollarUnit.setWrapSelectorWheel(false);
        // Splits the stored cents. For example, 1205 gives 12 dollars and 5 cents.
        dollarUnit.setValue(currentCustomPriceValue/100);
        centUnit.setMinValue(0);
        centUnit.setMaxValue(99);
        centUnit.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Shows cents as two digits, for example 05. This matches how the value is rebuilt
                // on OK.
                return String.format("%02d", value);
            }
        });
        centUnit.setWrapSelectorWheel(false);
        centUnit.setValue(currentCustomPriceValue%100);
        return builder.create();
    }
}
