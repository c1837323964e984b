/*
 * Smoke run of the app's launch path; the screenshot is a by-product, and the only assertion is
 * that the home screen has its menu button.
 */
package com.jallerex;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.jallerex.core.DataFetcher;
import com.jallerex.core.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import priceserver.PriceServer;

/**
 * Starts the app in its host: Robolectric launches MainActivity with the price stand-in serving
 * stubs/prices.json on 127.0.0.1, then saves the home screen to target/home-screen.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PriceServer server = new PriceServer(new File("stubs/prices.json"), 0);
        try {
            // commit writes synchronously, so the URL is stored before MainActivity's onCreate
            // starts the price request.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString(DataFetcher.PRICE_URL, server.url()).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // xag stays at its default "0" until the fetch stores a price, so this wait ends once
            // the server's response has been handled.
            TestSupport.waitFor(() -> !"0".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("xag", "0")));

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and the native graphics mode makes
            // draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File out = new File("target/home-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // The quality value of 100 has no effect on lossless PNG output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            assertNotNull(activity.findViewById(R.id.menu_button));
            System.out.println("Home screen saved to " + out.getAbsolutePath());
        } finally {
            // Stopped in finally so that a failed wait or assertion does not leave the server
            // running.
            server.stop();
        }
    }
}
