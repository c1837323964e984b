/*
 * Handles the price-alert alarm, which BootReceiverSCVPRO schedules to repeat every half day. It
 * stores the current locale-formatted date-time as "time_stamp" in default shared preferences,
 * then starts a price request through a new DataFetcher built on the received context.
 */
package com.jallerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jallerex.core.DataFetcher;

import java.text.DateFormat;
import java.util.Date;

// Broadcast Receiver for PriceAlert
public class PriceAlertAlarmReceiver extends BroadcastReceiver
{
	// Set-up the member values
	private static final String TAG = "PriceAlertAlarmReceiver";
	private Context mAppContext;

	public PriceAlertAlarmReceiver()
	{
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG, "Alarm logged at:" + DateFormat.getDateTimeInstance().format(new Date()));
	
		// Get the app context
		mAppContext = context;
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("time_stamp", DateFormat.getDateTimeInstance().format(new Date()))
				.apply();
		
		// This is our trigger event
		DataFetcher mData = new DataFetcher(mAppContext);
		// Same fetch call as the auto-update receiver; this receiver differs only in not setting
		// "AU_BR".
		mData.requestLatestPrices();
	}
}
