/*
 * Detail screen for one catalogue coin, looked up by UUID in SilverCoinAssets from the arguments
 * that newInstance sets. It fills the labels and picture, lets the bookmark checkbox change the
 * item and report it to the host through Callbacks, and opens NumberPickerFragment to choose a
 * quantity. The picked quantity comes back in onActivityResult, where a background task inserts
 * the coin into the wallet database; the UI thread then shows a toast and refreshes the view data.
 * The item object is changed in place, and onPause saves the store.
 */
package com.jallerex.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jallerex.R;
import com.jallerex.core.DataOrganizer;
import com.jallerex.wallets.AddEditFragment;
import com.jallerex.wallets.DatabaseConnector;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.UUID;

/**
 * Shows one coin of SilverCoinAssets. The coin can be bookmarked, or added with a quantity to the
 * active wallet. Bookmark changes are passed to the host activity through Callbacks.
 */
public class DBItemFragment extends Fragment {
    /**
     * Argument key for the coin's UUID; onCreate reads it back, so the fragment has to be built
     * through newInstance or be given this argument.
     */
    public static final String EXTRA_DBITEM_ID = "com.jallerex.dbitem_id";
    private static final String DIALOG_QUANTITY = "quantity";
    /**
     * Request code handed to the picker with setTargetFragment and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_QUANTITY = 0;
    private DBItem mDBItem;
    private Callbacks mCallbacks;

    /**
     * Fineness keeps three or four decimals, so 0.9 shows as 0.900 and 0.9167 as 0.9167; weights
     * always show four, so 0.5 becomes 0.5000.
     */
    DecimalFormat fineFormat = new DecimalFormat("0.000#");
    DecimalFormat weightFormat = new DecimalFormat("0.0000");

    public interface Callbacks {
        void onDBItemUpdated(DBItem item);
    }

    public static DBItemFragment newInstance(UUID id) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DBITEM_ID, id);
        DBItemFragment fragment = new DBItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callbacks.
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UUID dbItemId = (UUID) getArguments().getSerializable(EXTRA_DBITEM_ID);
        // The fragment edits the object returned here, and onPause saves through the same
        // SilverCoinAssets accessor.
        mDBItem = SilverCoinAssets.get(getActivity()).getDBItem(dbItemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dbitem, parent, false);

        ((TextView) v.findViewById(R.id.dbitem_detail_country)).setText(mDBItem.getCountry());
        ((TextView) v.findViewById(R.id.dbitem_detail_name)).setText(mDBItem.getName());
        ((TextView) v.findViewById(R.id.dbitem_detail_years)).setText(mDBItem.getYears());
        ((TextView) v.findViewById(R.id.dbitem_detail_fineness)).setText(fineFormat.format(mDBItem.getFineness()));
        ((TextView) v.findViewById(R.id.dbitem_detail_asw)).setText(weightFormat.format(mDBItem.getASW()));
        ((TextView) v.findViewById(R.id.dbitem_detail_tw)).setText(weightFormat.format(mDBItem.getTW()));
        ((TextView) v.findViewById(R.id.dbitem_detail_notes)).setText(mDBItem.getNotes());

        // Coins without a picture hold "no_image", and the image view is left empty for them.
        ImageView imageView = (ImageView) v.findViewById(R.id.dbitem_detail_image);
        if (!mDBItem.getImage().contains("no_image")) {
            Picasso.get()
                    .load(Uri.parse(mDBItem.getImage()))
                    .into(imageView);
        }

        CheckBox bookmarkCheckBox = (CheckBox) v.findViewById(R.id.dbitem_detail_bookmark);
        // The state is set before the listener is attached, so showing the stored bookmark does
        // not call back to the host.
        bookmarkCheckBox.setChecked(mDBItem.isBasket());
        bookmarkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDBItem.setBasket(isChecked);
                // The host is told on each toggle and receives the item already changed.
                mCallbacks.onDBItemUpdated(mDBItem);
            }
        });

        Button addButton = (Button) v.findViewById(R.id.dbitem_detail_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker returns its choice to onActivityResult of this fragment.
                NumberPickerFragment dialog = NumberPickerFragment.newInstance(mDBItem.getQuantity());
                // Sends the picker's result to onActivityResult under REQUEST_QUANTITY; the picker
                // starts at the coin's current quantity.
                dialog.setTargetFragment(DBItemFragment.this, REQUEST_QUANTITY);
                dialog.show(getFragmentManager(), DIALOG_QUANTITY);
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or any result other than RESULT_OK, leaves both the item and the
        // wallet unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_QUANTITY) {
            // Quantity 1 is used when the result carries no quantity extra.
            mDBItem.setQuantity(data.getIntExtra(NumberPickerFragment.EXTRA_QUANTITY, 1));

            // The application context outlives this fragment, so the background insert and the
            // later toast still have a context if the screen closes in the meantime.
            final Context context = getActivity().getApplicationContext();
            // The database write runs off the UI thread, as in the wallet's own add form.
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    saveToWallet(context);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // onPostExecute runs on the UI thread once the insert has returned.
                    Toast.makeText(context, mDBItem.getName() + " added to wallet", Toast.LENGTH_SHORT).show();

                    // Refreshing after the insert lets the summary data, such as
                    // MainActivity.num_items, count the new coin.
                    new DataOrganizer(context).updateViewData();
                }
            }.execute((Object[]) null);
        }
    }

    /**
     * Inserts the coin into the active wallet. The market value "0" makes the wallet value it at
     * the silver price, and the coin's picture serves as both image and default image.
     */
    private void saveToWallet(Context context) {
        DatabaseConnector databaseConnector = new DatabaseConnector(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same placement rule as a new item added in the wallet.
        String placementString = AddEditFragment.nextPlacement(prefs);

        // The quantity is written as the string form of the quantity just set from the picker, and
        // the currency is the saved use_cur, or USD when none is saved.
        databaseConnector.insertItem(
                mDBItem.getName(),
                mDBItem.getCountry(),
                "",
                mDBItem.getYears(),
                String.valueOf(mDBItem.getFineness()),
                String.valueOf(mDBItem.getASW()),
                String.valueOf(mDBItem.getTW()),
                mDBItem.getQuantity().toString(),
                "0",
                prefs.getString("use_cur", "USD"),
                mDBItem.getImage(),
                mDBItem.getImage(),
                placementString,
                "0",
                "--",
                "--",
                mDBItem.getNotes());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps a bookmark or quantity change made on this screen.
        SilverCoinAssets.get(getActivity()).saveDBItems();
    }
}
