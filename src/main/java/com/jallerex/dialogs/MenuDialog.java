/*
 * Presents a borderless menu of five buttons and reports the tapped one to the hosting activity as
 * an int code. While attached it highlights the host's menu_icon view in light gray and recolours
 * it on detach. Each tap first reads the connection and purchase flags from default shared
 * preferences, finishing the host activity when offline and unpurchased, then forwards the
 * matching code.
 */
package com.jallerex.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jallerex.R;

/**
 * A simple {@link DialogFragment} subclass. Activities that contain this fragment must implement the
 * {@link MenuDialog.MenuDialogFragmentListener} interface to handle interaction events.
 */
public class MenuDialog extends DialogFragment implements View.OnClickListener
{
	private MenuDialogFragmentListener listener;
	private View mHomeView, mViewView, mWalletView, mDatabaseView, mSettingsView;
	/**
	 * These are the only codes passed to onMenuButtonSelected, one per button from 1 to 5, so the
	 * host tells buttons apart by these numbers alone.
	 */
	private static final int MENU_DATABASE = 3;
	private static final int MENU_SETTINGS = 4;
	private static final int MENU_HOME = 5;
	private static final int MENU_VIEW = 1;
    private static final int MENU_WALLET = 2;

	public MenuDialog()
	{
		// Required empty public constructor
	}

	/**
	 * Gives the calling Activity the ability to listen for button selections.
	 */
	public interface MenuDialogFragmentListener
	{
		void onMenuButtonSelected(int type);
	}


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if (context instanceof Activity)
		{
			final Activity mActivity = (Activity) context;
			// The host layout must contain R.id.menu_icon, otherwise findViewById returns null and
			// this call throws.
			mActivity.findViewById(R.id.menu_icon).setBackgroundColor(Color.LTGRAY);

			// Fails with ClassCastException if the host does not implement
			// MenuDialogFragmentListener.
			listener = (MenuDialogFragmentListener) mActivity;
		}
		else
		{
			getActivity().findViewById(R.id.menu_icon).setBackgroundColor(Color.LTGRAY);
			listener = (MenuDialogFragmentListener) context;
		}
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
		// Changes the icon background when the menu goes away, replacing the light gray set in
		// onAttach.
		getActivity().findViewById(R.id.menu_icon).setBackgroundColor(Color.blue(1));
		listener = null;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.dialog_menu, container, false);

		mViewView = view.findViewById(R.id.menuButtonView);
		mWalletView = view.findViewById(R.id.menuButtonWallet);
		mDatabaseView = view.findViewById(R.id.menuButtonDatabase);
		mSettingsView = view.findViewById(R.id.menuButtonSettings);
		mHomeView = view.findViewById(R.id.menuButtonHome);

		// Attach the onClick listener to controls
		mViewView.setOnClickListener(this);
		mWalletView.setOnClickListener(this);
		mDatabaseView.setOnClickListener(this);
		mSettingsView.setOnClickListener(this);
		mHomeView.setOnClickListener(this);

		// Style our dialog window
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Together with the transparent background above, dropping the title leaves only the
		// inflated layout visible.
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return view;
	}


	@Override
	public void onClick(View v)
	{
		// "connected_state" is written by ConnectedStateReceiver and reads as true when never
		// written, so a fresh install counts as online; "purchased" reads as false.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean connectionState = sharedPrefs.getBoolean("connected_state", true);
		boolean purchaseState = sharedPrefs.getBoolean("purchased", false);

		if (!connectionState && !purchaseState)
		{
			Toast.makeText(getContext(), "No internet. Turn on mobile data or WiFi. Or purchase app to use offline", Toast.LENGTH_LONG).show();
			// Finishing the host does not return early, so the button dispatch below still runs
			// for this click.
			if(getActivity() != null) getActivity().finish();
		}
		
		if (v == mViewView)
		{
			listener.onMenuButtonSelected(MENU_VIEW);
			this.getDialog().dismiss();
		}

		else if (v == mWalletView)
		{
			listener.onMenuButtonSelected(MENU_WALLET);
			this.getDialog().dismiss();
		}

		else if (v == mDatabaseView)
		{
			listener.onMenuButtonSelected(MENU_DATABASE);
			this.getDialog().dismiss();
		}

		else if (v == mSettingsView)
		{
			listener.onMenuButtonSelected(MENU_SETTINGS);
			this.getDialog().dismiss();
		}
		else if (v == mHomeView)
		{
			// Home reports MENU_HOME but, unlike the other four buttons, does not dismiss the
			// dialog here.
			listener.onMenuButtonSelected(MENU_HOME);
		}
	}
}
