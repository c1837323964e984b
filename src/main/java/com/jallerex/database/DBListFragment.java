/*
 * Shows a searchable list of coin items drawn from the shared SilverCoinAssets store and tells the
 * host activity which item was tapped. onCreate reads preferences to choose one source list for
 * mDBItems, and may first offer to restore bookmarks from an older JSON file. onCreateView wraps
 * that list in DBItemAdapter and connects the search box to the adapter's filter. Each filter pass
 * builds a fresh adapter over the matches, while mDBItems stays the unfiltered source and
 * selectedPos is carried over to the same item. onPause saves the store through saveDBItems.
 */
package com.jallerex.database;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.jallerex.R;

import java.io.File;
import java.util.ArrayList;

public class DBListFragment extends ListFragment {
    /**
     * BML_QUERY, CUS_QUERY, FOZ_QUERY and POP_QUERY are boolean preference keys that choose the
     * list source in onCreate.
     */
    static final String BML_QUERY = "bookmarks";
    static final String BM_TRUE = "clear_bml_on_startup";
    /**
     * Reads as true when unset, and is written false the first time the old file is found, so the
     * restore prompt appears at most once.
     */
    static final String CHECK_FOR_OLD_JSON = "old_json";
    static final String CUS_QUERY = "custom";
    static final String FOZ_QUERY = "fiveoz";
    static final String POP_QUERY = "popular";
    /**
     * Unfiltered list for the chosen mode; search results are built from it, and filtering never
     * replaces it.
     */
    private ArrayList<DBItem> mDBItems;
    /**
     * The adapter currently set on the list; publishResults replaces it on every filter pass, so a
     * reference to an earlier adapter goes stale.
     */
    private DBItemAdapter mAdapter;
    private static final String TAG ="DBListFragment";
    /**
     * Row index of the highlighted item within the current adapter, or -1 for none.
     */
    private int selectedPos = -1;
    private Callbacks mCallbacks;


    /**
     * onAttach casts the host context to this interface, so a host activity that does not
     * implement it fails with ClassCastException at attach time.
     */
    public interface Callbacks {
        void onDBItemSelected(DBItem dbItem);
    }

    @Override
    public void onAttach (Context context){
        super.onAttach(context);
        mCallbacks =(Callbacks)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity it has left.
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDBItems = new ArrayList<>();
        SilverCoinAssets.get(getActivity());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Boolean showBookmarks = prefs.getBoolean(BML_QUERY, false);

        Boolean showPopular = prefs.getBoolean(POP_QUERY, false);
        Boolean showCustom = prefs.getBoolean(CUS_QUERY, false);
        Boolean show5oz = prefs.getBoolean(FOZ_QUERY, false);
        // Number of selected countries; the country filter applies only when this is above zero
        // and the countries checkbox is on.
        int country_filter_size = prefs.getInt("sc_size", 0);

        Boolean old_json = prefs.getBoolean(CHECK_FOR_OLD_JSON, true);
        // The file check runs only while the flag is still true, and the flag is cleared before
        // the dialog shows, so pressing Cancel does not bring the prompt back.
        if(old_json && fileExistance("dbitems_v3_4.json")) {
            Log.i(TAG, "fileExistance() method shows old version of .json exists");
            prefs.edit().putBoolean(CHECK_FOR_OLD_JSON, false).apply();
            // The dialog does not block: onCreate carries on and fills mDBItems before the user
            // answers, and a later restore only marks items in the store.
            showBookmarkRestore();
            // The four flags were already read into locals above, so clearing them changes the
            // list source at the next creation, not this one.
            prefs.edit().putBoolean(BML_QUERY, false).apply();
            prefs.edit().putBoolean(CUS_QUERY, false).apply();
            prefs.edit().putBoolean(POP_QUERY, false).apply();
            prefs.edit().putBoolean(FOZ_QUERY, false).apply();
        }

        boolean use_country_filter = prefs.getBoolean("countries_checkbox", false);

        // Branches are tried in order and the first that applies wins: country filter, bookmarks,
        // popular, custom, over 2 oz, coins with images, then the full list. Example: bookmarks on
        // with zero bookmarks and popular on gives the popular list.
        if (use_country_filter & country_filter_size > 0) {
            mDBItems = SilverCoinAssets.get(getActivity()).getFromCountries();
            // An empty result still becomes mDBItems, so the user sees an empty list along with
            // the toast.
            if (SilverCoinAssets.get(getActivity()).getFromCountries().size() == 0) {
                Toast.makeText(getActivity(), "No results for filter search. Try again", Toast.LENGTH_LONG).show();
            }
        } else if (showBookmarks && SilverCoinAssets.get(getActivity()).getDBBookmarks().size() > 0) {
            mDBItems = SilverCoinAssets.get(getActivity()).getDBBookmarks();
        } else if (showPopular) {
            mDBItems = SilverCoinAssets.get(getActivity()).getPopularCoins();
        } else if (showCustom) {
            mDBItems = SilverCoinAssets.get(getActivity()).getCustom(getContext());
            // With an empty custom list the toast shows and the list stays empty.
            if (SilverCoinAssets.get(getActivity()).getCustom(getContext()).size() == 0) {
                Toast.makeText(getActivity(), "No results for customized list. Try again", Toast.LENGTH_LONG).show();
            } else {
                mDBItems = SilverCoinAssets.get(getActivity()).getCustom(getContext());
            }
        }else if (show5oz) {
            mDBItems = SilverCoinAssets.get(getActivity()).getGreater2oz();
        } else if (prefs.getBoolean("show_coins_with_images", false)) {
            mDBItems = SilverCoinAssets.get(getActivity()).getFilterOutCoinsWithNoImages();
        }else {
            mDBItems = SilverCoinAssets.get(getActivity()).getDBItems();
        }
    }
    private boolean fileExistance(String fname){
        // getFileStreamPath resolves the name inside the app's private files directory, which is
        // where JSONSerializer opens files.
        File file = getContext().getFileStreamPath(fname);
        return file.exists();
    }
    private void showBookmarkRestore(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.confirm_title4);
        builder.setMessage(R.string.confirm_message4);
        builder.setPositiveButton(R.string.button_restore,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Runs only when the user picks Restore; Cancel just closes the dialog.
                        extractBookmarkInfo();
                    }
                });

        builder.setNegativeButton(R.string.button_cancel, null);
        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_customlist_db, parent, false);

        EditText editText = (EditText) v.findViewById(R.id.inputSearch);
        editText.setHint("Search...");

        // The adapter exists only when a list was chosen; the lifecycle methods below cast
        // getListAdapter() to DBItemAdapter and rely on it being set.
        if (mDBItems !=null) {
            mAdapter = new DBItemAdapter(mDBItems);
            setListAdapter(mAdapter);
            setHasOptionsMenu(true);
        }

        // Keeps the soft keyboard hidden when the screen opens, even though the search field is
        // present.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on a background thread and its results arrive in publishResults,
                // which swaps in a new adapter; this notify acts on the adapter that is current
                // right now.
                mAdapter.getFilter().filter(s);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    private void extractBookmarkInfo(){
        // load the old json file containing the previous bookmarks
        JSONSerializer oldSerializer = new JSONSerializer(getActivity(), "dbitems_v3_4.json");
        // The full list is matched, while mDBItems stays the displayed list that search filters.
        ArrayList<DBItem> allItems = SilverCoinAssets.get(getActivity()).getDBItems();
        ArrayList<DBItem> oldItems;
        try {
            // Any failure, including a parse error, leaves oldItems empty, which leads to the
            // toast below; a missing file also gives an empty list.
            oldItems = oldSerializer.loadDBItems();
        }catch (Exception e) {
            oldItems = new ArrayList<>();
            Log.i(TAG, "Error loading items: " + e);
        }

        ArrayList<DBItem> oldBookmarks= new ArrayList<>();
        for (DBItem dbItem : oldItems) {
            // Only items flagged as in the basket in the old file count as bookmarks.
            if (dbItem.isBasket()) {
                oldBookmarks.add(dbItem);
                Log.i(TAG, "Bookmark " + dbItem + ": Country, " + dbItem.getCountry() + ": Name, "
                        + dbItem.getName() + ": ASW, " + dbItem.getASW());
            }
        }

        // Every old bookmark is compared with every store item, and each item matching country,
        // name, ASW and TW is marked, so one old bookmark can mark several items.
        for (DBItem dbItem : oldBookmarks) {
            // restore only if properties MATCH
            for (DBItem newItem : allItems) {
                if (dbItem.getCountry().equals(newItem.getCountry()) && dbItem.getName().equals(newItem.getName())
                        && dbItem.getASW() == newItem.getASW() && dbItem.getTW() == newItem.getTW()) {
                    Log.i(TAG, "mDBItems: " + newItem.getId() + " bookmark restore");
                    // Marks the item in the shared store; the change reaches disk when onPause
                    // calls saveDBItems.
                    newItem.setBasket(true);
                }
            }
        }
        // Also shown when the file loaded but held no bookmarked items.
        if (oldBookmarks.isEmpty()) {
            Toast.makeText(getActivity(), "Sorry, something went wrong. No bookmarks found", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int i, long id){
        // i is a position in the current, possibly filtered, adapter, so the item is taken from
        // that adapter and not from mDBItems.
        DBItem dbItem = ((DBItemAdapter)getListAdapter()).getItem(i);
        setSelectedPosition(i);
        mCallbacks.onDBItemSelected(dbItem);
    }

    public void setSelectedPosition(int pos){
        selectedPos = pos;
        // Redraws the rows so getView repaints both the old highlight and the new one.
        updateUI();
    }

    public void updateUI(){
        ((DBItemAdapter)getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onResume(){
        super.onResume();
        ((DBItemAdapter)getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onStart(){
        super.onStart();
        SilverCoinAssets.get(getActivity()).getDBItems();
        ((DBItemAdapter)getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onPause(){
        super.onPause();

        // Saves the store, including any restored bookmarks, each time the fragment pauses.
        SilverCoinAssets.get(getActivity()).saveDBItems();
        ((DBItemAdapter)getListAdapter()).notifyDataSetChanged();
    }

    /**
     * An ArrayAdapter with a custom row layout and a prefix search filter; resource id 0 is passed
     * because getView inflates its own rows.
     */
    private class DBItemAdapter extends ArrayAdapter<DBItem> {

        private DBItemAdapter (ArrayList<DBItem> dbItems){
            super(getActivity(), 0, dbItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            if (convertView == null){

                // Rows are recycled, so a convertView from a row scrolled off screen may arrive
                // here, and every text, checkbox and background below must be set on each call.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_dbitem, null);
            }
            setHasOptionsMenu(true);

            DBItem dbItem = getItem(position);

            TextView countryTextView = (TextView) convertView.findViewById(R.id.dbitem_country);
            countryTextView.setText(dbItem.getCountry());

            TextView nameTextView = (TextView) convertView.findViewById(R.id.dbitem_name);
            nameTextView.setText(dbItem.getName());

            TextView yearTextView = (TextView) convertView.findViewById(R.id.dbitem_years);
            yearTextView.setText(dbItem.getYears());

            CheckBox include = (CheckBox) convertView.findViewById(R.id.dbitem_include);
            // The checkbox mirrors the item's basket (bookmark) flag.
            include.setChecked(dbItem.isBasket());


            // publishResults moves selectedPos to the selected coin's place in the new list.
            if (selectedPos == position){
                convertView.setBackgroundColor(Color.parseColor("#dbdbdb"));

            } else{

                convertView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }

        @Override
        public Filter getFilter(){
            // A new Filter is made on each call; Android runs performFiltering on a worker thread
            // and publishResults on the UI thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results =  new FilterResults();

                    // An empty or cleared search returns the whole of mDBItems.
                    if(constraint == null || constraint.length() == 0){
                        results.values = mDBItems;
                        results.count = mDBItems.size();
                    } else {

                        ArrayList<DBItem> filterArrayList = new ArrayList<>();

                        for (DBItem d : mDBItems) {
                            // Case-insensitive prefix match on the country, the name or any of the
                            // three common names: "mex" matches country "Mexico" but not a name
                            // that only contains "mex" further in.
                            if (d.getCountry().toUpperCase()
                                    .startsWith(constraint.toString().toUpperCase())
                                    || d.getName().toUpperCase()
                                    .startsWith(constraint.toString().toUpperCase())
                                    || d.getCommonName1().toUpperCase()
                                    .startsWith(constraint.toString().toUpperCase())
                                    || d.getCommonName2().toUpperCase()
                                    .startsWith(constraint.toString().toUpperCase())
                                    || d.getCommonName3().toUpperCase()
                                    .startsWith(constraint.toString().toUpperCase())) {
                                filterArrayList.add(d);
                            }
                        }

                        results.values = filterArrayList;
                        results.count = filterArrayList.size();
                    }

                    Log.i(TAG, "filtered array is " + results.values);
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The selected item is looked up before the adapter is replaced; a position
                    // that is out of range means no selection.
                    DBItem selected = selectedPos >= 0 && selectedPos < mAdapter.getCount() ? mAdapter.getItem(selectedPos) : null;
                    // With no matches the full list is shown again rather than an empty one.
                    if (results.count == 0){
                        mAdapter = new DBItemAdapter(mDBItems);
                        setListAdapter(mAdapter);

                        mAdapter.notifyDataSetChanged();

                    } else {
                        ArrayList<DBItem> filterArrayList = (ArrayList<DBItem>) results.values;
                        mAdapter = new DBItemAdapter(filterArrayList);
                        setListAdapter(mAdapter);
                    }
                    // getPosition returns -1 when the selected item is not in the new list, which
                    // clears the highlight.
                    selectedPos = mAdapter.getPosition(selected);
                }
            };
        }
    }
}
