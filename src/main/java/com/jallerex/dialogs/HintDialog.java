/*
 * Displays a one-button hint whose message comes from the fragment's arguments, and tells the host
 * when the user acknowledges it. onAttach stores the host as listener, onCreateView fills the
 * message and wires the button, and onDetach drops the listener.
 */
package com.jallerex.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jallerex.R;

public class HintDialog extends DialogFragment implements View.OnClickListener
{
	View view;
	private View mThanksGotIt;
	private HintDialogFragmentListener listener;
	TextView mHintMessage;

	public HintDialog()
	{
	}

	// Gives the calling Activity the ability to listen for button selections.
	public interface HintDialogFragmentListener
	{
		void onGotItSelected();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if (context instanceof Activity)
		{
			final Activity mActivity = (Activity) context;
			// Throws ClassCastException at attach time if the host does not implement
			// HintDialogFragmentListener.
			listener = (HintDialogFragmentListener) mActivity;
		}
		else
		{
			listener = (HintDialogFragmentListener) context;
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
		view = inflater.inflate(R.layout.dialog_hint, container, false);

		mThanksGotIt = view.findViewById(R.id.hint_got_it);
		mThanksGotIt.setOnClickListener(this);

		// The caller must set an arguments Bundle before showing; with none, getArguments()
		// returns null and the next line throws. A missing "hintText" key yields a null string.
		Bundle hintMessageBundle = getArguments();
		String hintMessageString = hintMessageBundle.getString("hintText");

        mHintMessage = view.findViewById(R.id.hint_message);
		mHintMessage.setText(hintMessageString);

		return view;
	}


	@Override
	public void onClick(View v)
	{
		if (v == mThanksGotIt)
		{
			// Unlike the export and reset dialogs, the listener is notified before the dialog is
			// dismissed.
			listener.onGotItSelected();
			this.getDialog().dismiss();
		}
	}
}
