/*
 * Fetches gold and silver prices for thirteen currencies as JSON over Volley, flattens them into
 * one list and hands that list to DataOrganizer, which stores it in the default SharedPreferences.
 * After storing, it asks DataOrganizer to set the app prices. If a pending update request flag is
 * set, it then runs the auto-update frequency check. It always runs the price alert check, and
 * either check can post a notification that opens MainActivity. State is shared mostly through
 * SharedPreferences keys, plus a few fields that both checks reuse, so the context-taking
 * constructor must be used before any fetch or check.
 */
package com.jallerex.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jallerex.R;
import com.jallerex.database.DBItemPagerActivity;
import com.jallerex.view.ViewActivity;
import com.jallerex.wallets.ManageWalletsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The class is both the success and the error listener of its own request, so the parsed response
 * or the failure comes back to this same instance.
 */
public class DataFetcher implements Response.ErrorListener, Response.Listener<JSONObject>{

    //****************************************************************
    //Web request URL
    //****************************************************************
    private final static String URL = "http://www.goldandsilvertax.com/precious-metals.php";
    //Preference key of the price server URL that both fetchers use; it defaults to their own URL
    public static final String PRICE_URL = "price_url";

    //****************************************************************
    //Tags for catching json and organizing response
    //****************************************************************
    private static final String TAG = "DataFetcher";
    //13 currency keys read from the returned JSON object. Each key has 2 values: gold and silver
    private static final String USD_TAG = "usd";
    /**
     * Inner keys read from each currency object; every currency object must carry both.
     */
    private static final String SILVER_TAG = "silver";
    private static final String GOLD_TAG = "gold";
    private static final String EUR_TAG = "eur";
    private static final String GBP_TAG = "gbp";
    private static final String CAD_TAG = "cad";
    private static final String AUD_TAG = "aud";
    private static final String BRL_TAG = "brl";
    private static final String CHF_TAG = "chf";
    private static final String CNY_TAG = "cny";
    private static final String INR_TAG = "inr";
    private static final String JPY_TAG = "jpy";
    private static final String MXN_TAG = "mxn";
    private static final String RUB_TAG = "rub";
    private static final String ZAR_TAG = "zar";
    //****************************************************************
    //Objects for JSON fetching
    //****************************************************************
    private RequestQueue mRequestQueue;
    /**
     * Used for preferences, the request queue, DataOrganizer and the notification service.
     */
    private Context mAppContext;

    //****************************************************************
    //Notification channels
    //****************************************************************
    public static final String PRICE_ALERT_CHANNEL = "price_alert_channel";
    /**
     * Channel ids are only registered on Android O and later, just before posting.
     */
    public static final String PRICE_UPDATE_CHANNEL = "price_update_channel";

    //Preference key: a pending request to show a price update notification
    public static final String AU_BR = "AU_BR";


    /**
     * Leaves mAppContext and mRequestQueue null, so the fetch, check and notification methods need
     * the other constructor.
     */
    public DataFetcher(){}


    /**
     * Creates a Volley queue per instance, so each DataFetcher sends requests through its own
     * queue.
     */
    public DataFetcher(Context mAppContext){

        // Stores the context exactly as passed.
        this.mAppContext =  mAppContext;

        //Initialize Volley request queue
        mRequestQueue = Volley.newRequestQueue(mAppContext);
    }



    /**
     * Reads the URL on every call, so a changed PRICE_URL takes effect on the next fetch. A null
     * body makes this a GET. The retry policy gives one 15000 ms attempt with zero retries and a
     * backoff multiplier of 1, so a slow server fails the request instead of repeating it.
     */
    public void requestLatestPrices(){


        //define Volley request
        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(
                PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(PRICE_URL, URL),
                null,
                this,
                this);

        //Add value for socket timeout (15 secs) and lowest number of retries (no retries)
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));

        //Add json request to Volley queue
        mRequestQueue.add(jsObjectRequest);

    }//END REQUEST WEB SERVICE


    //****************************************************************
    //Web Service OnErrorResponse Callback
    //****************************************************************
    @Override  //Errors are ignored
    public void onErrorResponse(VolleyError error) {

    }

    //JSON object returned from webservice
    @Override
    public void onResponse(JSONObject response){


        // Filled in a fixed order: gold then silver for usd, eur, gbp, cad, aud, brl, chf, cny,
        // inr, jpy, mxn, rub, zar. That gives 26 entries, where index 2k is gold and 2k+1 is
        // silver for the k-th currency, e.g. index 3 is eur silver.
        ArrayList<String> result = new ArrayList();

        // All 26 values are read before anything is stored, so one missing key throws before
        // populateSharedPrefs and leaves every stored price unchanged.
        try{


            //Extract JSON object values and store returned values in an ArrayList
            JSONObject usd = response.getJSONObject(USD_TAG);
            // Appending "" turns whatever get returns, number or string, into its text form, e.g.
            // a Double 24.5 becomes "24.5".
            result.add(usd.get(GOLD_TAG) + "");
            result.add(usd.get(SILVER_TAG) + "");

            JSONObject eur = response.getJSONObject(EUR_TAG);
            result.add(eur.get(GOLD_TAG) + "");
            result.add(eur.get(SILVER_TAG) + "");

            JSONObject gbp = response.getJSONObject(GBP_TAG);
            result.add(gbp.get(GOLD_TAG) + "");
            result.add(gbp.get(SILVER_TAG) + "");

            JSONObject cad = response.getJSONObject(CAD_TAG);
            result.add(cad.get(GOLD_TAG) + "");
            result.add(cad.get(SILVER_TAG) + "");

            JSONObject aud = response.getJSONObject(AUD_TAG);
            result.add(aud.get(GOLD_TAG) + "");
            result.add(aud.get(SILVER_TAG) + "");

            JSONObject brl = response.getJSONObject(BRL_TAG);
            result.add(brl.get(GOLD_TAG) + "");
            result.add(brl.get(SILVER_TAG) + "");

            JSONObject chf = response.getJSONObject(CHF_TAG);
            result.add(chf.get(GOLD_TAG) + "");
            result.add(chf.get(SILVER_TAG) + "");

            JSONObject cny = response.getJSONObject(CNY_TAG);
            result.add(cny.get(GOLD_TAG) + "");
            result.add(cny.get(SILVER_TAG) + "");

            JSONObject inr = response.getJSONObject(INR_TAG);
            result.add(inr.get(GOLD_TAG) + "");
            result.add(inr.get(SILVER_TAG) + "");

            JSONObject jpy = response.getJSONObject(JPY_TAG);
            result.add(jpy.get(GOLD_TAG) + "");
            result.add(jpy.get(SILVER_TAG) + "");

            JSONObject mxn = response.getJSONObject(MXN_TAG);
            result.add(mxn.get(GOLD_TAG) + "");
            result.add(mxn.get(SILVER_TAG) + "");

            JSONObject rub = response.getJSONObject(RUB_TAG);
            result.add(rub.get(GOLD_TAG) + "");
            result.add(rub.get(SILVER_TAG) + "");

            JSONObject zar = response.getJSONObject(ZAR_TAG);
            result.add(zar.get(GOLD_TAG) + "");
            result.add(zar.get(SILVER_TAG) + "");


            // Logs the whole list at info level.
            Log.i(TAG, "ArrayList<String> result: " + result);

            //Populate SPs with the json data JSONObject
            populateSharedPrefs(result);

        }

        //Generic catch all, e.g. a key missing from the returned JSONObject response
        catch (Exception e){

            // The failure is only printed. Nothing is retried and no notification is posted.
            e.printStackTrace();

        }//end try/catch


    }//END WEBSERVICE RESPONSE CALLBACK HANDLER

    //****************************************************************
    //Helper methods
    //****************************************************************

    //Helper method: Stores web service results in sps
    public void populateSharedPrefs(ArrayList<String> webServiceResults){

        //Initialize a DataOrganizer object
        DataOrganizer mDataOrganizer = new DataOrganizer(mAppContext);

        // DataOrganizer reads the list by position, so the order built in onResponse must match
        // what it expects.
        mDataOrganizer.populateSPsWithWebService(webServiceResults);

        //Get the updated app metal prices
        getAppMetalPrices();

    }//END populateSharedPrefs

    /**
     * Runs after prices are stored, so the checks below read the fresh values. It is public and
     * can also run without a fetch.
     */
    public void getAppMetalPrices(){

        //Initialize a DataOrganizer object
        DataOrganizer mDataOrganizer = new DataOrganizer(mAppContext);

        //Get data for today's prices from SPs
        mDataOrganizer.setAppMetalPrices();


        // Same default preferences file that DataOrganizer and the checks use.
        final SharedPreferences sps = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        //Get boolean value of AU_BR: is a request to update pending?
        boolean btnStateAuBr = sps.getBoolean(AU_BR, false);

        //Call pop-up notification if a request to update is pending
        if (btnStateAuBr) {
            //A. Check autoPriceUpdate toggle ON
            //B. Check last auto-price and new auto that are different
            //C. Check notification frequency satisfaction criteria
            //D. Prepare new notification
            confirmPriceUpdate();//Actually makes the inner check whether request satisfies boolean
            // The flag is cleared after the check whether or not a notification was posted, so one
            // request leads to at most one check. If confirmPriceUpdate throws, this line is
            // skipped, AU_BR stays true and the alert check below does not run.
            sps.edit().putBoolean(AU_BR, false).apply();//Reset pending request
        }

        // Runs on every call, independent of AU_BR.
        checkPriceAlert();


    }//END getAppMetalPrices method


    //Logic required to determine if autoupdate frequency is satisfied
    public void confirmPriceUpdate(){

        // Counter, frequency and price flags all live in these preferences and survive restarts.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        //A. Check whether auto is on
        boolean isAutoOn = sp.getBoolean("auto_on_off", false);

        // With auto off, the delay counter is neither read nor changed.
        if (isAutoOn){

            //B. Check whether last auto and new auto prices are are different
            boolean isPriceUnchanged = sp.getBoolean("old_new_match", false);

            // old_new_match is set outside this class. When it is true, nothing happens and the
            // counter stays where it was.
            if (!isPriceUnchanged){

                //C.1 Use autoUpdateDelayCount and multiple to determine whether it's time to push
                notificationSpinnerPos = sp.getInt("notificationSpinnerPos", 1);
                // A missing counter starts at 0.
                autoUpdateDelayCount = sp.getInt("autoUpdateDelayCount", 0);

                //Return value is autoUpdateDelay
                int delayThreshold;

                // Spinner positions map to thresholds 0→0, 1→7, 2→14, 3→30, and any other position
                // falls back to 7.
                if(notificationSpinnerPos == 0){
                    delayThreshold  = 0;

                }else if(notificationSpinnerPos == 1){
                    delayThreshold  = 7;

                }else if (notificationSpinnerPos == 2){
                    delayThreshold  = 14;

                }else if (notificationSpinnerPos == 3){
                    delayThreshold  = 30;
                }else{
                    delayThreshold  = 7;
                }

                // Copied to the field only for the log lines.
                autoUpdateDelay = delayThreshold;

                Log.i(TAG, "notificationSpinnerPos = " + notificationSpinnerPos);
                Log.i(TAG, "autoUpdateDelayCount = " + autoUpdateDelayCount);
                Log.i(TAG, "autoUpdateDelay = " + autoUpdateDelay);

                // Worked example: at position 1 the counter goes 0,1,…,6, each call adding 1 and
                // posting nothing; on the call where it reads 7, 7 >= 7 posts and resets to 0. So
                // a notification comes on every eighth qualifying call, while at position 0 every
                // qualifying call posts.
                if (autoUpdateDelayCount >= delayThreshold){

                    //Reset autoUpdateDelayCount to 0
                    sp.edit().putInt("autoUpdateDelayCount", 0).apply();
                    // The counter logged here is the value read before the reset.
                    Log.i(TAG, "Auto price update successfully called");
                    Log.i(TAG, "notificationSpinnerPos = " + notificationSpinnerPos);
                    Log.i(TAG, "autoUpdateDelayCount = " + autoUpdateDelayCount);
                    Log.i(TAG, "autoUpdateDelay = " + autoUpdateDelay);


                    //D. Prepare new notification
                    mCurrentPrice = Double.parseDouble(sp.getString("xag", null));

                    // mCurrentPrice was just parsed from the stored xag string, which must be
                    // present and numeric or parseDouble throws out of this method.
                    String unit;
                    // The unit word is chosen from the metric preference and only affects the
                    // message text.
                    if (sp.getBoolean("metric", false)){
                        unit = "troy ounce";
                    }else{
                        unit ="gram";
                    }

                    // Tapping the notification opens MainActivity.
                    Intent intent = new Intent(mAppContext, MainActivity.class);
                    // Request code 0 is shared with the alert notifications, and
                    // FLAG_UPDATE_CURRENT reuses the matching PendingIntent and updates its
                    // intent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    //Access notification manager object and post notification using builder
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // Creating a channel whose id already exists does not create a second one,
                        // so calling this before each post is harmless.
                        NotificationChannel mNotificationChannel = new NotificationChannel(PRICE_UPDATE_CHANNEL, "Price updates", NotificationManager.IMPORTANCE_DEFAULT);
                        NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The channel must exist before notify on O and later, or the notification
                        // is not shown.
                        manager.createNotificationChannel(mNotificationChannel);

                        //Post notification
                        manager.notify(0, new NotificationCompat.Builder(mAppContext, PRICE_UPDATE_CHANNEL)
                                .setTicker("Silver Coin Valuer PRO")
                                .setSmallIcon(R.drawable.ic_stat_name)
                                .setContentTitle("Silver Coin Valuer PRO")
                                .setContentText("Price update!")
                                .setContentIntent(pendingIntent)
                                .setChannelId(PRICE_UPDATE_CHANNEL)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText("Silver trading at "+ sp.getString("use_cur", "USD") + notificationFormat.format(mCurrentPrice) + " per " + unit))
                                .setAutoCancel(true).build());

                    }
                    else{
                        // Below O the full message goes in the content text because no
                        // BigTextStyle is set.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, PRICE_UPDATE_CHANNEL)
                                .setTicker("Silver Coin Valuer PRO")
                                .setSmallIcon(R.drawable.ic_stat_name)
                                .setContentTitle("Silver Coin Valuer PRO")
                                .setContentText("Silver price updated to "+ sp.getString("use_cur", "USD") + notificationFormat.format(mCurrentPrice) + " per " + unit)
                                .setContentIntent(pendingIntent)
                                .setChannelId(PRICE_UPDATE_CHANNEL)
                                .setAutoCancel(true);

                        NotificationManager notificationManager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Every notification in this class uses id 0, so a new one replaces
                        // whichever one is showing.
                        notificationManager.notify(0, builder.build());
                    }


                }else{
                    // Reached only when auto is on, the price changed and the counter is below the
                    // threshold.
                    Log.i(TAG, "no notification displayed; either autoUpdateDelayCount has not ++ enough, auto update is off, or price hasn't changed");

                    //Increment autoUpdateDelayCount SV by 1
                    sp.edit().putInt("autoUpdateDelayCount", autoUpdateDelayCount + 1).apply();

                    // The counter is read back from preferences here, so it shows the incremented
                    // value.
                    Log.i(TAG, "No notification yet: notificationSpinnerPos = " + notificationSpinnerPos);
                    Log.i(TAG, "No notification yet: autoUpdateDelayCount = " + sp.getInt("autoUpdateDelayCount", 0));
                    Log.i(TAG, "No notification yet: autoUpdateDelay = " + autoUpdateDelay);

                }

            }

        }

    }//END confirmPriceUpdate

    /**
     * Shared by confirmPriceUpdate and checkPriceAlert, which overwrite it on each run.
     */
    private double mCurrentPrice;
    /**
     * Mirror the values last used by confirmPriceUpdate, kept for its logging.
     */
    int autoUpdateDelay;
    int autoUpdateDelayCount;
    int notificationSpinnerPos;
    /**
     * Two fixed decimals with grouping, e.g. 1234.5 becomes "1,234.50" and 0.5 becomes ".50" with
     * no leading zero.
     */
    DecimalFormat notificationFormat = new DecimalFormat("###,###.00");

    //CheckPriceAlert and sends notification if match
    public void checkPriceAlert(){

        // Alert on/off, target, direction and currency are all read from these preferences.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        //A. Check whether alert is on
        boolean isAlertOn = sp.getBoolean("alert_on_off", false);


        // With the alert off, only a log line is written.
        if (isAlertOn){

            Log.i(TAG, "Price alert is on.. should check whether to send notification!");

            //Step B: Get the stored alert price
            //Alert price is stored in cents
            int mAlertPrice = sp.getInt("xag_alert", 0);
            // The stored target is in cents, e.g. 2550 becomes 25.50. A missing target gives 0.0.
            double targetPrice = mAlertPrice / 100.0;

            Log.i(TAG, "mAlertPrice is " + targetPrice);

            //Step C: Get METAL valuation price for today
            mCurrentPrice = new DataOrganizer(mAppContext).getPriceMatchingAlertCur(sp.getString("alert_cur", "USD"));
            // DataOrganizer returns the stored price for the alert currency, so it compares in the
            // same currency as the target.
            Log.i(TAG, "mCurrentPrice is " + mCurrentPrice);

            // alert_dir must be stored whenever the alert is on, because it is read without a null
            // check. The comparisons are strict, so a price exactly equal to the target fires
            // neither branch and the alert stays on.
            if((sp.getString("alert_dir", null).contains("UP") && (mCurrentPrice > targetPrice))){

                // After posting, the alert is switched off and the target reset to 0, so a hit
                // fires once until the user sets a new alert.
                Log.i(TAG, "Success. Bullish higher target price reached! Notification sent");

                Intent intent = new Intent(mAppContext, MainActivity.class);
                // Same request code and flag as the update notification, so both open MainActivity
                // through the same PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                //Access notification manager object and post notification using builder
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                    NotificationChannel mNotificationChannel = new NotificationChannel(PRICE_ALERT_CHANNEL, "Price alerts", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Channel is registered just before the post, as in the update path.
                    manager.createNotificationChannel(mNotificationChannel);

                    //Post notification
                    manager.notify(0, new NotificationCompat.Builder(mAppContext, PRICE_ALERT_CHANNEL)
                            .setTicker("Silver Coin Valuer PRO")
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setContentTitle("Silver Coin Valuer PRO")
                            .setContentText("Price target hit!")
                            .setContentIntent(pendingIntent)
                            .setChannelId(PRICE_ALERT_CHANNEL)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText("Silver exceeded " +sp.getString("alert_cur", "USD")+ notificationFormat.format(targetPrice) +" per troy ounce"))
                            .setAutoCancel(true).build());

                }
                else{
                    // Below O the target text is built into the content text.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, PRICE_ALERT_CHANNEL)
                            .setTicker("Silver Coin Valuer PRO")
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setContentTitle("Silver Coin Valuer PRO")
                            .setContentText("Silver price target hit! Silver exceeded " + sp.getString("alert_cur", "USD") + notificationFormat.format(targetPrice) + " per troy ounce")
                            .setContentIntent(pendingIntent)
                            .setChannelId(PRICE_ALERT_CHANNEL)
                            .setAutoCancel(true);

                    NotificationManager notificationManager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Uses id 0, replacing any update notification still showing.
                    notificationManager.notify(0, builder.build());
                }

                //Switch button state and send notification
                Log.i(TAG, "PRICE_ALERT toggle OFF");

                //Price alert in persisting off position
                sp.edit().putBoolean("alert_on_off", false).apply();
                //Reset mAlertPrice value to default 0
                sp.edit().putInt("xag_alert", 0).apply();

            }else if(sp.getString("alert_dir", null).contains("UP") && (mCurrentPrice < targetPrice)){

                // Only logged, and the alert stays on for the next check.
                Log.i(TAG, "Nope. Bullish higher target price has not been reached yet!");

            }

            // This is a separate if rather than an else, so a direction string containing both
            // "UP" and "DOWN" is tested both ways. The UP branch may already have reset the alert
            // preferences, but mCurrentPrice and targetPrice are still the values read above.
            if((sp.getString("alert_dir", null).contains("DOWN") && (mCurrentPrice < targetPrice))){

                Log.i(TAG, "Success. Bearish lower target price reached! Notification sent");

                // Same MainActivity PendingIntent as the UP branch.
                Intent intent = new Intent(mAppContext, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                //Access notification manager object and post notification using builder
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                    NotificationChannel mNotificationChannel = new NotificationChannel(PRICE_ALERT_CHANNEL, "Price alerts", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Same channel id as the UP branch, so both directions share one channel.
                    manager.createNotificationChannel(mNotificationChannel);

                    //Post notification
                    manager.notify(0, new NotificationCompat.Builder(mAppContext, PRICE_ALERT_CHANNEL)
                            .setTicker("Silver Coin Valuer PRO")
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setContentTitle("Silver Coin Valuer PRO")
                            .setContentText("Price target hit!")
                            .setContentIntent(pendingIntent)
                            .setChannelId(PRICE_ALERT_CHANNEL)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText("Silver fell below "+sp.getString("alert_cur", "USD")+ notificationFormat.format(targetPrice) +" per troy ounce"))
                            .setAutoCancel(true).build());

                }
                else{
                    // Pre-O text includes the target, since there is no expanded style.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, PRICE_ALERT_CHANNEL)
                            .setTicker("Silver Coin Valuer PRO")
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setContentTitle("Silver Coin Valuer PRO")
                            .setContentText("Silver price target hit! Silver fell below "+ sp.getString("alert_cur", "USD") + notificationFormat.format(targetPrice) +" per troy ounce")
                            .setContentIntent(pendingIntent)
                            .setChannelId(PRICE_ALERT_CHANNEL)
                            .setAutoCancel(true);

                    NotificationManager notificationManager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Replaces any notification already posted with id 0.
                    notificationManager.notify(0, builder.build());
                }

                //Switch button state and send notification
                Log.i(TAG, "PRICE_ALERT toggle OFF");

                //Price alert in persisting off position
                sp.edit().putBoolean("alert_on_off", false).apply();
                //Reset mAlertPrice value to default 0
                sp.edit().putInt("xag_alert", 0).apply();



            }else if(sp.getString("alert_dir", null).contains("DOWN") && (mCurrentPrice > targetPrice)){

                // Price above a DOWN target: the alert stays on.
                Log.i(TAG, "Nope. Bearish lower target price has not been reached yet!");

            }

        }else{

            // Reached only when alert_on_off is false or missing.
            Log.i(TAG, "Price alert is off!");
        }

    }//END checkPriceAlert

    /**
     * Builds a notification without a channel id and posts it under id 0 with a fixed failure
     * message.
     */
    public void showErrorNotification(){

        //Access notification manager object and post notification using builder
        NotificationCompat.Builder builder= new NotificationCompat.Builder(mAppContext)
                .setTicker("Silver Coin Valuer PRO")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle("Silver Coin Valuer PRO")
                .setContentText("Request to update silver prices failed. Try again later")
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 means it replaces any price or alert notification that is showing.
        notificationManager.notify(0, builder.build());

    }//END showErrorNotification()

    public void showPriceAlertNotification(){


    }

    /**
     * On the first launch, stores what the screens read before any fetch: a zero price under every
     * price key, the display currency, the gold/silver ratio and the first-run flags.
     */
    public void checkFirstLaunch(){

        // Reads the same default preferences file that the fetch and checks use.
        final SharedPreferences sps = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        if (sps.getBoolean("first_launch", true)) {

            SharedPreferences.Editor editor = sps.edit();
            // Prices are stored as strings because readers such as confirmPriceUpdate read them
            // with getString and parse them. "0" keeps that parse from failing before the first
            // fetch.
            String[] priceKeys = {DataOrganizer.XAG, DataOrganizer.USD_XAU, DataOrganizer.USD_XAG,
                    DataOrganizer.EUR_XAG, DataOrganizer.GBP_XAG, DataOrganizer.CAD_XAG, DataOrganizer.AUD_XAG,
                    DataOrganizer.BRL_XAG, DataOrganizer.CHF_XAG, DataOrganizer.CNY_XAG, DataOrganizer.INR_XAG,
                    DataOrganizer.JPY_XAG, DataOrganizer.MXN_XAG, DataOrganizer.RUB_XAG, DataOrganizer.ZAR_XAG,
                    DataOrganizer.GS_RATIO};
            // Every listed key gets "0", overwriting any value that is already there.
            for (String key : priceKeys) {
                editor.putString(key, "0");
            }
            // The default display currency is USD.
            editor.putString(DataOrganizer.USE_CUR, "USD");
            // Onboarding flags for the view, pager and wallet screens start as true.
            editor.putBoolean(ViewActivity.VIEW_ONBOARD, true);
            editor.putBoolean(DBItemPagerActivity.VIEWPAGER_ONBOARD, true);
            editor.putBoolean(ManageWalletsActivity.WALLET_ONBOARD, true);
            // Marks the auto-price setting as not yet configured.
            editor.putBoolean(SettingsActivity.AUTO_PRICE_FIRST_RUN, true);
            // Written in the same batch, so the defaults and the flag are saved together.
            editor.putBoolean("first_launch", false);
            // apply writes asynchronously. In-process readers of the same SharedPreferences object
            // see the values immediately.
            editor.apply();
        }

    }//END FirstLaunch

    public void checkWebService(){

    }//END checkWebService


}//end class
