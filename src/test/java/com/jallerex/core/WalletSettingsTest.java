/*
 * Robolectric tests of the wallet part of the settings screen: the custom price, where new items
 * are placed, Wi-Fi-only downloads, export to CSV and reset. Each test starts from prices already
 * stored in gram mode with USD shown. Wallet rows are written and counted through
 * DatabaseConnector. addCoin and count both first store the wallet's table name under
 * DatabaseConnector.ACTIVE_TABLE, so whichever of them ran last decides which wallet the settings
 * screen exports or resets. Confirm dialogs are DialogFragments looked up by tag and clicked
 * through confirm().
 */
package com.jallerex.core;

import static com.jallerex.TestSupport.waitFor;
import static com.jallerex.core.PriceTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.jallerex.Helpers.CustomPriceHelper;
import com.jallerex.R;
import com.jallerex.wallets.DatabaseConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Jobs 8-11: custom price, new-item placement and Wi-Fi, export and reset of the wallet. */
@RunWith(RobolectricTestRunner.class)
public class WalletSettingsTest {

    @Before
    public void pricesWereFetched() throws Exception {
        // Seeds the stored prices the settings screen shows, so no price server is needed.
        PriceTestSupport.storeFetchedPrices();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsActivity openSettings() {
        // Unlike the price tests, the looper clock is not advanced here, since none of these tests
        // uses the request button.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void addCoin(String wallet, String name) {
        // The active table is committed before the connector is built, which is how each call
        // picks the wallet that receives the coin.
        prefs().edit().putString(DatabaseConnector.ACTIVE_TABLE, wallet).commit();
        // Every coin gets the same fields apart from its name and wallet, which is what the export
        // and reset tests tell apart.
        new DatabaseConnector(RuntimeEnvironment.getApplication()).insertItem(name, "USA", "1 dollar", "1921",
                "0.900", "0.7734", "26.73", "2", "0", "USD", "no_image", "no_image", "1", "30", "--", "--", "");
    }

    /**
     * Counting also leaves the given wallet as the active one, as a side effect.
     */
    private static int count(String wallet) {
        prefs().edit().putString(DatabaseConnector.ACTIVE_TABLE, wallet).commit();
        DatabaseConnector db = new DatabaseConnector(RuntimeEnvironment.getApplication());
        db.open();
        Cursor cursor = db.getQuickSummaryItems();
        int count = cursor.getCount();
        // The cursor and the connection are both closed, because waitFor can call this helper many
        // times in a row.
        cursor.close();
        db.close();
        return count;
    }

    /** Clicks a button of a confirm dialog shown in the support fragment manager. */
    private static void confirm(SettingsActivity activity, String tag, int button) {
        // Idling first lets the transaction that shows the dialog run, so the tag lookup does not
        // return null.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(button).performClick();
    }

    @Test
    public void customPriceCanBeSwitchedOnAndPicked() {
        SettingsActivity activity = openSettings();
        Button price = activity.findViewById(R.id.customPriceButton);
        // The price button stays hidden until the custom-price box is checked.
        assertEquals(View.GONE, price.getVisibility());

        activity.findViewById(R.id.customPriceCheckBox).performClick();
        assertTrue(prefs().getBoolean(SettingsActivity.CUSTOM_PRICE_SET, false));
        assertEquals(View.VISIBLE, price.getVisibility());
        price.performClick();
        idle();
        // getLatestAlertDialog returns the picker dialog that the button opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.dollar_picker)).setValue(30);
        ((NumberPicker) dialog.findViewById(R.id.cent_picker)).setValue(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The stored int is dollars × 100 + cents: 30 × 100 + 5 = 3005.
        assertEquals(3005, prefs().getInt("xx", 0));
        assertEquals("30.05", price.getText().toString());
        // The wallet and summaries read it on the stored price's (per gram) scale.
        assertEquals(30.05 / 31.1034768, new CustomPriceHelper(activity).getCustomPriceAsDouble(), 1e-9);

        // Unchecking turns the stored flag off and hides the button again.
        activity.findViewById(R.id.customPriceCheckBox).performClick();
        assertFalse(prefs().getBoolean(SettingsActivity.CUSTOM_PRICE_SET, true));
        assertEquals(View.GONE, price.getVisibility());
    }

    @Test
    public void placementAndWifiChoicesAreStoredAndShownAgain() {
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.radio_wallet_bottom).performClick();
        activity.findViewById(R.id.wifiCheckBox).performClick();
        assertTrue(prefs().getBoolean(SettingsActivity.WALLET_BOTTOM, false));
        // The default true makes this fail unless choosing bottom also stored top as false.
        assertFalse(prefs().getBoolean(SettingsActivity.WALLET_TOP, true));
        assertTrue(prefs().getBoolean(SettingsActivity.DOWNLOAD_WIFI_ONLY, false));

        // A new activity reads the stored choices back into the radio button and check box.
        SettingsActivity again = openSettings();
        assertTrue(((RadioButton) again.findViewById(R.id.radio_wallet_bottom)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.wifiCheckBox)).isChecked());
        // Going back to top flips both placement keys again.
        again.findViewById(R.id.radio_wallet_top).performClick();
        assertTrue(prefs().getBoolean(SettingsActivity.WALLET_TOP, false));
        assertFalse(prefs().getBoolean(SettingsActivity.WALLET_BOTTOM, true));
    }

    @Test
    public void exportAsksForStorageThenSharesTheActiveWalletAsCsv() throws Exception {
        addCoin("wallet1", "Peace dollar");
        addCoin("wallet2", "Morgan dollar");
        // wallet2 is written last, so it is the active wallet when settings open.
        addCoin("wallet2", "Walking Liberty half");
        SettingsActivity activity = openSettings();

        // Without the storage permission the click only requests it, and no export dialog appears.
        activity.findViewById(R.id.export_wallet_button).performClick();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("exportDialog"));
        // Any intent queued so far is dropped, so the later getNextStartedActivity returns the
        // share intent.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.export_wallet_button).performClick();
        confirm(activity, "exportDialog", R.id.yes_export);
        Intent[] share = new Intent[1];
        // The one-element array carries the intent out of the lambda; the export runs
        // asynchronously, so waitFor polls for it.
        waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        Uri uri = share[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is shared through the app's FileProvider authority rather than as a plain
        // file URI.
        assertEquals("com.jallerex.fileprovider", uri.getAuthority());

        List<String> csv = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "SCVPRO_Wallet.csv").toPath());
        // Three lines are the header plus wallet2's two coins; wallet1's Peace dollar is not
        // exported.
        assertEquals(3, csv.size());
        assertTrue(csv.get(0), csv.get(0).startsWith("name,origin,denom,years,fineness,ASW,TW,quantity,mv,cost,cur"));
        assertTrue(csv.get(1), csv.get(1).startsWith("Morgan dollar,USA,1 dollar,1921"));
        assertTrue(csv.get(2), csv.get(2).startsWith("Walking Liberty half,"));
    }

    @Test
    public void resetEmptiesOnlyTheActiveWallet() {
        addCoin("wallet1", "Peace dollar");
        addCoin("wallet2", "Morgan dollar");
        addCoin("wallet2", "Walking Liberty half");
        SettingsActivity activity = openSettings();

        activity.findViewById(R.id.reset_wallet_button).performClick();
        // Cancelling must leave both coins in place.
        confirm(activity, "resetDialog", R.id.cancel);
        assertEquals(2, count("wallet2"));

        activity.findViewById(R.id.reset_wallet_button).performClick();
        confirm(activity, "resetDialog", R.id.yes_reset);
        // The reset finishes asynchronously; count keeps wallet2 active while polling.
        waitFor(() -> count("wallet2") == 0);
        assertEquals(1, count("wallet1"));
        // The static item count shown elsewhere is also set back to zero.
        assertEquals(0, MainActivity.num_items);
    }
}
