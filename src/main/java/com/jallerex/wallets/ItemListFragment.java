/*
 * Shows the saved wallet items in a reorderable list with a value for each row. Each time the
 * fragment resumes, UpdateAdapterTask reads every item from the database off the main thread. It
 * then builds a fresh RVAdapter, switches between the list and the empty view, and attaches a new
 * drag helper. RVAdapter swaps rows as they are dragged, and ListViewHolder writes each row's new
 * index back as its sort order when the drag ends. Tapping a card passes the item's id to the host
 * activity through ItemListFragmentListener.
 */
package com.jallerex.wallets;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerex.Helpers.CustomPriceHelper;
import com.jallerex.R;
import com.jallerex.core.MainActivity;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class ItemListFragment extends Fragment {

    private static final String TAG = "ItemListFragment"; //for debugging

    private ItemListFragmentListener listener;

    private RecyclerView mRecyclerView;

    private RVAdapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Price factor used when computing row values; all rows share it, and it is reloaded from
     * preferences whenever a row with a stored value of "0" is bound.
     */
    private Double silverp = 0.0;

    /**
     * Used for values under 1000, keeping two decimals, e.g. 512.3 shows as 512.30.
     */
    private DecimalFormat valueFormat = new DecimalFormat("###,###,###,##0.00");

    /**
     * Used for values of 99999999 and above, with one digit and one decimal, e.g. 123456789 shows
     * as 1.2E8.
     */
    private DecimalFormat excessiveFormat = new DecimalFormat("0.0E0");

    /**
     * Groups whole quantities in thousands, e.g. 1500 shows as 1,500.
     */
    private DecimalFormat quantityFormat = new DecimalFormat("#,###");

    /**
     * Rounds to whole units, e.g. 12345.6 shows as 12,346; used from 1000 up to below 99999999,
     * and for every stored value below 99999999.
     */
    private DecimalFormat noDecimalsFormat = new DecimalFormat("###,###,###,##0");

    /**
     * Set by each completed load; the adapter built from it holds the same list, so reordering
     * changes this list in place.
     */
    private List<WalletRowItem> listWalletItems;

    private View emptyView;

    /**
     * Kept so the next load can detach it before attaching a helper for the new adapter.
     */
    private ItemTouchHelper touchHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ItemListFragmentListener, or the cast throws
        // ClassCastException.
        listener = (ItemListFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customlist_wallet_rv, container, false);

        mRecyclerView = view.findViewById(R.id.my_recycler_view);

        emptyView = view.findViewById(R.id.empty_view);

        // improves performance if RecyclerView layout size never changes
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A recreated view after an earlier load gets a new adapter over the stored list at once;
        // on the first creation the list has no adapter until UpdateAdapterTask finishes.
        if (mAdapter != null) {
            mAdapter = new RVAdapter(getActivity(), listWalletItems);
            mRecyclerView.setAdapter(mAdapter);
        }

        return view;
    }

    /**
     * Requires the host to be a ManageWalletsActivity, because the hint is shown there.
     */
    private void showOnBoardingHint() {
        ((ManageWalletsActivity) getActivity()).showOnBoardingHint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so items changed on other screens show up; the null array means
        // no parameters are passed.
        new UpdateAdapterTask().execute((Object[]) null);
    }


    public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ListViewHolder> {

        private static final String TAG = "RVAdapter";

        List<WalletRowItem> dataList;
        Context context;
        LayoutInflater inflater;

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Keeps the fragment's field pointing at whichever RecyclerView this adapter is
            // attached to.
            mRecyclerView = recyclerView;
        }

        RVAdapter(Context context, List<WalletRowItem> dataList) {
            this.context = context;
            this.dataList = dataList;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Moves an item through a chain of neighbour swaps, so the items between shift by one;
         * moving 0 to 2 swaps 0 with 1, then 1 with 2, leaving the old first item at index 2. Only
         * the in-memory list changes here; the database is updated in onItemClear.
         */
        void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(dataList, i, i + 1);
                    Log.d(TAG, "" + toPosition);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(dataList, i, i - 1);
                    Log.d(TAG, "" + toPosition);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_wallet_row_items,
                    parent, false);
            // Replaces the inflated layout params with full width and content height.
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            return new ListViewHolder((RelativeLayout) view);
        }


        /**
         * Lets the drag helper call back into this row when a drag on it ends.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            CardView cv;
            TextView mName;
            TextView mCountry;
            TextView mQuantity;
            TextView mValue;
            ImageView mImage;

            /**
             * Each holder makes its own connector for writing sort orders.
             */
            DatabaseConnector databaseConnector = new DatabaseConnector(getActivity());

            // usually, subclasses of RecyclerView.Adapter create a ViewHolder implementation
            private ListViewHolder(RelativeLayout relativeLayout) {
                super(relativeLayout);
                cv = relativeLayout.findViewById(R.id.card_view);
                mCountry = relativeLayout.findViewById(R.id.wallet_item_country);
                mName = relativeLayout.findViewById(R.id.wallet_item_name);
                mQuantity = relativeLayout.findViewById(R.id.wallet_item_quantity);
                mValue = relativeLayout.findViewById(R.id.wallet_item_value);
                mImage = relativeLayout.findViewById(R.id.wallet_item_image);
            }

            /**
             * Writes each item's current index as its sort order, e.g. after the move above the
             * old first item gets "2". A failed update is logged and the loop goes on; the
             * connector is closed after the loop, and notifyDataSetChanged rebinds every row so
             * click positions match the new order.
             */
            @Override
            public void onItemClear() {
                Log.d(TAG, "item clear");
                databaseConnector.open();
                for (int i = 0; i < dataList.size(); i++) {
                    WalletRowItem item = dataList.get(i);
                    item.setSortorder(Integer.toString(i));
                    try {
                        databaseConnector.updateSortOrder(item.getId(), item.getSortorder());
                    } catch (Exception e) {
                        Log.i(TAG, "`crashing at onItemClear() in " +
                                "ListViewHolder class");
                        e.printStackTrace();
                    }
                }
                databaseConnector.close();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {

            holder.mName.setText(dataList.get(position).getName());

            holder.mCountry.setText(dataList.get(position).getCountry());

            // Quantity must be a whole-number string, or parseInt throws NumberFormatException.
            final int parsedContent = Integer.parseInt(dataList.get(position).getQuantity());

            holder.mQuantity.setText(quantityFormat.format(parsedContent));

            Double finalMelt = 0.0;

            // A stored value of "0" means the value is computed from quantity, the asw factor and
            // the price; any other value is shown as stored, with the item's own currency.
            if (dataList.get(position).getMv().equals("0")) {

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                Double asw = Double.parseDouble(dataList.get(position).getASW());
                // Null when no currency is set, so the rows below fall back to a "USD" prefix.
                String currency = sharedPrefs.getString("use_cur", null);

                finalMelt = silverp * parsedContent * asw;

                // A custom price takes precedence; otherwise the "xag" preference is parsed, and
                // if it is absent the empty default makes parseDouble throw NumberFormatException.
                if (sharedPrefs.getBoolean("custom_price_set", false)) {
                    CustomPriceHelper customPriceHelper = new CustomPriceHelper(context);
                    silverp = customPriceHelper.getCustomPriceAsDouble();
                } else {
                    silverp = Double.parseDouble(sharedPrefs.getString("xag", ""));
                }

                // Without the metric setting, the product is also multiplied by 31.1034768, e.g.
                // quantity 2, asw 0.5 and price 1.0 give 31.1034768, shown as 31.10.
                if (!sharedPrefs.getBoolean("metric", false)) {
                    finalMelt = parsedContent * asw * silverp * 31.1034768;

                    // Picks the format by size: two decimals below 1000, whole units below
                    // 99999999, and the scientific form for anything larger.
                    if (currency == null) {
                        if (finalMelt < 99999999) {
                            if (finalMelt < 1000) {
                                holder.mValue.setText("USD " + valueFormat.format(finalMelt));
                            } else {
                                holder.mValue.setText("USD " + noDecimalsFormat.format(finalMelt));
                            }
                        } else {
                            holder.mValue.setText("USD " + excessiveFormat.format(finalMelt));
                        }
                    } else {
                        if (finalMelt < 99999999) {
                            if (finalMelt < 1000) {
                                holder.mValue.setText(currency + " " + valueFormat.format(finalMelt));
                            } else {
                                holder.mValue.setText(currency + " " + noDecimalsFormat.format(finalMelt));
                            }
                        } else {
                            holder.mValue.setText(currency + " " + excessiveFormat.format(finalMelt));
                        }
                    }
                } else {
                    // With metric on, the plain product is used, e.g. quantity 2, asw 0.5 and
                    // price 1.0 give 1.00.
                    finalMelt = parsedContent * asw * silverp;

                    if (currency == null) {
                        if (finalMelt < 99999999) {
                            if (finalMelt < 1000) {
                                holder.mValue.setText("USD " + valueFormat.format(finalMelt));
                            } else {
                                holder.mValue.setText("USD " + noDecimalsFormat.format(finalMelt));
                            }
                        } else {
                            holder.mValue.setText("USD " + excessiveFormat.format(finalMelt));
                        }
                    } else {
                        if (finalMelt < 99999999) {
                            if (finalMelt < 1000) {
                                holder.mValue.setText(currency + " " + valueFormat.format(finalMelt));
                            } else {
                                holder.mValue.setText(currency + " " + noDecimalsFormat.format(finalMelt));
                            }
                        } else {
                            holder.mValue.setText(currency + " " + excessiveFormat.format(finalMelt));
                        }
                    }
                }
            } else {
                finalMelt = Double.parseDouble(dataList.get(position).getMv());

                // Stored values never get two decimals; they switch to the scientific form at
                // 99999999.
                if (finalMelt < 99999999) {
                    holder.mValue.setText(dataList.get(position).getCur() + " " + noDecimalsFormat.format(finalMelt));
                } else {
                    holder.mValue.setText(dataList.get(position).getCur() + " " + excessiveFormat.format(finalMelt));
                }
            }

            // Picasso loads the image asynchronously, resizing it to fill the view and cropping
            // around the centre.
            Uri uri = Uri.parse(dataList.get(position).getImage());

            Picasso.get()
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .into(holder.mImage);

            holder.cv.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the position captured when this row was bound, so the row must
                            // be rebound after moves for the id to match.
                            long rowID = dataList.get(position).getId();
                            listener.onItemSelected(rowID);
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Loads the items on a background thread and rebuilds the list on the main thread.
     */
    private class UpdateAdapterTask extends AsyncTask<Object, Object, List> {

        /**
         * Opened in doInBackground and closed in onPostExecute on both of its paths.
         */
        DatabaseConnector databaseConnector =
                new DatabaseConnector(getActivity());

        @Override
        protected List doInBackground(Object... params) {
            databaseConnector.open();
            return databaseConnector.getAllWalletItems();
        }

        @Override
        protected void onPostExecute(List result) {

            // The user left the screen before the load finished; there is no view to fill.
            if (getView() == null) {
                databaseConnector.close();
                return;
            }

            // Looks the list up again from the current view, because the view may have been
            // recreated since the task started.
            mRecyclerView = getView().findViewById(R.id.my_recycler_view);

            // improves performance if RecyclerView layout size never changes
            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            listWalletItems = result;

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The hint shows only when there are more than two items and the flag is still set;
            // clearing the flag first keeps the hint from showing again.
            if (listWalletItems.size() > 2 && sharedPrefs.getBoolean("wallet_onboard", false)) {
                sharedPrefs.edit().putBoolean("wallet_onboard", false).apply();
                showOnBoardingHint();
            }

            // A new adapter is built on each load, so the old one no longer drives the list.
            mAdapter = new RVAdapter(getActivity(), listWalletItems);
            mRecyclerView.setAdapter(mAdapter);

            // An empty result hides the list and shows the empty view instead.
            if (listWalletItems.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            // Drag gestures are routed to the new adapter, so reordering acts on the freshly
            // loaded list. The previous load's helper is detached first.
            if (touchHelper != null) {
                touchHelper.attachToRecyclerView(null);
            }
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(mRecyclerView);

            // Publishes the item count through a static field on MainActivity.
            MainActivity.num_items = result.size();
            Log.i("ItemListFragment", "MainActivity.num_items = " +
                    result.size());

            databaseConnector.close();
        }
    }

    public interface ItemListFragmentListener {
        /**
         * Receives the database id of the tapped item.
         */
        void onItemSelected(long rowID);
    }
}
