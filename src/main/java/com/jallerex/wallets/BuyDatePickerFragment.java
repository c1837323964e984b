/*
 * Shows a date picker dialog for the buy date, opening on today's date. A chosen date is formatted
 * as two-digit day, abbreviated month and four-digit year in the default locale. The neutral Clear
 * button sends "--" instead. Either result goes back by calling the target fragment's
 * onActivityResult with the request code the caller set.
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

public class BuyDatePickerFragment extends DialogFragment {

    /**
     * The extra key that the receiving fragment reads back.
     */
    static final String EXTRA_BUY_DATE = "buy_date";
    private String mBuyDateString;


    static BuyDatePickerFragment newInstance() {
        return new BuyDatePickerFragment();
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            // The picker's month is zero-based, the same as Calendar's, so it passes straight
            // through.
            cal.set(year, monthOfYear, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            mBuyDateString = sdf.format(cal.getTime());
            sendResult(Activity.RESULT_OK);
            }
    };

    /**
     * Without a target fragment the result is dropped silently.
     */
    private void sendResult(int resultCode) {

        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BUY_DATE, mBuyDateString);
        getTargetFragment().onActivityResult(
                getTargetRequestCode(), resultCode, intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.AppTheme_Dialog, dateSetListener, year, month, day);
        datePickerDialog.setTitle(R.string.label_buy_date);
        // Clear reports RESULT_OK so the target still updates its field, here to "--".
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mBuyDateString = "--";
                sendResult(Activity.RESULT_OK);
            }
        });
        return datePickerDialog;
    }
}
