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
 * Dialog for picking the price alert target as whole dollars plus cents. The target is passed in
 * and returned as a total count of cents.
 */
public class PriceAlertPickerFragment extends DialogFragment {
    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface PriceAlertDialogListener {
        void onPriceAlertDialogPositiveClick(int cents);
    }

    // Use this instance of the interface to deliver action events
    PriceAlertDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            mListener = (PriceAlertDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PriceAlertDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The current target in cents; 0 when no alert is set
        int currentPriceAlertValue = getArguments().getInt("currentPriceAlertValue");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View view = inflater.inflate(R.layout.custom_price_picker, null);

        final NumberPicker dollarUnit = view.findViewById(R.id.dollar_picker);
        final NumberPicker centUnit = view.findViewById(R.id.cent_picker);
        builder.setTitle(R.string.price_alert_picker_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the target in cents back to the host activity
                        mListener.onPriceAlertDialogPositiveClick(dollarUnit.getValue() * 100 + centUnit.getValue());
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
        dollarUnit.setMinValue(0);
        dollarUnit.setMaxValue(99999);
        dollarUnit.setWrapSelectorWheel(false);
        dollarUnit.setValue(currentPriceAlertValue / 100);
        centUnit.setMinValue(0);
        centUnit.setMaxValue(99);
        centUnit.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        centUnit.setWrapSelectorWheel(false);
        centUnit.setValue(currentPriceAlertValue % 100);
        return builder.create();
    }
}
