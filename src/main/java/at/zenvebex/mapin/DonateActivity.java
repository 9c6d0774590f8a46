/*
 * Reads product entries from a string array resource, shows them in a list, and on a tap runs the
 * purchase for that entry. A purchase that returns without IabException sets
 * pref_premium_features_unlocked in setting and thanks the user.
 */
package at.zenvebex.mapin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import at.zenvebex.android.CoreActivity;
import at.zenvebex.android.adapters.DonateListAdapter;
import at.zenvebex.android.billing.BillingService;
import at.zenvebex.android.billing.IabException;
import at.zenvebex.android.billing.SkuDetails;
import at.zenvebex.android.entity.DonateItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Lists the donation products; a paid purchase unlocks the premium features.
 */
public class DonateActivity extends CoreActivity {

	/**
	 * Filled once in onCreate and handed to the adapter; a click position is used as an index into
	 * it.
	 */
	private final List<DonateItem> items = new ArrayList<DonateItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.donate_main);

		setTitle(getString(R.string.donate));

		// Each entry is a product's details as the store gives them (JSON).
		for (String json : getResources().getStringArray(R.array.donate_items)) {
			// An entry that is not valid JSON is skipped, so the list can be shorter than the
			// resource array.
			try {
				SkuDetails details = new SkuDetails(json);
				items.add(new DonateItem(details.getTitle(), details.getPrice(), details.getSku()));
			} catch (JSONException e) {
			}
		}

		ListView lv = (ListView) findViewById(R.id.donate_list);
		lv.setAdapter(new DonateListAdapter(this, items));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				purchase(items.get(position));
			}
		});

		initDrawler();
	}

	private void purchase(DonateItem item) {
		try {
			BillingService.purchase(item.getSku());
		} catch (IabException e) {
			Toast.makeText(this, getString(R.string.donate_not_paid), Toast.LENGTH_LONG).show();
			// Returning here leaves the premium flag untouched.
			return;
		}
		SharedPreferences.Editor edit = setting.edit();
		edit.putBoolean("pref_premium_features_unlocked", true);
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		edit.apply();
		Toast.makeText(this, getString(R.string.donate_thanks), Toast.LENGTH_LONG).show();
	}
}
