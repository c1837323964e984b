/*
 * Dialog for picking a quantity from 0 to 99999, starting from the value passed to newInstance.
 * Each change is written back into the fragment arguments, so a recreated dialog opens at the last
 * value. OK reports the value to the target fragment through onActivityResult under
 * EXTRA_QUANTITY; dismissing without OK reports nothing.
 */
package com.jallerex.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.jallerex.R;

public class NumberPickerFragment extends DialogFragment {
    public static final String EXTRA_QUANTITY =
            "com.jallerex.quantity";
    private Integer mQuantity;

    /**
     * quantity must not be null, because onCreateDialog unboxes it when it calls setValue.
     */
    public static NumberPickerFragment newInstance(Integer quantity){
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_QUANTITY, quantity);
        NumberPickerFragment fragment = new NumberPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void sendResult(int resultCode){
        // With no target fragment the result is dropped without notice.
        if (getTargetFragment() == null)
            return;
        Intent i = new Intent();
        i.putExtra(EXTRA_QUANTITY, mQuantity);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        mQuantity = (Integer)getArguments().getSerializable(EXTRA_QUANTITY);

        final NumberPicker numberPicker = new NumberPicker(getActivity());
        numberPicker.setMaxValue(99999);
        numberPicker.setMinValue(0);
        numberPicker.setValue(mQuantity);
        // Milliseconds between steps while a button is held, so a long press moves quickly through
        // the large range.
        numberPicker.setOnLongPressUpdateInterval(2);


        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mQuantity = newVal;
                // Keeping the value in the arguments lets onCreateDialog restore the pick after a
                // configuration change.
                getArguments().putSerializable(EXTRA_QUANTITY, mQuantity);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(numberPicker)
                .setTitle(R.string.add_label)
                .setPositiveButton(android.R.string.ok, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the last value from onValueChange, or the starting value
                                // if the picker was never moved.
                                sendResult(Activity.RESULT_OK);
                            }
                        })
                .create();
    }
}
