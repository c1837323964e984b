package com.jallerex.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** What the price and settings tests share: the stored prices, the served data and the alarms. */
final class PriceTestSupport {

    static final String[] CURRENCIES = {"usd", "eur", "gbp", "cad", "aud", "brl", "chf", "cny",
            "inr", "jpy", "mxn", "rub", "zar"};
    static final File PRICES = new File("stubs/prices.json");

    private PriceTestSupport() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static JSONObject served(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** A per-gram price as a fetch in gram mode stores it. */
    static String grams(double price) {
        return String.format(Locale.US, "%.4f", price);
    }

    /** Stores what an earlier fetch of stubs/prices.json left, in gram mode with USD shown. */
    static void storeFetchedPrices() throws Exception {
        JSONObject json = served(PRICES);
        SharedPreferences.Editor editor = prefs().edit();
        for (String cur : CURRENCIES) {
            editor.putString(cur + "_xag", grams(json.getJSONObject(cur).getDouble("silver")));
        }
        editor.putString("usd_xau", grams(json.getJSONObject("usd").getDouble("gold")))
                .putString("xag", grams(json.getJSONObject("usd").getDouble("silver")))
                .putString("use_cur", "USD").commit();
    }

    /** A copy of stubs/prices.json whose USD silver price is the given one. */
    static File pricesWithUsdSilver(double silver) throws Exception {
        JSONObject json = served(PRICES);
        json.getJSONObject("usd").put("silver", silver);
        File file = File.createTempFile("prices", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        return file;
    }

    /** The alarms whose broadcast goes to the given receiver. */
    static List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }
}
