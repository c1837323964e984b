/*
 * Shows one stored wallet item, picked by row id, and lets the user change its photo, edit it or
 * delete it. The row id comes from saved state or the fragment arguments, and is saved again in
 * onSaveInstanceState. onResume starts LoadItemTask, which reads the row on a background thread
 * and then fills the text views and loads the image with Picasso. The three buttons hand their
 * work to the host activity through DetailsFragmentListener. A width measured from the name view
 * is written to default shared preferences by the photo button and read back in onResume, where it
 * sizes the image and caps four text widths.
 */
package com.jallerex.wallets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jallerex.R;
import com.squareup.picasso.Picasso;

public class DetailsFragment extends Fragment {
	/**
	 * Stays -1 if neither saved state nor arguments supply a row id, and that value is then passed
	 * on to the queries.
	 */
	private long rowID = -1;
	/**
	 * Set in onAttach and cleared in onDetach; the button handlers and the delete task call it
	 * without a null check, so they expect the fragment to be attached.
	 */
	private DetailsFragmentListener listener;
	private ImageView mImageView;
	private TextView nameTextView;
	private TextView originTextView;
	private TextView denomTextView;
	private TextView yearsTextView;
	private TextView finenessTextView;
	private TextView ASWTextView;
	private TextView TWTextView;
	private TextView quantityTextView;
	private TextView mvTextView;
	private TextView costTextView;
	private TextView buydateTextView;
	private TextView selldateTextView;
	private TextView curTextView;
	/**
	 * Set only by LoadItemTask, so the photo button passes null for both URIs if pressed before
	 * the first load finishes.
	 */
	private Uri img;
	private Uri defaultImg;
	/**
	 * Copied into the edit Bundle as-is, so it is empty there until a row has been loaded.
	 */
	private String imageUri = "";
	private String defaultImageUri = "";
	private static final String TAG = "DetailsFragment";
	/**
	 * Pixel width of the name view, used as the image target width and the text max width; 0 means
	 * it has not been measured.
	 */
	private int imageWidth;

	/**
	 * The host activity must implement this, because onAttach casts its context to it and fails
	 * with ClassCastException otherwise.
	 */
	public interface DetailsFragmentListener {
		void onItemDeleted();
		void onEditItem(Bundle arguments);
		void onPickPhoto(long row_id, Uri img, Uri defaultImg);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		listener = (DetailsFragmentListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Keeps this instance across configuration changes, so fields such as imageWidth and the
		// loaded URIs survive rotation.
		setRetainInstance(true);
		// Saved state wins over the arguments, so the restored row id is used when the view is
		// rebuilt.
		if (savedInstanceState != null) {
			rowID = savedInstanceState.getLong("row_id");
		} else {
			Bundle arguments = getArguments();
			if (arguments != null) {
				rowID = arguments.getLong("row_id");
			}
		}
		View view = inflater.inflate(R.layout.fragment_details, container, false);

		nameTextView = view.findViewById(R.id.nameTextView);
		originTextView = view.findViewById(R.id.originTextView);
		denomTextView = view.findViewById(R.id.denomTextView);
		yearsTextView = view.findViewById(R.id.yearsTextView);
		finenessTextView = view.findViewById(R.id.finenessTextView);
		ASWTextView = view.findViewById(R.id.ASWTextView);
		TWTextView = view.findViewById(R.id.TWTextView);
		quantityTextView = view.findViewById(R.id.quantityTextView);
		mvTextView = view.findViewById(R.id.mvTextView);
		costTextView = view.findViewById(R.id.costTextView);
		buydateTextView = view.findViewById(R.id.buydateTextView);
		selldateTextView = view.findViewById(R.id.selldateTextView);
		curTextView = view.findViewById(R.id.curTextView);
		mImageView = view.findViewById(R.id.wallet_coin_image);
		// Posting defers the read until after layout; a measured width read directly here would
		// still be 0.
		nameTextView.post(new Runnable() {
			public void run() {
				imageWidth = nameTextView.getMeasuredWidth();
				Log.i(TAG,"nameTextView " + imageWidth );
			}});

		Button photoButton = view.findViewById(R.id.photo_button);
		Button editButton = view.findViewById(R.id.edit_button);
		Button deleteButton = view.findViewById(R.id.delete_button);

		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored under the key imageWidth, which onResume reads back before the next load.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("imageWidth",imageWidth);
				editor.apply();
				listener.onPickPhoto(rowID,img,defaultImg);
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keys match the column names read in LoadItemTask, and the values are the
				// texts currently shown, not a fresh database read.
				Bundle arguments = new Bundle();
				arguments.putLong("row_id", rowID);
				arguments.putCharSequence("name", nameTextView.getText());
				arguments.putCharSequence("origin", originTextView.getText());
				arguments.putCharSequence("denom", denomTextView.getText());
				arguments.putCharSequence("years", yearsTextView.getText());
				arguments.putCharSequence("fineness", finenessTextView.getText());
				arguments.putCharSequence("ASW", ASWTextView.getText());
				arguments.putCharSequence("TW", TWTextView.getText());
				arguments.putCharSequence("quantity", quantityTextView.getText());
				arguments.putCharSequence("mv", mvTextView.getText());
				arguments.putCharSequence("cost", costTextView.getText());
				arguments.putCharSequence("buydate", buydateTextView.getText());
				arguments.putCharSequence("selldate", selldateTextView.getText());
				arguments.putCharSequence("cur", curTextView.getText());
				arguments.putCharSequence("image", imageUri);
				arguments.putCharSequence("defaultimage", defaultImageUri);
				listener.onEditItem(arguments);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.confirm_title);
				builder.setMessage(R.string.confirm_message);
				// Deletion runs only for the positive button; the negative button has no listener
				// and just dismisses the dialog.
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int button) {
						deleteWalletItem();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
			}
		});
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("row_id", rowID);
	}

	public void deleteWalletItem() {
		// The delete runs on a background thread; onPostExecute runs on the main thread, pops this
		// screen off the back stack and only then notifies the listener.
		final DatabaseConnector databaseConnector = new DatabaseConnector(getActivity());
		AsyncTask<Long, Object, Object> deleteTask = new AsyncTask<Long, Object, Object>() {
			@Override
			protected Object doInBackground(Long... params) {
				databaseConnector.deleteItem(params[0]);
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				getFragmentManager().popBackStack();
				listener.onItemDeleted();
			}
		};
		// The row id is the single parameter, read as params[0] in doInBackground.
		deleteTask.execute(new Long[]{rowID});
	}

	@Override
	public void onResume() {
		super.onResume();
		 SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		 // Reads the width saved by the photo button. Until that button has been pressed once,
		 // the width measured in onCreateView is kept, or 0 while it is not measured yet.
		 imageWidth = mySharedPrefs.getInt("imageWidth",imageWidth);
		// The item is reloaded on every resume, so changes made on the edit or photo screens show
		// when the user comes back.
		new LoadItemTask().execute(new Long[]{rowID});
	}

	private class LoadItemTask extends AsyncTask<Long, Object, Cursor> {
		/**
		 * Created when the task is constructed, opened in doInBackground and closed in
		 * onPostExecute after the cursor.
		 */
		DatabaseConnector databaseConnector = new DatabaseConnector(getActivity());
		@Override
		protected Cursor doInBackground(Long... params) {
			databaseConnector.open();
			return databaseConnector.getOneItem(params[0]);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// moveToFirst is false when no row has this id; the views are then left unchanged and
			// a toast is shown.
			if (result != null && result.moveToFirst()) {
				int nameIndex = result.getColumnIndex("name");
				int originIndex = result.getColumnIndex("origin");
				int denomIndex = result.getColumnIndex("denom");
				int yearsIndex = result.getColumnIndex("years");
				int finenessIndex = result.getColumnIndex("fineness");
				int ASWIndex = result.getColumnIndex("ASW");
				int TWIndex = result.getColumnIndex("TW");
				int quantityIndex = result.getColumnIndex("quantity");
				int mvIndex = result.getColumnIndex("mv");
				int costIndex = result.getColumnIndex("cost");
				int buydateIndex = result.getColumnIndex("buydate");
				int selldateIndex = result.getColumnIndex("selldate");
				int curIndex = result.getColumnIndex("cur");
				int imageIndex = result.getColumnIndex("image");
				int defaultImageIndex = result.getColumnIndex("defaultimage");

				nameTextView.setText(result.getString(nameIndex));
				originTextView.setText(result.getString(originIndex));
				denomTextView.setText(result.getString(denomIndex));
				yearsTextView.setText(result.getString(yearsIndex));
				finenessTextView.setText(result.getString(finenessIndex));
				ASWTextView.setText(result.getString(ASWIndex));
				TWTextView.setText(result.getString(TWIndex));
				quantityTextView.setText(result.getString(quantityIndex));
				mvTextView.setText(result.getString(mvIndex));
				costTextView.setText(result.getString(costIndex));
				buydateTextView.setText(result.getString(buydateIndex));
				selldateTextView.setText(result.getString(selldateIndex));
				curTextView.setText(result.getString(curIndex));

				// The four top fields stay on one line no wider than the measured name width, with
				// overflow cut off at the end.
				nameTextView.setMaxWidth(imageWidth);
				originTextView.setMaxWidth(imageWidth);
				denomTextView.setMaxWidth(imageWidth);
				yearsTextView.setMaxWidth(imageWidth);
				nameTextView.setEllipsize(TextUtils.TruncateAt.END);
				originTextView.setEllipsize(TextUtils.TruncateAt.END);
				denomTextView.setEllipsize(TextUtils.TruncateAt.END);
				yearsTextView.setEllipsize(TextUtils.TruncateAt.END);
				nameTextView.setSingleLine();
				originTextView.setSingleLine();
				denomTextView.setSingleLine();
				yearsTextView.setSingleLine();

				imageUri = result.getString(imageIndex);
				img = Uri.parse(imageUri);
				defaultImageUri = result.getString(defaultImageIndex);

				// With no stored default image, the item's own image is used as the default that
				// onPickPhoto receives.
				if (defaultImageUri != null) {
					defaultImg = Uri.parse(defaultImageUri);
				} else {
					defaultImg = Uri.parse(imageUri);
				}
				Log.i(TAG, "imageUri is " + imageUri);
				Log.i(TAG, "img is " + img);
				Log.i(TAG, "defaultImageUri is " + defaultImageUri);
				Log.i(TAG, "defaultImg is " + defaultImg);

				// use Picasso class
				if (imageWidth != 0) {
					// A height of 0 in resize keeps the aspect ratio: a 400x300 image at width 200
					// is drawn 200x150.
					Picasso.get()
							.load(img)
							.resize(imageWidth, 0)
							.into(mImageView);
					Log.i(TAG, "picasso loaded image in IF statement");

				} else //default size if no measuring was done
				{
					// fit scales to the ImageView's own bounds and centerCrop trims whatever
					// overflows them.
					Picasso.get()
							.load(img)
							.fit()
							.centerCrop()
							.into(mImageView);
					Log.i(TAG, "picasso loaded image in ELSE statement");
				}

			} else
				Toast.makeText(getActivity(), "Error, cannot retrieve Wallet item", Toast.LENGTH_SHORT).show();
			// The cursor is closed whether or not a row was found, and the connector is closed
			// after it.
			if (result != null)
				result.close();
			databaseConnector.close();
		}
	}

    public void setMarketValueTextView() {
	}

	public void setQuantityTextView() {
	}

	public void setASWTextView() {
	}

	public void setTWTextView() {
	}

	public void setFinenessTextView() {
	}
}
