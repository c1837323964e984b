/*
 * Shows a date picker opened on today's date and hands the chosen sell date back to a target
 * fragment as text. Picking a date formats it with the pattern dd-MMM-yyyy in the device locale,
 * while the neutral Clear button sends "--" instead. Both paths store the text in mSellDateString
 * and then call sendResult, which passes it to the target's onActivityResult with RESULT_OK.
 */
package com.jallerex.wallets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.jallerex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Presents a DatePickerDialog for the sell date
 */
public class SellDatePickerFragment extends DialogFragment {

    /**
     * Intent extra key under which the date text, or "--", reaches the target fragment.
     */
    static final String EXTRA_SELL_DATE=
            "sell_date";
    private String mSellDateString;

    static SellDatePickerFragment newInstance() {
        return new SellDatePickerFragment();
    }

    private void sendResult(int resultCode){
        // With no target fragment set, the chosen value is silently dropped.
        if(getTargetFragment() == null){
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_SELL_DATE, mSellDateString);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int month,
                                      int day) {
                    Calendar cal = Calendar.getInstance();
                    // Month is zero-based as DatePicker passes it, so 2 means March; only the date
                    // fields change and the time stays at the current time.
                    cal.set(year, month, day);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    mSellDateString = sdf.format(cal.getTime());
                    sendResult(Activity.RESULT_OK);
                }
            };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                R.style.AppTheme_Dialog, dateSetListener, year, month, day);
        dialog.setTitle(R.string.label_sell_date);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // "--" is sent in place of a date, so the receiver gets text either way and never
                // null from this button.
                mSellDateString = "--";
                sendResult(Activity.RESULT_OK);
                }
            }
        );
        return dialog;
    }
}
