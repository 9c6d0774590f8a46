/*
 * Immutable holder of one UTM position; the constructor does not check the zone range or the
 * hemisphere text.
 */
package at.zenvebex.android.mapext;

/**
 * A UTM position: easting and northing in metres, the zone 1 to 60 and the hemisphere "N" or "S".
 */
public class UTMPoint {

	public final double east;
	public final double north;
	public final int zone;
	public final String hemisphere;

	public UTMPoint(double east, double north, int zone, String hemisphere) {
		this.east = east;
		this.north = north;
		this.zone = zone;
		this.hemisphere = hemisphere;
	}
}
