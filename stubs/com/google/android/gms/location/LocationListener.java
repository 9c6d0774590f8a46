// Stand-in for Google Play services' LocationListener: receives the positions that FusedLocationProviderApi forwards from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
