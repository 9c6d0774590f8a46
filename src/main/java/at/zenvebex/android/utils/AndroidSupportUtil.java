package at.zenvebex.android.utils;

import android.content.pm.PackageManager;

/**
 * Hilfsklasse für Android Support Funktionen
 */
public class AndroidSupportUtil {

    /**
     * True only when the array is non-empty and every entry is PERMISSION_GRANTED; an empty array
     * counts as refused.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Überprüfe Anzahl der Ergebnisse
        if (grantResults.length <= 0) {
            return false;
        }

        // Überprüfe jedes Ergebnis
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
