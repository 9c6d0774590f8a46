/*
 * Checks the donation screen: its list has one row per donate_items entry and shows a price.
 * Clicking the first row is answered through BillingService, whose static test flag decides
 * whether the purchase counts as paid, and only a paid purchase sets the premium preference.
 */
package at.zenvebex.mapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import at.zenvebex.android.billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

    @After
    public void unpaidAgain() {
        BillingService.setPaidForTest(false);
    }

    private static void buyFirst(DonateActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.donate_list);
        // Clicks position 0 with no row view and id 0, so the handler sees only the position.
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void listsTheDonationsAndAPurchaseIsAnsweredUnpaid() {
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        ListView list = (ListView) activity.findViewById(R.id.donate_list);

        int count = activity.getResources().getStringArray(R.array.donate_items).length;
        assertTrue(count > 0);
        assertEquals(count, list.getAdapter().getCount());
        TextView price = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.donate_price);
        assertFalse(price.getText().toString().isEmpty());

        buyFirst(activity);
        assertEquals(activity.getString(R.string.donate_not_paid), ShadowToast.getTextOfLatestToast());
        // An unpaid purchase shows the not-paid toast and leaves the preference at its default of
        // false.
        assertFalse(prefs.getBoolean("pref_premium_features_unlocked", false));
    }

    @Test
    public void aPaidPurchaseUnlocksThePremiumFeatures() {
        // Set before the activity is built, so the click below is answered as paid.
        BillingService.setPaidForTest(true);
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();

        buyFirst(activity);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_premium_features_unlocked", false));
    }
}
