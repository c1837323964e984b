/*
 * Shows a confirm-or-cancel export prompt as a dialog and reports a confirmation to the hosting
 * context. onAttach stores the host as the listener, onCreateView wires both buttons to this
 * fragment's onClick, and onDetach clears the listener again.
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

public class ExportDialog extends DialogFragment implements View.OnClickListener
{
	View view, mPositiveButton, mNegativeButton;
	private ExportDialogFragmentListener listener;

	public ExportDialog()
	{
	}

	// Gives the calling Activity the ability to listen for button selections.
	public interface ExportDialogFragmentListener
	{
		public void onExportSelected();
	}


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if(context instanceof Activity)
		{
			final Activity mActivity = (Activity) context;
			// Both branches cast the host, so attaching to a host that does not implement
			// ExportDialogFragmentListener throws ClassCastException.
			listener = (ExportDialogFragmentListener) mActivity;
		}
		else
		{
			listener = (ExportDialogFragmentListener) context;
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
		view = inflater.inflate(R.layout.dialog_export, container, false);

		mPositiveButton = view.findViewById(R.id.yes_export);
		mPositiveButton.setOnClickListener(this);

		mNegativeButton = view.findViewById(R.id.cancel);
		mNegativeButton.setOnClickListener(this);

		return view;
	}


	@Override
	public void onClick(View v)
	{
		// Clicks are told apart by identity against the stored button views; confirm dismisses
		// first and then calls onExportSelected, while cancel only dismisses.
		if (v == mPositiveButton)
		{
			this.getDialog().dismiss();
			listener.onExportSelected();
		}

		if (v == mNegativeButton)
		{
			this.getDialog().dismiss();
		}
	}
}
