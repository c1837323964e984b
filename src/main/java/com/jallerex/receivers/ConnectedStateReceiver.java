package com.jallerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

// Broadcast Receiver for Connection state changes
public class ConnectedStateReceiver extends BroadcastReceiver
{
	private static final String TAG = "ConnectedStateReceiver";

	public ConnectedStateReceiver()
	{
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG, "CONNECTIVITY_ACTION broadcast received" + DateFormat.getDateTimeInstance().format(new Date()));

		// Get an instance of the connectivity manager
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Get a Network info object for any available connection
		NetworkInfo networkInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;

		// Assume we are not connected
		boolean mConnected = false;
		// A null ConnectivityManager leaves networkInfo null, so both flags stay false.
		boolean mWiFi = false;

		// If we have an active network connection - // Test for connection
		if(networkInfo != null && networkInfo.isConnected())
		{
			mConnected = true;
		}

		// Check what type of connection we have
		if(networkInfo != null)
		{
			// The type is recorded even when the network is not yet connected, so "wifi_state" can
			// be true while "connected_state" is false.
			mWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}

		// Write a pref setting for connected state
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Set the connection status
		sharedPrefs.edit().putBoolean("connected_state", mConnected).apply();
		// MenuDialog reads "connected_state". With no network at all, both keys are written as
		// false.
		sharedPrefs.edit().putBoolean("wifi_state", mWiFi).apply();
	}
}
