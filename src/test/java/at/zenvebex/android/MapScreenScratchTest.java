package at.zenvebex.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapScreenScratchTest extends MapScreenTestBase {
    @Test
    public void scratch() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        GoogleMap map = activity.mapFragment.getGoogleMap();
        System.out.println("camera " + map.getCameraPosition() + " region " + map.getProjection().getVisibleRegion().latLngBounds);
        for (Marker m : map.getMarkers()) System.out.println(" m " + m.getTitle() + " " + m.getPosition() + " " + m.isVisible());
        System.out.println("lines " + map.getPolylines().size());
        activity.mapFragment.moveCamera(48.21, 16.37, 12f);
        idle();
        activity.mapFragment.requestUpdateMaping();
        idle();
        System.out.println("camera " + map.getCameraPosition() + " region " + map.getProjection().getVisibleRegion().latLngBounds);
        for (Marker m : map.getMarkers()) System.out.println(" m " + m.getTitle() + " " + m.getPosition() + " " + m.isVisible());
        System.out.println("lines " + map.getPolylines().size());
    }
}
