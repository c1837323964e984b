/*
 * Handles the repeating alarm that BootReceiverSCVPRO schedules daily. It records the current time
 * as "time_stamp", sets the "AU_BR" flag in default shared preferences, then asks a new
 * DataFetcher built on the received context to request the latest prices.
 */
package com.jallerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jallerex.core.DataFetcher;

import java.text.DateFormat;
import java.util.Date;

// Broadcast Receiver for silver price updates.
public class AutoUpdateAlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = "AutoUpdateAlarmReceiver";
	private Context mAppContext;

	public AutoUpdateAlarmReceiver()
	{
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG, "Alarm logged at:" + DateFormat.getDateTimeInstance().format(new Date()));
	
		// Get the app context
		mAppContext = context;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The timestamp uses the default locale's date-time format, so its stored text differs
        // between locales.
        sharedPrefs.edit().putString("time_stamp", DateFormat.getDateTimeInstance().format(new Date())).apply();
				sharedPrefs.edit().putBoolean("AU_BR", true).apply();

		DataFetcher mData = new DataFetcher(mAppContext);
		mData.requestLatestPrices();
	}
}
