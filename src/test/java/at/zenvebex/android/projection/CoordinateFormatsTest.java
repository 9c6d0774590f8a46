/*
 * Compares coordinate conversions with fixed expected values and checks that they round trip.
 * CoordinateConversion handles UTM, degrees, minutes and seconds and decimal minutes. Projection
 * subclasses handle the EPSG systems, always called with longitude first. Where both give UTM,
 * their results must agree.
 */
package at.zenvebex.android.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.zenvebex.android.mapext.UTMPoint;
import at.zenvebex.android.utils.CoordinateConversion;
import at.zenvebex.android.utils.CoordinateConversion.DMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The coordinate formats the point editor and the share text offer: UTM, DMS and decimal
 * minutes through CoordinateConversion, the EPSG systems through Projection.fromWgs84(lng, lat).
 * Expected values were computed apart from this code (Krueger series for transverse Mercator,
 * a ln tan(pi/4 + lat/2) for Web Mercator, the EPSG formulas for Lambert conic 2SP, and a
 * position-vector Helmert shift for the towgs84 of EPSG:31256).
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateFormatsTest {

    private final CoordinateConversion converter = new CoordinateConversion();

    @Test
    public void utmAndDegreeFormatsGiveKnownValuesAndRoundTrip() {
        UTMPoint vienna = converter.latLon2UTM(48.2, 16.37);
        assertEquals(33, vienna.zone);
        assertEquals("N", vienna.hemisphere);
        // Easting and northing are in metres with a tolerance of 0.01; in the north, northing
        // counts from the equator.
        assertEquals(601799.15, vienna.east, 0.01);
        assertEquals(5339437.15, vienna.north, 0.01);

        UTMPoint sydney = converter.latLon2UTM(-33.8688, 151.2093);
        assertEquals(56, sydney.zone);
        assertEquals("S", sydney.hemisphere);
        // South of the equator UTM northing counts from a false origin of 10,000,000 m, so a point
        // near 34 degrees south still has a large positive northing.
        assertEquals(334368.63, sydney.east, 0.01);
        assertEquals(6250948.35, sydney.north, 0.01);
        // Going back from the southern UTM values must give the start point to within 1e-6
        // degrees.
        double[] back = converter.utm2LatLon(sydney.north, sydney.east, sydney.zone, sydney.hemisphere);
        assertEquals(-33.8688, back[0], 1e-6);
        assertEquals(151.2093, back[1], 1e-6);

        // For -48.2125: 0.2125 × 60 = 12.75 minutes, giving 12 minutes and 0.75 × 60 = 45 seconds;
        // only the degree part carries the sign.
        DMS dms = converter.decimal2DMS(-48.2125);
        assertEquals(-48, dms.dfDegree, 0);
        assertEquals(12, dms.dfMinute, 0);
        assertEquals(45, dms.dfSecond, 1e-6);
        assertEquals(-48.2125, converter.dms2Decimal(dms.dfDegree, dms.dfMinute, dms.dfSecond), 1e-9);
        // 0.37 × 60 = 22.2 decimal minutes.
        DMS minutes = converter.decimal2DMinute(16.37);
        assertEquals(16, minutes.dfDegree, 0);
        assertEquals(22.2, minutes.dfMinute, 1e-9);
        // the editor negates "0" degrees typed with S: the sign of -0 must survive
        assertEquals(-0.5, converter.dms2Decimal(-0.0, 30, 0), 1e-9);

        // validate accepts the extremes, latitude -90 and longitude 180, and rejects 360 for both.
        assertTrue(CoordinateConversion.validate(-90, 180));
        assertFalse(CoordinateConversion.validate(360, 360));
    }

    @Test
    public void epsgProjectionsGiveKnownValues() {
        // Both Web Mercator classes must give the same values and round trip to within 1e-9
        // degrees.
        for (Projection mercator : new Projection[] { new EPSG3857(), new EPSG900913() }) {
            MapPos p = mercator.fromWgs84(16.37, 48.2);
            assertEquals(1822300.06, p.x, 0.01);
            assertEquals(6140192.44, p.y, 0.01);
            MapPos back = mercator.toWgs84(p.x, p.y);
            assertEquals(16.37, back.x, 1e-9);
            assertEquals(48.2, back.y, 1e-9);
        }

        // UTM zone 35: on its central meridian the easting is 500000; off it, Projection and
        // CoordinateConversion agree
        MapPos central = new EPSG32635().fromWgs84(27, 45);
        assertEquals(500000, central.x, 0.01);
        assertEquals(4982950.40, central.y, 0.01);
        MapPos bucharest = new EPSG32635().fromWgs84(26.1, 44.5);
        UTMPoint utm = converter.latLon2UTM(44.5, 26.1);
        assertEquals(35, utm.zone);
        // Zone 35's central meridian is 27 degrees, so this point lies 0.9 degrees west of it, and
        // the two UTM implementations must agree there to 0.01 m.
        assertEquals(utm.east, bucharest.x, 0.01);
        assertEquals(utm.north, bucharest.y, 0.01);

        // These three pass degrees through unchanged, with zero tolerance.
        for (Projection degrees : new Projection[] { new EPSG4326(), new CRS84(), new UTM_WGS84() }) {
            MapPos p = degrees.fromWgs84(16.37, 48.2);
            assertEquals(16.37, p.x, 0);
            assertEquals(48.2, p.y, 0);
        }
    }

    @Test
    public void typedInEpsgCoordinatesGoBackToWgs84() {
        // {lng, lat, x, y}: Stephansdom in MGI (datum shifted), Poland, Tallinn, east of UTM 35's meridian
        Projection[] projections = { new EPSG31256(), new EPSG2180(), new EPSG3301(), new EPSG32635() };
        double[][] known = { { 16.373118, 48.208493, 3046.10, 341121.92 }, { 21, 52, 637253.16, 461197.24 },
                { 24.753, 59.437, 542729.32, 6589035.89 }, { 28.5, 44, 620261.67, 4872966.51 } };
        // Each row is checked both ways: forward to within 0.01 in x and y, back to within 1e-7
        // degrees, with the projection's name as the failure message.
        for (int i = 0; i < known.length; i++) {
            MapPos p = projections[i].fromWgs84(known[i][0], known[i][1]);
            assertEquals(projections[i].name(), known[i][2], p.x, 0.01);
            assertEquals(projections[i].name(), known[i][3], p.y, 0.01);
            MapPos back = projections[i].toWgs84(known[i][2], known[i][3]);
            assertEquals(projections[i].name(), known[i][0], back.x, 1e-7);
            assertEquals(projections[i].name(), known[i][1], back.y, 1e-7);
        }
    }
}
