// Stand-in for Google Play services' MapsInitializer: the map stand-ins need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * Does nothing here; Play services sets up the Maps API before factory calls.
     */
    public static void initialize(Context context) {
    }
}
