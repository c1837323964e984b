/*
 * Robolectric tests of the coin database screens, fed from the bundled silvercoins_v3_10.csv
 * asset. They cover the list and its search, the swipeable detail pager with its one-time hint,
 * bookmarks that survive a restart, and adding coins to the wallet. They also cover the picker's
 * filters (popular, over 2 oz, custom slider ranges, country chips, images only), clearing
 * bookmarks, the information screen, restoring bookmarks from an old JSON file, and the two-pane
 * layout. Expected lists are mostly derived from the CSV through csvNames, so they follow the
 * asset's order and contents. Picker tests finish through submit(), which clicks submit and builds
 * the list activity from the intent the picker started. setUp clears the SilverCoinAssets
 * singleton and the static clearBookmarks flag, because static state would otherwise carry from
 * one test to the next.
 */
package com.jallerex.database;

import static com.jallerex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import au.com.bytecode.opencsv.CSVReader;

import com.jallerex.R;
import com.jallerex.wallets.DatabaseConnector;
import com.jallerex.wallets.WalletRowItem;
import com.plumillonforge.android.chipview.ChipView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/** Jobs 12-18: the coin database, started from Menu -> Database (DBListActivity). */
@RunWith(RobolectricTestRunner.class)
public class CoinDatabaseTest {

    /**
     * The application and its default preferences are shared by the helpers and by the tests that
     * seed filter settings.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Dropping the singleton makes each test load the coins from the CSV again, with no
        // bookmarks left by an earlier test.
        newProcess();
        DBListPickerActivity.clearBookmarks = false;
        // Robolectric creates no manifest providers; PicassoProvider hands Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jallerex.com.squareup.picasso");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dialog buttons post their click to the main looper. */
    private static void pressPositive(AlertDialog dialog) {
        // The positive button's click is posted, so idling is needed before its effects can be
        // checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** SilverCoinAssets is a process-wide singleton: dropping it is what a restart does. */
    private static void newProcess() throws Exception {
        // The private static field is found by name, so renaming it in SilverCoinAssets makes
        // every test fail here with NoSuchFieldException.
        Field f = SilverCoinAssets.class.getDeclaredField("sSilverCoinAssets");
        f.setAccessible(true);
        // The target is null because the field is static; the next SilverCoinAssets.get builds a
        // new instance.
        f.set(null, null);
    }

    private List<String> csvNames(Predicate<String[]> filter) throws Exception {
        List<String> names = new ArrayList<>();
        // The reader uses ',' as separator and '"' as quote, and skips one header line. readAll
        // returns untyped rows, hence the casts. The tests read column 0 as the country, 1 as the
        // name, 3 as the popular flag, 5 as ASW and 9 as the image.
        for (Object row : new CSVReader(new InputStreamReader(app.getAssets().open("silvercoins_v3_10.csv")), ',', '"', 1).readAll()) {
            // Names are kept in CSV order, which is the order the list screens are expected to
            // show.
            if (filter.test((String[]) row)) names.add(((String[]) row)[1]);
        }
        return names;
    }

    private static List<String> names(DBListActivity a) {
        ListView list = a.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a DBItem, and only its name is compared.
            names.add(((DBItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void tapCoin(DBListActivity a, String name) {
        // indexOf gives -1 for a name not in the current list, so the click only works while that
        // coin is shown.
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(names(a).indexOf(name));
    }

    private ActivityController<DBItemPagerActivity> openCoin(String name) {
        DBListActivity a = Robolectric.buildActivity(DBListActivity.class).setup().get();
        tapCoin(a, name);
        // The pager is built from the intent the list started, as on a device, and the controller
        // is returned so callers can recreate or destroy it.
        return Robolectric.buildActivity(DBItemPagerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
    }

    private static View shownCoin(DBItemPagerActivity p) {
        ViewPager pager = p.findViewById(R.id.viewPager);
        // Asks the pager's adapter for the fragment at the current position and returns its view,
        // so field checks read whichever coin is showing.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean analyticsLogged(String coin) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // A coin counts as logged when a FirebaseAnalytics log line starts with view_item and
            // contains its name.
            if (item.msg.startsWith("view_item") && item.msg.contains(coin)) return true;
        }
        return false;
    }

    private static DBListActivity submit(ActivityController<DBListPickerActivity> picker) {
        picker.get().findViewById(R.id.submit_button).performClick();
        // The click queues the intent for the list; reading it here also removes it from the
        // picker's queue.
        Intent next = shadowOf(picker.get()).getNextStartedActivity();
        // Pausing first means the picker's onPause has run before the list activity is created
        // from the intent.
        picker.pause();
        return Robolectric.buildActivity(DBListActivity.class, next).setup().get();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in child order; the first view of the type wins, and null comes back
        // when there is none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listFromCsvAndPrefixSearch() throws Exception {
        DBListActivity a = Robolectric.buildActivity(DBListActivity.class).setup().get();
        List<String> all = csvNames(r -> true);
        // With no search or filter, the list shows every CSV coin in file order.
        assertEquals(all, names(a));

        EditText search = a.findViewById(R.id.inputSearch);
        search.setText("can");          // country
        // Filtering is applied after the text change, not during it, so each check polls until the
        // list matches.
        waitFor(() -> names(a).equals(Arrays.asList("Silver Maple Leaf", "Voyageur Dollar")));
        search.setText("MOR");          // name, any case
        waitFor(() -> names(a).equals(Collections.singletonList("Morgan Dollar")));
        search.setText("silver d");     // common name
        waitFor(() -> names(a).equals(Arrays.asList("Morgan Dollar", "Peace Dollar")));
        search.setText("zzz");          // nothing matches: the full list again
        waitFor(() -> names(a).equals(all));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measurement, so a cut message shows
    public void tapCoinOpensPagerSwipesAndHintShowsOnce() {
        // The onboarding flag is set so the pager shows its hint dialog.
        prefs.edit().putBoolean(DBItemPagerActivity.VIEWPAGER_ONBOARD, true).apply();
        DBListActivity a = Robolectric.buildActivity(DBListActivity.class).setup().get();
        tapCoin(a, "Morgan Dollar");
        // The tap itself logs the view_item event, before the pager opens.
        assertTrue(analyticsLogged("Morgan Dollar"));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(DBItemPagerActivity.class.getName(), intent.getComponent().getClassName());

        DBItemPagerActivity p = Robolectric.buildActivity(DBItemPagerActivity.class, intent).setup().get();
        // The detail fields show the CSV row as text, the years as one range and the ASW to four
        // decimals.
        assertEquals("Morgan Dollar", text(shownCoin(p), R.id.dbitem_detail_name));
        assertEquals("1878-1921", text(shownCoin(p), R.id.dbitem_detail_years));
        assertEquals("0.7734", text(shownCoin(p), R.id.dbitem_detail_asw));
        ImageView image = shownCoin(p).findViewById(R.id.dbitem_detail_image);
        // Picasso hands its results over after a short delay on its own clock-driven thread.
        waitFor(() -> {
            // Each poll advances the main looper by 250 ms so Picasso's delayed hand-over can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() != null;
        });
        DialogFragment hint = (DialogFragment) p.getSupportFragmentManager().findFragmentByTag("pagerHintDialog");
        TextView message = hint.getDialog().findViewById(R.id.hint_message);
        // The whole message is laid out inside its height, and "Got it" can be seen below it.
        assertTrue(message.getLayout().getHeight() <= message.getHeight()
                && hint.getDialog().findViewById(R.id.hint_got_it).getHeight() > 0);

        ViewPager pager = p.findViewById(R.id.viewPager);
        // Moving to the next page shows the coin that follows in list order.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle();
        assertEquals("Peace Dollar", text(shownCoin(p), R.id.dbitem_detail_name));
        // The activity title follows the shown coin's country.
        assertEquals("United States", p.getTitle().toString());
        assertTrue(analyticsLogged("Peace Dollar"));

        // A second pager built from the same intent finds no hint fragment, so the hint is shown
        // only once.
        DBItemPagerActivity again = Robolectric.buildActivity(DBItemPagerActivity.class, intent).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("pagerHintDialog"));
    }

    @Test
    public void hintGotItClosesAfterRotation() {
        prefs.edit().putBoolean(DBItemPagerActivity.VIEWPAGER_ONBOARD, true).apply();
        // recreate() rebuilds the activity as a rotation would; the restored hint must still close
        // from its own button.
        ActivityController<DBItemPagerActivity> pager = openCoin("Morgan Dollar").recreate();
        DialogFragment hint = (DialogFragment) pager.get().getSupportFragmentManager().findFragmentByTag("pagerHintDialog");
        hint.getDialog().findViewById(R.id.hint_got_it).performClick();
        idle();
        assertNull(pager.get().getSupportFragmentManager().findFragmentByTag("pagerHintDialog"));
    }

    @Test
    public void bookmarkShowsInBookmarkListAfterRestart() throws Exception {
        ActivityController<DBItemPagerActivity> pager = openCoin("Peace Dollar");
        ((CheckBox) shownCoin(pager.get()).findViewById(R.id.dbitem_detail_bookmark)).performClick();
        // The pager is taken through the rest of its lifecycle, and then the singleton is dropped,
        // so the bookmark can only come back from storage.
        pager.pause().stop().destroy();
        newProcess();

        ActivityController<DBListPickerActivity> picker = Robolectric.buildActivity(DBListPickerActivity.class).setup();
        RadioButton bookmarks = picker.get().findViewById(R.id.radio_bookmarklist);
        // The bookmark list choice is enabled only while bookmarks exist, as the clear-bookmarks
        // test shows from the other side.
        assertTrue(bookmarks.isEnabled());
        bookmarks.performClick();
        assertEquals(Collections.singletonList("Peace Dollar"), names(submit(picker)));
    }

    @Test
    public void addThreeCoinsToActiveWallet() {
        DBItemPagerActivity p = openCoin("Morgan Dollar").get();
        shownCoin(p).findViewById(R.id.dbitem_detail_add_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The NumberPicker's text field is found by type inside the dialog's view tree, since the
        // test has no id for it.
        EditText number = find(find(dialog.getWindow().getDecorView(), NumberPicker.class), EditText.class);
        number.requestFocus();
        number.setText("3");
        // Losing focus makes the NumberPicker take the typed value before OK is pressed.
        number.clearFocus();
        pressPositive(dialog);
        waitFor(() -> "Morgan Dollar added to wallet".equals(ShadowToast.getTextOfLatestToast()));

        DatabaseConnector db = new DatabaseConnector(app);
        db.open();
        List<WalletRowItem> rows = db.getAllWalletItems();
        db.close();
        // Only the one row is expected, holding a quantity of 3 rather than three separate rows.
        assertEquals(1, rows.size());
        WalletRowItem row = rows.get(0);
        assertEquals("Morgan Dollar", row.getName());
        assertEquals("United States", row.getCountry());
        assertEquals("3", row.getQuantity());
        assertEquals(0.7734, Double.parseDouble(row.getASW()), 0);
        // The market value starts as the string "0".
        assertEquals("0", row.getMv());
        // The image and the default image both point at the coin's picture among the app's bundled
        // assets.
        assertEquals("file:///android_asset/coins/us_morgan1.png", row.getImage());
        assertEquals("file:///android_asset/coins/us_morgan1.png", row.getDefaultimage());
    }

    @Test
    public void pickerPopularOver2ozAndCustomSliders() throws Exception {
        ActivityController<DBListPickerActivity> picker = Robolectric.buildActivity(DBListPickerActivity.class).setup();
        picker.get().findViewById(R.id.radio_popular).performClick();
        // The popular choice keeps coins whose column 3 is "1", in CSV order.
        assertEquals(csvNames(r -> r[3].equals("1")), names(submit(picker)));

        picker = Robolectric.buildActivity(DBListPickerActivity.class).setup();
        picker.get().findViewById(R.id.radio_greaterthan5).performClick();
        // This choice keeps coins whose column 5, the ASW, is above 2.
        assertEquals(csvNames(r -> Double.parseDouble(r[5]) > 2), names(submit(picker)));

        picker = Robolectric.buildActivity(DBListPickerActivity.class).setup();
        DBListPickerActivity pk = picker.get();
        pk.findViewById(R.id.radio_customlist).performClick();
        ((SeekBar) pk.findViewById(R.id.fromASWSB)).setProgress(70);          // 0.70 oz
        ((SeekBar) pk.findViewById(R.id.toASWSB)).setProgress(100);           // 1.00 oz
        ((SeekBar) pk.findViewById(R.id.fromFinenessSB)).setProgress(795);    // 0.800
        ((SeekBar) pk.findViewById(R.id.toFinenessSB)).setProgress(945);      // 0.950
        ((SeekBar) pk.findViewById(R.id.fromYearSB)).setProgress(0);          // 1794
        ((SeekBar) pk.findViewById(R.id.toYearSB)).setProgress(225);          // 2019
        // The fineness label shows progress 945 as (945 + 5) / 1000 = 0.950.
        assertEquals("0.950", ((TextView) pk.findViewById(R.id.toFineness)).getText().toString());
        // the Maria Theresa Thaler (0.752 oz, 0.8333) is dated 1780, before the year range
        assertEquals(Arrays.asList("10 Francs Hercules", "Morgan Dollar", "Peace Dollar"), names(submit(picker)));
    }

    @Test
    public void countryChipsAtMost12NoDuplicatesTapToRemove() throws Exception {
        ActivityController<DBListPickerActivity> picker = Robolectric.buildActivity(DBListPickerActivity.class).setup();
        DBListPickerActivity pk = picker.get();
        pk.findViewById(R.id.countriesCheckbox).performClick();
        AutoCompleteTextView field = pk.findViewById(R.id.autocomp_tv);
        assertEquals(View.VISIBLE, field.getVisibility());
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> countries = (ArrayAdapter<String>) field.getAdapter();
        ChipView chips = pk.findViewById(R.id.chipview);

        for (String c : new String[] {"Canada", "Mexico", "Canada"}) {
            // The autocomplete listener is called directly with each country's adapter position;
            // the second Canada adds no chip.
            field.getOnItemClickListener().onItemClick(null, null, countries.getPosition(c), 0);
        }
        assertEquals(2, chips.getChildCount());
        // Tapping a chip removes it, leaving only Canada.
        chips.getChildAt(1).performClick();                                   // "Mexico x"
        assertEquals(1, chips.getChildCount());
        assertEquals("Canada x", text(chips.getChildAt(0), android.R.id.text1));

        for (int i = 0; i < 14; i++) {                                       // Afghanistan ... Bermuda
            field.getOnItemClickListener().onItemClick(null, null, i, i);
        }
        // Canada plus 14 picks from the top of the adapter would exceed the cap, so only 12 chips
        // remain.
        assertEquals(12, chips.getChildCount());
        List<String> shown = names(submit(picker));
        // Canada's chip comes first, and its two coins come first in the result, in CSV order.
        assertEquals(csvNames(r -> r[0].equals("Canada")), shown.subList(0, 2));
        // Compared as sets, the result holds exactly the CSV coins of Canada and of countries
        // starting with "Austr"; the other picked countries add none.
        assertEquals(new HashSet<>(csvNames(r -> r[0].startsWith("Austr") || r[0].equals("Canada"))), new HashSet<>(shown));
    }

    @Test
    public void clearBookmarksEmptiesBookmarkList() throws Exception {
        // The first coin is bookmarked in memory, and the stored bookmarks choice makes the picker
        // open with the bookmark list checked.
        SilverCoinAssets.get(app).getDBItems().get(0).setBasket(true);
        prefs.edit().putBoolean("bookmarks", true).apply();
        ActivityController<DBListPickerActivity> picker = Robolectric.buildActivity(DBListPickerActivity.class).setup();
        RadioButton bookmarks = picker.get().findViewById(R.id.radio_bookmarklist);
        assertTrue(bookmarks.isChecked());

        picker.get().findViewById(R.id.clearbookmarks_button).performClick();
        // The positive button confirms clearing the bookmarks.
        pressPositive(ShadowAlertDialog.getLatestAlertDialog());
        // With no bookmarks left, the bookmark choice is disabled and the selection falls back to
        // the full list.
        assertFalse(bookmarks.isEnabled());
        assertTrue(((RadioButton) picker.get().findViewById(R.id.radio_fulllist)).isChecked());
        assertTrue(SilverCoinAssets.get(app).getDBBookmarks().isEmpty());
        // Submitting then shows every CSV coin.
        assertEquals(csvNames(r -> true), names(submit(picker)));
    }

    @Test
    public void informationScreenOpens() {
        DBListActivity a = Robolectric.buildActivity(DBListActivity.class).setup().get();
        a.findViewById(R.id.info_button).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        DBInformationActivity info = Robolectric.buildActivity(DBInformationActivity.class, intent).setup().get();
        assertEquals("Information", info.getTitle().toString());
        // The information text is checked only for containing the term ASW.
        assertTrue(text(info.getWindow().getDecorView(), R.id.info_text).contains("ASW"));
    }

    private void writeOldJson(boolean bookmarked) throws Exception {
        DBItem old = new DBItem();
        // One Morgan Dollar is built in the older item format, with only its bookmark state varied
        // by the caller.
        old.createDBItem("United States", "Morgan Dollar", "1878-1921", 1, 0.9, 0.7734, 0.8594, "", 1, "no_image", "", "", "");
        old.setBasket(bookmarked);
        // Mode 0 is Context.MODE_PRIVATE; the file is written into the app's own files directory
        // under the old file name.
        try (FileOutputStream out = app.openFileOutput(SilverCoinAssets.OLD_FILENAME, 0)) {
            // The file holds a JSON array containing that single item.
            out.write(("[" + old.toJSON() + "]").getBytes());
        }
    }

    @Test
    public void restoreBookmarksFromOldJson() throws Exception {
        writeOldJson(true);
        Robolectric.buildActivity(DBListActivity.class).setup();
        // Opening the list finds the old file and asks whether to restore; the positive button
        // accepts.
        pressPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Morgan Dollar", SilverCoinAssets.get(app).getDBBookmarks().get(0).getName());
        assertEquals(1, SilverCoinAssets.get(app).getDBBookmarks().size());
        // The check flag is stored as false after the restore; the default true makes a missing
        // key fail.
        assertFalse(prefs.getBoolean(DBListFragment.CHECK_FOR_OLD_JSON, true));
    }

    @Test
    public void oldJsonWithoutBookmarksReportsNothingFound() throws Exception {
        writeOldJson(false);
        Robolectric.buildActivity(DBListActivity.class).setup();
        pressPositive(ShadowAlertDialog.getLatestAlertDialog());
        // An old file with no bookmarked item gives this toast and restores nothing.
        assertEquals("Sorry, something went wrong. No bookmarks found", ShadowToast.getTextOfLatestToast());
        assertTrue(SilverCoinAssets.get(app).getDBBookmarks().isEmpty());
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void twoPaneShowsDetailBesideListAndBookmarkUpdatesRow() {
        DBListActivity a = Robolectric.buildActivity(DBListActivity.class).setup().get();
        tapCoin(a, "American Silver Eagle");
        idle();
        // No activity is started; the detail goes into the container beside the list.
        assertNull(shadowOf(a).getNextStartedActivity());
        View detail = a.getSupportFragmentManager().findFragmentById(R.id.detailFragmentContainer).getView();
        assertEquals("American Silver Eagle", text(detail, R.id.dbitem_detail_name));

        ((CheckBox) detail.findViewById(R.id.dbitem_detail_bookmark)).performClick();
        ListView list = a.findViewById(android.R.id.list);
        int pos = names(a).indexOf("American Silver Eagle");
        // getView with no view to reuse builds a new row, so its check box reflects the bookmark
        // just made.
        View row = list.getAdapter().getView(pos, null, list);
        assertTrue(((CheckBox) row.findViewById(R.id.dbitem_include)).isChecked());
    }

    @Test
    public void customRangeExcludesItsBounds() {
        // The ASW and fineness bounds are stored as the long bits of doubles in slider units, and
        // the year bounds as ints. With both ranges exclusive, 1.00 oz and 0.900 coins fall on a
        // bound.
        prefs.edit().putBoolean("custom", true)
                .putLong(DBListPickerActivity.FROM_ASWSB_VALUE, Double.doubleToLongBits(70))
                .putLong(DBListPickerActivity.TO_ASWSB_VALUE, Double.doubleToLongBits(100))
                .putLong(DBListPickerActivity.FROM_FINESB_VALUE, Double.doubleToLongBits(900))
                .putLong(DBListPickerActivity.TO_FINESB_VALUE, Double.doubleToLongBits(1000))
                .putInt(DBListPickerActivity.FROM_YEARSB_VALUE, 0)
                .putInt(DBListPickerActivity.TO_YEARSB_VALUE, 225).apply();
        // 1 oz coins sit on the ASW bound 1.00, 90% coins on the fineness bound 0.900
        DBListActivity a = Robolectric.buildActivity(DBListActivity.class).setup().get();
        assertTrue(names(a).isEmpty());
        // An empty custom list comes with this toast.
        assertEquals("No results for customized list. Try again", ShadowToast.getTextOfLatestToast());

        // Raising the ASW top bound to 101 lets the 1 oz coins in; the fineness bound still keeps
        // out 0.900 coins, and the list keeps its display order.
        prefs.edit().putLong(DBListPickerActivity.TO_ASWSB_VALUE, Double.doubleToLongBits(101)).apply();
        a = Robolectric.buildActivity(DBListActivity.class).setup().get();
        assertEquals(Arrays.asList("Kookaburra 1 oz", "Philharmonic 1 oz", "Silver Maple Leaf", "Panda 1 oz",
                "Britannia 1 oz", "Libertad 1 oz", "Silver Krugerrand", "American Silver Eagle"), names(a));
    }

    @Test
    public void imagesOnlyFilterKeepsCoinsWithPictures() throws Exception {
        ActivityController<DBListPickerActivity> picker = Robolectric.buildActivity(DBListPickerActivity.class).setup();
        picker.get().findViewById(R.id.noImageCheckbox).performClick();
        // Coins whose column 9 is "no_image" are dropped.
        assertEquals(csvNames(r -> !r[9].equals("no_image")), names(submit(picker)));

        picker = Robolectric.buildActivity(DBListPickerActivity.class).setup();
        // The images-only choice is stored, so a new picker opens with it checked.
        assertTrue(((CheckBox) picker.get().findViewById(R.id.noImageCheckbox)).isChecked());
        picker.get().findViewById(R.id.radio_greaterthan5).performClick();
        // Combined with the over 2 oz choice, only one coin has both a picture and more than 2 oz.
        assertEquals(Collections.singletonList("Libertad 5 oz"), names(submit(picker)));
    }

    @Test
    public void countryFilterCombinesWithListChoiceAndReportsNoResults() {
        // These are the values the picker stores for one country chip with the popular list
        // chosen.
        prefs.edit().putBoolean("countries_checkbox", true).putInt("sc_size", 1)
                .putString("COUNTRY_0", "United States").putBoolean("popular", true).apply();
        DBListActivity a = Robolectric.buildActivity(DBListActivity.class).setup().get();
        // Only United States coins from the popular list remain, in display order.
        assertEquals(Arrays.asList("Morgan Dollar", "Peace Dollar", "Walking Liberty Half Dollar", "Mercury Dime",
                "American Silver Eagle"), names(a));

        prefs.edit().putString("COUNTRY_0", "Afghanistan").apply();
        a = Robolectric.buildActivity(DBListActivity.class).setup().get();
        assertTrue(names(a).isEmpty());
        // A country with no coins empties the list and shows this toast.
        assertEquals("No results for filter search. Try again", ShadowToast.getTextOfLatestToast());
    }
}
