/*
 * Shows a confirm-or-cancel reset prompt and tells the hosting context when the user confirms.
 * onAttach takes the host as listener, onCreateView binds the yes and cancel buttons to onClick,
 * and onDetach nulls the listener.
 */
package com.jallerex.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.jallerex.R;

public class ResetDialog extends DialogFragment implements View.OnClickListener
{
	View view, mPositiveButton, mNegativeButton;
	private ResetDialogFragmentListener listener;

	public ResetDialog()
	{
	}

	// Gives the calling Activity the ability to listen for button selections.
	public interface ResetDialogFragmentListener
	{
		public void onResetSelected();
	}


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if(context instanceof Activity)
		{
			final Activity mActivity = (Activity) context;
			// The cast requires the host to implement ResetDialogFragmentListener, or attaching
			// fails with ClassCastException.
			listener = (ResetDialogFragmentListener) mActivity;
		}
		else
		{
			listener = (ResetDialogFragmentListener) context;
		}
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.dialog_reset, container, false);

		mPositiveButton = view.findViewById(R.id.yes_reset);
		mPositiveButton.setOnClickListener(this);

		mNegativeButton = view.findViewById(R.id.cancel);
		mNegativeButton.setOnClickListener(this);

		return view;
	}


	@Override
	public void onClick(View v)
	{
		// Buttons are matched by reference; on confirm the dialog is dismissed before
		// onResetSelected runs, and cancel just dismisses without any callback.
		if (v == mPositiveButton)
		{
			this.getDialog().dismiss();
			listener.onResetSelected();
		}

		if (v == mNegativeButton)
		{
			this.getDialog().dismiss();
		}
	}
}
