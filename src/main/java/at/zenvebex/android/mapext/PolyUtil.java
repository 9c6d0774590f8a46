/*
 * Converts between KML coordinate text, LatLng lists and the stored line-per-point text. It also
 * writes stored text out as KML coordinates, gx:coord elements, GPX route points and GPX track
 * points. Every reader of stored text goes through points, which splits lines and fields. Every
 * writer goes through append and format, which round longitude and latitude to eight decimals. The
 * encodeFromCoordinates methods return both the stored text and the parsed points in one
 * CoordinatesEncoded.
 */
package at.zenvebex.android.mapext;

import at.zenvebex.android.entity.CoordinatesEncoded;

import com.google.android.gms.maps.model.LatLng;

import org.mapsforge.core.model.BoundingBox;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored form of a line, ring or track (pol_coordinates, gon_outerBoundary, tra_coords): one
 * point per line as "longitude latitude altitude", as GPXHandle writes tracks, e.g.
 * "16.5 48.25 0.0\n". The methods here turn KML or point lists into that form and back into KML
 * and GPX text.
 */
public class PolyUtil {

    /**
     * Reads KML coordinates ("lon,lat[,alt]" tuples separated by white space) and keeps the
     * altitudes in the stored string. Tuples that are not numbers are skipped.
     */
    public static CoordinatesEncoded encodeFromCoordinates(String coordinates) {
        StringBuilder encoded = new StringBuilder();
        List<LatLng> points = new ArrayList<LatLng>();
        // Spaces around commas are removed first, so "16.5, 48.25" stays one tuple instead of
        // being split at the space.
        String text = coordinates == null ? "" : coordinates.trim().replaceAll("\\s*,\\s*", ",");
        for (String tuple : text.split("\\s+")) {
            String[] values = tuple.split(",");
            // Null or blank input yields one empty tuple here, so the result is an empty string
            // and an empty list.
            if (values.length < 2) {
                continue;
            }
            try {
                double lng = Double.parseDouble(values[0]);
                double lat = Double.parseDouble(values[1]);
                // An altitude that is not a number skips the whole tuple; a numeric one is
                // rewritten by String.valueOf, so "300" is stored as "300.0".
                String alt = values.length > 2 ? String.valueOf(Double.parseDouble(values[2])) : "0.0";
                points.add(new LatLng(lat, lng));
                // Worked: " 16.5, 48.25,300 16.6,48.3" gives "16.5 48.25 300.0\n16.6 48.3 0.0\n"
                // and two points.
                append(encoded, lng, lat, alt);
            } catch (NumberFormatException e) {
            }
        }
        return encoded(encoded.toString(), points);
    }

    public static CoordinatesEncoded encodeFromCoordinates(List<LatLng> points) {
        return encoded(encode(points), points);
    }

    public static String encode(List<LatLng> points) {
        StringBuilder encoded = new StringBuilder();
        for (LatLng point : points) {
            // The altitude is always written as 0.0 because a LatLng carries none.
            append(encoded, point.longitude, point.latitude, "0.0");
        }
        return encoded.toString();
    }

    public static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (String[] point : points(encoded)) {
            // Fields come longitude first; a line whose first two fields are not numbers makes
            // parseDouble throw NumberFormatException.
            points.add(new LatLng(Double.parseDouble(point[1]), Double.parseDouble(point[0])));
        }
        return points;
    }

    /** KML coordinates: "lon,lat,alt" tuples separated by spaces. */
    public static String decode2Coordinates(String encoded) {
        StringBuilder kml = new StringBuilder();
        for (String[] point : points(encoded)) {
            if (kml.length() > 0) {
                kml.append(' ');
            }
            // Example: stored "16.5 48.25 300.0\n16.6 48.3 0.0\n" gives "16.5,48.25,300.0
            // 16.6,48.3,0.0".
            kml.append(point[0]).append(',').append(point[1]).append(',').append(point[2]);
        }
        return kml.toString();
    }

    /** One gx:coord element a point, for a gx:Track. */
    public static String decode2KMLTrack(String encoded) {
        StringBuilder kml = new StringBuilder();
        for (String[] point : points(encoded)) {
            kml.append("\t\t\t<gx:coord>").append(point[0]).append(' ').append(point[1]).append(' ')
                    .append(point[2]).append("</gx:coord>\n");
        }
        return kml.toString();
    }

    /** One rtept element a point, for a GPX rte. */
    public static String decode2GPXLine(String encoded) {
        StringBuilder gpx = new StringBuilder();
        for (String[] point : points(encoded)) {
            // GPX puts latitude first; the altitude is not written.
            gpx.append("\t\t<rtept lat=\"").append(point[1]).append("\" lon=\"").append(point[0]).append("\"></rtept>\n");
        }
        return gpx.toString();
    }

    /** One trkpt element a point, for a GPX trkseg. */
    public static String decode2GPXTrack(String encoded) {
        StringBuilder gpx = new StringBuilder();
        for (String[] point : points(encoded)) {
            gpx.append("\t\t\t<trkpt lat=\"").append(point[1]).append("\" lon=\"").append(point[0]).append("\"></trkpt>\n");
        }
        return gpx.toString();
    }

    public static BoundingBox getMinMaxLatLng(List<LatLng> points) {
        // The bounds start inverted so the first point sets all of them; an empty list passes 90,
        // 180, -90 and -180 to BoundingBox unchanged.
        double minLat = 90, minLng = 180, maxLat = -90, maxLng = -180;
        for (LatLng point : points) {
            minLat = Math.min(minLat, point.latitude);
            minLng = Math.min(minLng, point.longitude);
            maxLat = Math.max(maxLat, point.latitude);
            maxLng = Math.max(maxLng, point.longitude);
        }
        // BoundingBox takes minimum latitude, minimum longitude, maximum latitude and maximum
        // longitude, in that order.
        return new BoundingBox(minLat, minLng, maxLat, maxLng);
    }

    private static CoordinatesEncoded encoded(String coordinates, List<LatLng> points) {
        CoordinatesEncoded encoded = new CoordinatesEncoded();
        encoded.setCoordinates(coordinates);
        encoded.setPoints(points);
        return encoded;
    }

    private static void append(StringBuilder encoded, double lng, double lat, String alt) {
        encoded.append(format(lng)).append(' ').append(format(lat)).append(' ').append(alt).append('\n');
    }

    private static String format(double value) {
        // Eight decimals, rounded half up, with trailing zeros removed and no exponent:
        // 16.123456789 becomes "16.12345679" and 48.25 stays "48.25".
        return BigDecimal.valueOf(value).setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Splits the stored string into {lon, lat, alt} texts. A decimal comma, as a German locale's
     * number format writes it, is read as a point.
     */
    private static List<String[]> points(String encoded) {
        List<String[]> points = new ArrayList<String[]>();
        if (encoded == null) {
            return points;
        }
        // Any run of CR and LF counts as one separator, so blank lines and Windows line ends never
        // yield an empty point.
        for (String line : encoded.split("[\\r\\n]+")) {
            String[] values = line.trim().replace(',', '.').split("\\s+");
            if (values.length >= 2) {
                // A missing altitude is filled with "0.0"; fields after the third are dropped.
                points.add(new String[] { values[0], values[1], values.length > 2 ? values[2] : "0.0" });
            }
        }
        return points;
    }
}
