/*
 * Robolectric test of the home screen's About and Back up buttons. It checks the Intent each click
 * starts, then builds the started activity from that Intent and checks its content. A local
 * PriceServer serves the prices file, so the fetch that MainActivity starts on creation gets an
 * answer.
 */
package com.jallerex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.jallerex.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import priceserver.PriceServer;

@RunWith(RobolectricTestRunner.class)
public class AboutBackupTest {

    @Test
    public void aboutShowsVersionAndLinksAndBackUpOpens() throws Exception {
        PriceServer server = new PriceServer(new File("stubs/prices.json"), 0);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString(DataFetcher.PRICE_URL, server.url()).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

            main.findViewById(R.id.about_button).performClick();
            // Robolectric records started activities instead of running them, so the About screen
            // is built by hand from the recorded Intent.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
            assertEquals("Current app version is:  1.0",
                    ((TextView) about.findViewById(R.id.version)).getText().toString());
            // Each of these four paragraphs must be clickable through LinkMovementMethod and hold
            // exactly one link, and that link must start with https.
            for (int id : new int[]{R.id.para34, R.id.para35, R.id.para37, R.id.para38}) {
                TextView paragraph = about.findViewById(id);
                assertTrue(paragraph.getMovementMethod() instanceof LinkMovementMethod);
                URLSpan[] links = ((Spanned) paragraph.getText()).getSpans(0, paragraph.length(), URLSpan.class);
                assertEquals(1, links.length);
                assertTrue(links[0].getURL().startsWith("https://"));
            }

            // getNextStartedActivity already consumed the About Intent, so this reads the one that
            // the Back up click starts.
            main.findViewById(R.id.backup_button).performClick();
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(BackupActivity.class.getName(), started.getComponent().getClassName());
            BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, started).setup().get();
            assertEquals("Back up", backup.getTitle().toString());
            // isShown is true only when the view and all of its ancestors are visible.
            assertTrue(backup.findViewById(R.id.menu_icon).isShown());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
