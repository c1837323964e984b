package com.jallerex.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

//***********************************************************************
//*
//*	This broadcast receiver fires on boot completion and restarts any alarms
//*	we have in place for either update or price alert. Which alarms are
//*	in place is read from shared preferences.
//*
//***********************************************************************

public class BootReceiverSCVPRO extends BroadcastReceiver
{
	private static final String TAG = "BootReceiverSCVPRO";
	Context mAppContext;
	
	// Initial delay for alarms to trigger
	private static final long INITIAL_ALARM_DELAY = 2 * 60 * 1000L;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Acts only on BOOT_COMPLETED; any other action is ignored.
		if (action.equals("android.intent.action.BOOT_COMPLETED"))
		{
			mAppContext = context;
			
			Log.i(TAG, "Checking alarms for re-set AFTER RE-BOOT at:" + DateFormat.getDateTimeInstance().format(new Date()));
			
			// Create an alarm manager
			AlarmManager mAlarmManager;
			mAlarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
			
			// Get SharedPrefs
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
			// Both flags default to false, so with no saved settings no alarm is re-armed.
			boolean mAlarmUU = sharedPrefs.getBoolean("auto_on_off", false);
			boolean mAlarmPA = sharedPrefs.getBoolean("alert_on_off", false);
			
			// Set up the intent that triggers the broadcast receiver
			Intent mIntent;
			PendingIntent mPendingIntent;
			
			// Should we set AUTO_UPDATE alarm upon re-boot
			if(mAlarmUU)
			{
    			mIntent = new Intent(mAppContext, AutoUpdateAlarmReceiver.class);
    			// Both alarms use request code 0, but their intents target different receivers.
    			// Their PendingIntents therefore stay distinct and neither replaces the other.
    			mPendingIntent = PendingIntent.getBroadcast(mAppContext, 0, mIntent, 0);

    			// If you pass the same PendingIntent to set alarm again it REPLACES
    			// the previous alarm
    			if (mAlarmManager != null)
    			{
    				// ELAPSED_REALTIME does not wake the device. The first run comes 2 minutes
    				// after boot (2 × 60 × 1000 = 120000 ms), then roughly once a day.
    				mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + INITIAL_ALARM_DELAY,
    						AlarmManager.INTERVAL_DAY, mPendingIntent);
    			}
    			Log.i(TAG, "AUTO_UPDATE sharedpref is true. Alarm re-set after re-boot");
			}
			
			// Should we set PRICEALERT alarm upon re-boot
			if(mAlarmPA)
			{
    			mIntent = new Intent(mAppContext, PriceAlertAlarmReceiver.class);
    			mPendingIntent = PendingIntent.getBroadcast(mAppContext, 0, mIntent, 0);
    
    			// If you pass the same PendingIntent to set alarm again it REPLACES
    			// the previous alarm
    			if (mAlarmManager != null)
    			{
    				// Uses the same start delay as the update alarm but repeats roughly every 12
    				// hours.
    				mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + INITIAL_ALARM_DELAY,
    						AlarmManager.INTERVAL_HALF_DAY, mPendingIntent);
    			}
    			Log.i(TAG, "PRICE_ALERT sharedpref is true. Alarm re-set after re-boot");
			}
		}
	}
}
