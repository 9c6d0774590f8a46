/*
 * Feeds three placemarks of one file into a KMLHelper and reads back the children cursor of a
 * PlacemarkListAdapter built on the helper's feature cursor, checking the child order for each
 * ORDER_BY value. The order lives on the adapter, and children() asks it for a new children cursor
 * on every call, so each setOrderBy or setCurrentLocation shows on the next read.
 */
package at.zenvebex.android.adapters;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.data.UserData.ORDER_BY;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlacemarkListAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private KMLHelper helper;
    private PlacemarkListAdapter adapter;
    private Cursor groups;

    @Before
    public void setUp() {
        helper = new KMLHelper(context);
        // Inserted in this order, which ORIGIN returns unchanged.
        add("Zebra", 47.07, 15.44);
        add("alpha", -33.9, 151.2);
        add("Mitte", 48.2, 16.4);
        // All three share file id 1, so the feature cursor holds a single group.
        groups = helper.getFeatureListCursor();
        adapter = new PlacemarkListAdapter(groups, helper, context, null, false);
    }

    private void add(String name, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put("pla_file_id", 1L);
        values.put("pla_waypoint_type", 1);
        values.put("pla_name", name);
        values.put("pla_latitude", latitude);
        values.put("pla_longitude", longitude);
        helper.addPlacemark(values);
    }

    private List<String> children() {
        Cursor c = adapter.getChildrenCursor(groups);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            // Each cursor is closed after reading, since a new one is made on every call.
            names.add(c.getString(c.getColumnIndex("pla_name")));
        }
        c.close();
        return names;
    }

    @Test
    public void placemarksOfAFeatureAreItsChildrenByNameOrInTheirOwnOrder() {
        assertEquals(1, groups.getCount());
        adapter.setOrderBy(ORDER_BY.ALPHABE_ASC);
        // alpha before Mitte shows that the name order ignores case; a plain character order would
        // put lowercase alpha after both capitalised names.
        assertEquals("[alpha, Mitte, Zebra]", children().toString());
        adapter.setOrderBy(ORDER_BY.ALPHABE_DESC);
        assertEquals("[Zebra, Mitte, alpha]", children().toString());
        adapter.setOrderBy(ORDER_BY.ORIGIN);
        assertEquals("[Zebra, alpha, Mitte]", children().toString());
    }

    @Test
    public void distanceOrderKeepsThePreviousOrderUntilALocationIsKnown() {
        adapter.setOrderBy(ORDER_BY.ALPHABE_ASC);
        // Without a location the distance order has nothing to measure from, and the children keep
        // the previous alphabetical order.
        adapter.setOrderBy(ORDER_BY.DISTANCE_DESC);
        assertEquals("[alpha, Mitte, Zebra]", children().toString());

        Location vienna = new Location("test");
        vienna.setLatitude(48.21);
        vienna.setLongitude(16.37);
        adapter.setCurrentLocation(vienna);
        // From the set point Mitte is a few hundredths of a degree away, Zebra about one degree,
        // and alpha in the southern hemisphere far to the east, so farthest first gives alpha,
        // Zebra, Mitte.
        assertEquals("[alpha, Zebra, Mitte]", children().toString());
        adapter.setOrderBy(ORDER_BY.DISTANCE_ASC);
        assertEquals("[Mitte, Zebra, alpha]", children().toString());
    }
}
