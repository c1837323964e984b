/*
 * Robolectric tests of ManageWalletsActivity that store a per-gram USD price, insert rows through
 * DatabaseConnector, launch the activity, and then check the list, detail pane, dialogs, toasts,
 * preferences and database rows. The helpers follow one flow: open builds the activity and waits
 * for the adapter, shown forces a measure and layout so view holders exist for the rows read, and
 * click taps a view and then drains the main looper so that posted dialog clicks run. Tests cover
 * the list and drag order, add/edit/delete, image choices, creating and deleting a second wallet,
 * value formatting tiers, onboarding hints, resume, rotation, teardown while loading, and CSV
 * export of a large wallet.
 */
package com.jallerex.wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerex.R;
import com.jallerex.TestSupport;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ManageWalletsActivityTest {

    /**
     * An ASW in ounces times this, times the per-gram price, gives a row's value, for example 3 ×
     * 0.7734 × 0.8 × G ≈ 57.73.
     */
    private static final double G = 31.1034768; // grams per troy ounce
    /**
     * Used as both the image and the default image of a coin, so the obverse and reverse choices
     * have an asset to work from.
     */
    private static final String COIN = "file:///android_asset/coins/morgan1.png";

    private SharedPreferences prefs;

    /** Prices as a fetch leaves them: per gram ("metric" off), in USD. */
    @Before
    public void storePrices() {
        // Robolectric creates no manifest providers; PicassoProvider hands Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jallerex.com.squareup.picasso");
        // The activity reads these default preferences, so each test starts from a per-gram price
        // of 0.8 USD and a gold/silver ratio of 80.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit is synchronous, so the prices are stored before any activity is built.
        prefs.edit().putString("xag", "0.8").putString("use_cur", "USD").putBoolean("metric", false)
                .putString("gs_ratio", "80").commit();
    }

    /**
     * Cost is "0", the dates are "--" and the note is empty. The row id returned lets a test check
     * that an update kept the same row.
     */
    private static long insert(String name, String asw, String quantity, String mv, String cur,
                               String image, String sortorder) {
        return new DatabaseConnector(RuntimeEnvironment.getApplication()).insertItem(name, "USA", "",
                "", "", asw, "", quantity, mv, cur, image, image, sortorder, "0", "--", "--", "");
    }

    /**
     * A new connector for each call reads whichever wallet "active_table" names at that moment,
     * which the wallet test relies on after switching tables.
     */
    private static List<WalletRowItem> rows() {
        DatabaseConnector db = new DatabaseConnector(RuntimeEnvironment.getApplication());
        db.open();
        List<WalletRowItem> rows = db.getAllWalletItems();
        db.close();
        return rows;
    }

    /**
     * A null intent gives a plain launch; passing the restart intent replays the activity's own
     * relaunch.
     */
    private static ManageWalletsActivity open(Intent intent) {
        ManageWalletsActivity activity =
                Robolectric.buildActivity(ManageWalletsActivity.class, intent).setup().get();
        // The adapter is set only after the list loads asynchronously, so callers must not read
        // rows before this wait.
        TestSupport.waitFor(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.my_recycler_view);
    }

    /** The shown rows as "name|country|quantity|value", after a layout pass. */
    private static List<String> shown(Activity activity) {
        RecyclerView rv = list(activity);
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // A position laid out beyond 4000 px would have no holder; the tests keep to four rows
            // or fewer.
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            out.add(text(row, R.id.wallet_item_name) + "|" + text(row, R.id.wallet_item_country) + "|"
                    + text(row, R.id.wallet_item_quantity) + "|" + text(row, R.id.wallet_item_value));
        }
        return out;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including clicks that dialogs post instead of
        // running directly.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap; dialog buttons deliver their click through the main looper. */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void openDetails(Activity activity, int position) {
        // Lays out the list so the card at this position exists to be tapped.
        shown(activity);
        click(list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view));
        // The details fill after loading, so the wait is for a non-empty name and not just for the
        // view to exist.
        TestSupport.waitFor(() -> activity.findViewById(R.id.nameTextView) != null
                && text(activity.getWindow().getDecorView(), R.id.nameTextView).length() > 0);
    }

    private static AlertDialog walletDialog(ManageWalletsActivity activity) {
        // Lets the "WSF" dialog fragment's transaction finish before it is looked up.
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("WSF")).getDialog();
    }

    // Empty view; values from the price (mv "0") or stored; a drag's order is kept.
    @Test
    public void listShowsValuesAndKeepsDraggedOrder() {
        // An empty wallet shows the empty view and hides the list.
        ManageWalletsActivity empty = open(null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list(empty).getVisibility());

        insert("Morgan", "0.7734", "3", "0", "USD", "no_image", "1");
        insert("Maple", "1.0", "1", "250", "EUR", "no_image", "2");
        insert("Libertad", "1.0", "2", "0", "USD", "no_image", "3");
        ManageWalletsActivity activity = open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        // Morgan and Libertad are priced: 57.73 and 2 × 0.8 × G ≈ 49.77. Maple keeps its stored
        // 250 in EUR, shown without decimals.
        assertEquals(List.of(
                "Morgan|USA|3|USD " + String.format(Locale.US, "%.2f", 3 * 0.7734 * 0.8 * G),
                "Maple|USA|1|EUR 250",
                "Libertad|USA|2|USD " + String.format(Locale.US, "%.2f", 2 * 1.0 * 0.8 * G)),
                shown(activity));

        // drag Morgan (0) below Libertad (2): ItemTouchHelper calls onMove, then clearView on release
        RecyclerView rv = list(activity);
        // The callback is driven directly instead of through touch events.
        SimpleItemTouchHelperCallback drag =
                new SimpleItemTouchHelperCallback((ItemListFragment.RVAdapter) rv.getAdapter());
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        // onMove moves the row at adapter position 0 to position 2; clearView is what a release
        // triggers.
        drag.onMove(rv, first, rv.findViewHolderForAdapterPosition(2));
        drag.clearView(rv, first);

        // A new activity reads the order from the database, so this passes only if the drag's
        // order was stored and not just held in the adapter.
        List<String> reopened = shown(open(null));
        assertEquals(3, reopened.size());
        assertTrue(reopened.get(0).startsWith("Maple|"));
        assertTrue(reopened.get(1).startsWith("Libertad|"));
        assertTrue(reopened.get(2).startsWith("Morgan|"));
    }

    // Add (required fields checked), date pickers, edit, delete after confirmation.
    @Test
    public void addEditAndDeleteAnItem() {
        ManageWalletsActivity activity = open(null);
        click(activity.findViewById(R.id.add_item_button));

        type(activity, R.id.ASWEditText, "0.7734");
        type(activity, R.id.quantityEditText, "3");
        // Name is missing, so saving shows the error toast and writes nothing.
        click(activity.findViewById(R.id.saveItemButton));
        assertEquals(activity.getString(R.string.min_details_error_message), ShadowToast.getTextOfLatestToast());
        // Drains any queued save so that the empty-table check below is meaningful.
        idle();
        assertEquals(0, rows().size());

        type(activity, R.id.nameEditText, "Morgan");
        type(activity, R.id.originEditText, "USA");
        click(activity.findViewById(R.id.buydateEditText));
        // Confirming the picker's starting date gives today's date in dd-MMM-yyyy.
        click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        assertEquals(today, text(activity.getWindow().getDecorView(), R.id.buydateEditText));
        click(activity.findViewById(R.id.selldateEditText));
        // The neutral button on the sell date clears it to "--".
        click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("--", text(activity.getWindow().getDecorView(), R.id.selldateEditText));

        click(activity.findViewById(R.id.saveItemButton));
        // The list may be rebuilt after the save, so the wait re-reads the view and adapter on
        // each poll.
        TestSupport.waitFor(() -> rows().size() == 1 && list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getItemCount() == 1);
        WalletRowItem saved = rows().get(0);
        // No stored value or currency was typed, so the row keeps mv "0" and USD.
        assertEquals("0", saved.getMv());
        assertEquals("USD", saved.getCur());
        assertEquals(today, saved.getBuydate());
        assertEquals("--", saved.getSelldate());
        assertEquals(List.of("Morgan|USA|3|USD " + String.format(Locale.US, "%.2f", 3 * 0.7734 * 0.8 * G)),
                shown(activity));

        openDetails(activity, 0);
        // The edit form opens filled from the row, and the name is checked below.
        click(activity.findViewById(R.id.edit_button));
        assertEquals("Morgan", text(activity.getWindow().getDecorView(), R.id.nameEditText));
        type(activity, R.id.quantityEditText, "5");
        click(activity.findViewById(R.id.saveItemButton));
        // The save updates the existing row and the detail pane shows the new quantity.
        TestSupport.waitFor(() -> "5".equals(rows().get(0).getQuantity())
                && activity.findViewById(R.id.quantityTextView) != null
                && "5".equals(text(activity.getWindow().getDecorView(), R.id.quantityTextView)));

        click(activity.findViewById(R.id.delete_button));
        // The negative button cancels, so the row must still exist.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, rows().size());
        click(activity.findViewById(R.id.delete_button));
        // The positive button deletes; the removal and its toast happen asynchronously.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitFor(() -> rows().isEmpty() && "Item deleted".equals(ShadowToast.getTextOfLatestToast()));
    }

    // The coin's reverse image, then a gallery pick, are stored on the row.
    @Test
    public void photoChoicesAreStoredOnTheRow() {
        // Keeps the id so the end of the test can check that the image changes updated this same
        // row.
        long id = insert("Morgan", "0.7734", "1", "0", "USD", COIN, "1");
        ManageWalletsActivity activity = open(null);
        openDetails(activity, 0);

        click(activity.findViewById(R.id.photo_button));
        // Choosing the reverse image changes only the image column; the default image keeps COIN.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Reverse (back) image
        TestSupport.waitFor(() -> rows().get(0).getImage().equals("file:///android_asset/coins/morgan2.png"));
        assertEquals(COIN, rows().get(0).getDefaultimage());
        // single pane shows the row again; wait for it before the next pick
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 2
                && text(activity.getWindow().getDecorView(), R.id.nameTextView).length() > 0);

        // Without the camera permission it is asked for, and a refusal is explained.
        click(activity.findViewById(R.id.photo_button));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Take photo with camera
        // Robolectric records the permission request as an activity started for result, and its
        // request code is checked here.
        assertEquals(ManageWalletsActivity.PERMISSIONS_REQUEST_CAMERA, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Clears that record so the next lookup returns the gallery chooser.
        shadowOf(activity).clearNextStartedActivities();
        // The refusal is delivered by hand, as the system would deliver it after the dialog.
        activity.onRequestPermissionsResult(ManageWalletsActivity.PERMISSIONS_REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("This app does not have necessary permissions to use device Camera", ShadowToast.getTextOfLatestToast());

        // With storage permission granted, the library choice opens the chooser directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.photo_button));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // Choose from photo library
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // A RESULT_OK with a content URI is fed back, and that URI string becomes the row's image.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.waitFor(() -> rows().get(0).getImage().equals(picked.toString()));
        assertEquals(id, rows().get(0).getId());
    }

    // Create a second wallet, switch to it and rename it, then delete it after confirming.
    @Test
    public void createSwitchRenameAndDeleteAWallet() {
        insert("Morgan", "0.7734", "1", "0", "USD", "no_image", "1");
        ManageWalletsActivity activity = open(null);
        click(activity.findViewById(R.id.switch_wallets_button));
        AlertDialog dialog = walletDialog(activity);
        // Only wallet 1 exists at first, so the wallet 2 choice is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.radioSelectWallet2).getVisibility());
        click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL)); // Create
        // The dialog is shown again after Create, so it is fetched again.
        dialog = walletDialog(activity);
        assertTrue(prefs.getBoolean("wallet_2_active", false));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.radioSelectWallet2).getVisibility());
        // A new wallet starts with the name "Wallet 2".
        assertEquals("Wallet 2", ((EditText) dialog.findViewById(R.id.Wallet2EditText)).getText().toString());

        click(dialog.findViewById(R.id.radio_wallet_2));
        ((EditText) dialog.findViewById(R.id.Wallet2EditText)).setText("Bullion");
        // OK stores the chosen table and the edited name, then starts this activity again.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("wallet2", prefs.getString("active_table", ""));
        assertEquals("Bullion", prefs.getString("wallet_2_name", ""));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageWalletsActivity.class.getName(), restart.getComponent().getClassName());

        ManageWalletsActivity second = open(restart);
        assertEquals(View.VISIBLE, second.findViewById(R.id.empty_view).getVisibility()); // wallet2 is empty
        // active_table is now "wallet2", so this row goes into the second wallet.
        insert("Maple", "1.0", "1", "0", "USD", "no_image", "1");

        click(second.findViewById(R.id.switch_wallets_button));
        // Deleting records the table in "wallet_to_delete" and opens the confirmation tagged
        // "AYS2".
        click(walletDialog(second).findViewById(R.id.Wallet2delete));
        AlertDialog confirm = (AlertDialog) ((DialogFragment) second.getSupportFragmentManager()
                .findFragmentByTag("AYS2")).getDialog();
        assertEquals("wallet2", prefs.getString("wallet_to_delete", ""));
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The deletion runs asynchronously; clearing "wallet_2_active" marks that it has finished.
        TestSupport.waitFor(() -> !prefs.getBoolean("wallet_2_active", true));
        assertEquals("Wallet deleted", ShadowToast.getTextOfLatestToast());
        // The active wallet falls back to wallet1 and the screen closes.
        assertEquals("wallet1", prefs.getString("active_table", ""));
        assertTrue(second.isFinishing());
        List<WalletRowItem> left = rows();
        assertEquals(1, left.size());
        assertEquals("Morgan", left.get(0).getName()); // wallet1 untouched
        prefs.edit().putString("active_table", "wallet2").commit();
        assertTrue(rows().isEmpty()); // wallet2's items went with it
    }

    // Display tiers: two decimals below 1000, whole numbers below 99,999,999, then scientific;
    // ounce mode drops the gram factor, and a custom price replaces xag.
    @Test
    public void valueTiersOunceModeAndCustomPrice() {
        // At 0.8 USD per gram: Small = 10 × 24.883 ≈ 248.83; Grouped ≈ 2,488 shown whole with
        // grouping; Huge ≈ 124,413,907, shown in scientific form; Stored keeps 1234.6 GBP, rounded
        // to 1,235.
        insert("Small", "1.0", "10", "0", "USD", "no_image", "1");
        insert("Grouped", "1.0", "100", "0", "USD", "no_image", "2");
        insert("Huge", "1.0", "5000000", "0", "USD", "no_image", "3");
        insert("Stored", "1.0", "1", "1234.6", "GBP", "no_image", "4");
        // Values computed from xag take the label from "use_cur" with no conversion, so 248.83 is
        // shown as EUR.
        prefs.edit().putString("use_cur", "EUR").commit();
        List<String> gram = shown(open(null));
        assertEquals("Small|USA|10|EUR " + String.format(Locale.US, "%.2f", 10 * 0.8 * G), gram.get(0));
        assertEquals("Grouped|USA|100|EUR " + String.format(Locale.US, "%,.0f", 100 * 0.8 * G), gram.get(1));
        assertEquals("Huge|USA|5,000,000|EUR 1.2E8", gram.get(2)); // 124,413,907
        assertEquals("Stored|USA|1|GBP 1,235", gram.get(3));

        // With "metric" on, xag is per ounce: 10 × 1.0 × 24.88 = 248.80.
        prefs.edit().putBoolean("metric", true).putString("xag", "24.88").commit();
        assertEquals("Small|USA|10|EUR 248.80", shown(open(null)).get(0));

        // The "xx" value is cents, so 3050 is 30.50 per ounce, which replaces xag: 10 × 30.50 =
        // 305.00.
        prefs.edit().putBoolean("custom_price_set", true).putInt("xx", 3050).commit(); // 30.50 per ounce
        assertEquals("Small|USA|10|EUR 305.00", shown(open(null)).get(0));
        prefs.edit().putBoolean("metric", false).putString("xag", "0.8").commit();
        assertEquals("Small|USA|10|EUR 305.00", shown(open(null)).get(0)); // custom price is per ounce either way
    }

    // The hint shows once, only when the wallet holds three items or more; a coin without an
    // image offers no obverse or reverse image.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measurement, so a cut message shows
    public void onboardingHintAndMissingCoinImage() {
        // With the flag set, the hint shows only once the wallet holds three rows.
        prefs.edit().putBoolean("wallet_onboard", true).commit();
        insert("A", "1.0", "1", "0", "USD", "no_image", "1");
        insert("B", "1.0", "1", "0", "USD", "no_image", "2");
        ManageWalletsActivity two = open(null);
        // With two rows there is no hint, and the flag is left set for later.
        assertNull(two.getSupportFragmentManager().findFragmentByTag("walletHintDialog"));
        assertTrue(prefs.getBoolean("wallet_onboard", false));

        insert("C", "1.0", "1", "0", "USD", "no_image", "3");
        ManageWalletsActivity three = open(null);
        // Lets the hint dialog fragment be added and shown.
        idle();
        DialogFragment hint = (DialogFragment) three.getSupportFragmentManager().findFragmentByTag("walletHintDialog");
        TextView message = hint.getDialog().findViewById(R.id.hint_message);
        assertEquals(three.getString(R.string.wallet_onboarding), message.getText().toString());
        // The whole message is laid out inside its height, and "Got it" can be seen below it.
        assertTrue(message.getLayout().getHeight() <= message.getHeight()
                && hint.getDialog().findViewById(R.id.hint_got_it).getHeight() > 0);
        // The flag is cleared when the hint is shown, before "Got it" is tapped.
        assertFalse(prefs.getBoolean("wallet_onboard", true));
        click(hint.getDialog().findViewById(R.id.hint_got_it));
        assertNull(three.getSupportFragmentManager().findFragmentByTag("walletHintDialog"));

        openDetails(three, 0);
        // Choices 0 and 1 are the obverse and reverse images; the row has "no_image", so both
        // choices only toast.
        for (int choice = 0; choice < 2; choice++) { // Obverse, Reverse
            click(three.findViewById(R.id.photo_button));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            assertEquals("no image found", ShadowToast.getTextOfLatestToast());
        }
        idle();
        // Neither choice changed the stored image.
        assertEquals("no_image", rows().get(0).getImage());
    }

    // A resume (as after switching apps) shows an item added meanwhile with one drag helper, and
    // keeps the width the details measured.
    @Test
    public void resumeShowsAddedItemAndKeepsTheDetailsWidth() {
        // Launched on an empty wallet; the row is added after the list has loaded.
        ActivityController<ManageWalletsActivity> controller =
                Robolectric.buildActivity(ManageWalletsActivity.class).setup();
        ManageWalletsActivity activity = controller.get();
        TestSupport.waitFor(() -> list(activity).getAdapter() != null);
        insert("Morgan", "0.7734", "1", "0", "USD", "no_image", "1");
        // Pausing and resuming must reload the list so the new row appears.
        controller.pause().resume();
        TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        // ItemTouchHelper attaches as an item decoration, so a count above one would mean the
        // resume attached a second helper.
        assertEquals(1, list(activity).getItemDecorationCount()); // the drag helper

        openDetails(activity, 0);
        TextView name = activity.findViewById(R.id.nameTextView);
        // The measured maximum width is kept; the text is cleared so the wait below can tell when
        // the resume has refilled it.
        int width = name.getMaxWidth();
        name.setText("");
        controller.pause().resume();
        TestSupport.waitFor(() -> name.getText().length() > 0);
        assertEquals(width, name.getMaxWidth());
    }

    // Leaving the screen before the list has loaded.
    @Test
    public void leaveBeforeTheListHasLoaded() {
        CountDownLatch hold = new CountDownLatch(1);
        // AsyncTask.execute queues work on this serial executor, so any such work the activity
        // starts waits behind this blocked task.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The activity is destroyed while its queued work still cannot run.
        Robolectric.buildActivity(ManageWalletsActivity.class).setup().pause().stop().destroy();
        // Releases the executor so the held-up work runs after destroy.
        hold.countDown();
        AtomicBoolean loaded = new AtomicBoolean();
        // This marker runs only after everything queued before it, so once it is set the earlier
        // work has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        TestSupport.waitFor(loaded::get);
        // Delivers any results that work posted to the main thread; the test passes if nothing
        // throws.
        idle();
    }

    // "Got it" closes a hint that a rotation restored.
    @Test
    public void gotItClosesAHintRestoredByRotation() {
        prefs.edit().putBoolean("wallet_onboard", true).commit();
        // All three rows share sort order "1".
        for (String name : new String[]{"A", "B", "C"}) {
            insert(name, "1.0", "1", "0", "USD", "no_image", "1");
        }
        ActivityController<ManageWalletsActivity> controller =
                Robolectric.buildActivity(ManageWalletsActivity.class).setup();
        // Waits until the hint exists before recreating the activity.
        TestSupport.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("walletHintDialog") != null);
        // Recreation restores the dialog fragment; "Got it" on the restored instance must remove
        // it.
        ManageWalletsActivity rotated = controller.recreate().get();
        DialogFragment hint = (DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("walletHintDialog");
        click(hint.getDialog().findViewById(R.id.hint_got_it));
        assertNull(rotated.getSupportFragmentManager().findFragmentByTag("walletHintDialog"));
    }

    // An export holds every row, also past those the first cursor window takes (about 6,700).
    @Test
    public void exportWritesEveryRowOfALargeWallet() throws Exception {
        insert("Morgan", "0.7734", "1", "0", "USD", "no_image", "1");
        // Opens the same "items" database file the connector uses, to insert rows in bulk.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("items", 0, null);
        // The recursive CTE yields i = 2 to 10000, which is 9,999 values. Crossing them with the
        // single wallet1 row copies that row 9,999 times, with i as the sort order, for 10,000
        // rows in total.
        db.execSQL("WITH RECURSIVE n(i) AS (SELECT 2 UNION ALL SELECT i + 1 FROM n WHERE i < 10000) "
                + "INSERT INTO wallet1 (name, origin, denom, years, fineness, ASW, TW, quantity, mv, cost, "
                + "cur, image, defaultimage, sortorder, buydate, selldate, notes) SELECT name, origin, denom, "
                + "years, fineness, ASW, TW, quantity, mv, cost, cur, image, defaultimage, i, buydate, "
                + "selldate, notes FROM wallet1, n");
        db.close();
        File csv = new DatabaseConnector(RuntimeEnvironment.getApplication()).exportDB();
        // The file is read back by lines: one header plus one line per row.
        assertEquals(10001, Files.readAllLines(csv.toPath()).size()); // the header and 10,000 rows
    }
}
