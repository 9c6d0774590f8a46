package at.zenvebex.android.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DouglasPeuckerReducer {

    /**
     * Keeps both endpoints plus every point that a split step finds farther than tolerance from
     * its chord.
     */
    static public List<LatLng> reduceWithTolerance(List<LatLng> latLngs, double tolerance){
        // Sonderfälle die nicht weiter behandelt werden
        int numberOfLatLngs = latLngs.size();
        // For fewer than three points or tolerance <= 0, the input list itself is returned, not a
        // copy.
        if (tolerance <= 0.0 || numberOfLatLngs < 3){
            return latLngs;
        }

        boolean[] anchorFlags = new boolean[numberOfLatLngs];
        // Zwischenpunkte zunächst nicht als Anker markieren
        for (int c = 1; c< numberOfLatLngs - 1; c++){
            anchorFlags[c] = false;
        }
        // Both endpoints always survive, so the result never has fewer than two points.
        anchorFlags[numberOfLatLngs-1] = true;
        anchorFlags[0] = true;

        // latLngs auseinanderlegen
        simplifyRange(latLngs,anchorFlags,tolerance,0,numberOfLatLngs-1);
        // latLangs neu zusammensetzen
        List<LatLng> simples = new ArrayList<LatLng>(numberOfLatLngs);
        // Anchors are gathered in index order, so the original point order is kept.
        for (int c=0; c<numberOfLatLngs; c++){
            if (anchorFlags[c]) simples.add(latLngs.get(c));
        }
        return simples;
    }

    /**
     * Marks the point between firstIdx and secondIdx that lies farthest from their chord, then
     * recurses into both halves.
     */
    static private void simplifyRange(List<LatLng> latLngs, boolean[] anchorFlags, double tolerance, int firstIdx, int secondIdx) {
        // Keine Unter-Ranges;  Stoppe Algorithmus
        if (secondIdx - firstIdx <= 1) return;

        // Suche Punkt  mit maximaler Distanz
        double maxDistance = 0.0;
        int maxDistanceIdx = 0;
        LatLng firstLoc = latLngs.get(firstIdx);
        LatLng secondLoc = latLngs.get(secondIdx);
        for (int c = firstIdx + 1; c < secondIdx; c++) {
            LatLng testLoc = latLngs.get(c);
            double testDistance = orthogonalDistance(testLoc, firstLoc, secondLoc);
            // The comparison is strict, so on a tie the earliest point wins, and a NaN distance is
            // never chosen.
            if (testDistance > maxDistance) {
                maxDistance = testDistance;
                maxDistanceIdx = c;
            }
        }
        // Keinen Punkt weiter teilen
        if (!(maxDistance > tolerance)) {
            // Stoppe Algorithmus
            return;
        }

        // Verwenden des gefunden choices der anchor-flags
        anchorFlags[maxDistanceIdx] = true;

        // Teile erste Hälfte der range
        simplifyRange(latLngs, anchorFlags, tolerance, firstIdx, maxDistanceIdx);
        // Teile zweite Hälfte der range.
        simplifyRange(latLngs, anchorFlags, tolerance, maxDistanceIdx, secondIdx);
    }

    // Abstand von testLoc zur Geraden durch firstLoc und secondLoc
    static public double orthogonalDistance(LatLng testLoc, LatLng firstLoc, LatLng secondLoc){
        // Latitude and longitude are used directly as plane coordinates, so distances and
        // tolerance are in degrees, not metres.
        double doubleArea = 0.5 * Math.abs(firstLoc.latitude * 1.0 * secondLoc.longitude +
                secondLoc.latitude * 1.0 * testLoc.longitude +
                testLoc.latitude * 1.0 * firstLoc.longitude -
                secondLoc.latitude * 1.0 * firstLoc.longitude -
                testLoc.latitude * 1.0 * secondLoc.longitude -
                firstLoc.latitude * 1.0 * testLoc.longitude);
        double dx = firstLoc.latitude - secondLoc.latitude;
        double dy = firstLoc.longitude - secondLoc.longitude;
        double baseDistance = Math.hypot(dx, dy);
        if (baseDistance == 0.0) {
            // Point distance to firstLoc, if base-Distance is zero.
            return Math.hypot(testLoc.latitude - firstLoc.latitude, testLoc.longitude - firstLoc.longitude);
        }
        return doubleArea / baseDistance * 2.0;
    }
}
