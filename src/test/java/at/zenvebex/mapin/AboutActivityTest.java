/*
 * Starts the about screen and the premium links screen through their full lifecycle and checks the
 * text each one shows.
 */
package at.zenvebex.mapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheAppAndPremiumLinksOpens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.about_version);
        // Only the start of the version text is fixed: it begins with the app name, and whatever
        // follows is left unchecked.
        assertTrue(version.getText().toString().startsWith(about.getString(R.string.app_name)));

        PremiumLinksActivity premium = Robolectric.buildActivity(PremiumLinksActivity.class).setup().get();
        assertEquals(premium.getString(R.string.premium_screen),
                ((TextView) premium.findViewById(R.id.textViewTitle)).getText().toString());
    }
}
