/*
 * Precomputes the ellipsoid's third flattening and the series coefficients once in static fields;
 * latLon2UTM and utm2LatLon apply the forward and inverse sums of four terms each. The DMS helpers
 * split a decimal degree by floor and multiplication by 60, and dms2Decimal reverses them. The
 * instance methods keep no state.
 */
package at.zenvebex.android.utils;

import at.zenvebex.android.mapext.UTMPoint;

/**
 * Converts WGS84 latitude/longitude degrees to and from UTM (Krueger's series on the WGS84
 * ellipsoid), degrees-minutes-seconds and degrees with decimal minutes.
 */
public class CoordinateConversion {

	private static final double A = 6378137;
	private static final double F = 1 / 298.257223563;
	private static final double K0 = 0.9996;
	private static final double FALSE_EASTING = 500000;
	private static final double FALSE_NORTHING_SOUTH = 10000000;

	/**
	 * N is the third flattening and E the first eccentricity; every series below is a power series
	 * in N.
	 */
	private static final double N = F / (2 - F);
	private static final double E = Math.sqrt(F * (2 - F));
	/** Radius of the rectifying sphere. */
	private static final double RECT = A / (1 + N) * (1 + N * N / 4 + N * N * N * N / 64);
	private static final double[] ALPHA = {
			N / 2 - 2 * N * N / 3 + 5 * N * N * N / 16 + 41 * N * N * N * N / 180,
			13 * N * N / 48 - 3 * N * N * N / 5 + 557 * N * N * N * N / 1440,
			61 * N * N * N / 240 - 103 * N * N * N * N / 140,
			49561 * N * N * N * N / 161280 };
	private static final double[] BETA = {
			N / 2 - 2 * N * N / 3 + 37 * N * N * N / 96 - N * N * N * N / 360,
			N * N / 48 + N * N * N / 15 - 437 * N * N * N * N / 1440,
			17 * N * N * N / 480 - 37 * N * N * N * N / 840,
			4397 * N * N * N * N / 161280 };
	private static final double[] DELTA = {
			2 * N - 2 * N * N / 3 - 2 * N * N * N + 116 * N * N * N * N / 45,
			7 * N * N / 3 - 8 * N * N * N / 5 - 227 * N * N * N * N / 45,
			56 * N * N * N / 15 - 136 * N * N * N * N / 35,
			4279 * N * N * N * N / 630 };

	/**
	 * Degrees, minutes and seconds. The degrees carry the sign; minutes and seconds are positive.
	 */
	public static class DMS {
		public double dfDegree;
		public double dfMinute;
		public double dfSecond;
	}

	public static boolean validate(double latitude, double longitude) {
		return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}

	/** The zone is 1 to 60 by longitude; easting and northing are rounded to centimetres. */
	public UTMPoint latLon2UTM(double latitude, double longitude) {
		// Zones are 6 degrees wide from -180; longitude 16.37 gives floor(196.37 / 6) + 1 = 33,
		// and longitude 180 would give 61, so it is capped at 60.
		int zone = Math.min(60, (int) Math.floor((longitude + 180) / 6) + 1);
		double phi = Math.toRadians(latitude);
		double lambda = Math.toRadians(longitude - centralMeridian(zone));

		// t is the tangent of the conformal latitude, which takes the ellipsoid's eccentricity
		// into account.
		double t = Math.sinh(atanh(Math.sin(phi)) - E * atanh(E * Math.sin(phi)));
		double xi1 = Math.atan2(t, Math.cos(lambda));
		double eta1 = atanh(Math.sin(lambda) / Math.sqrt(1 + t * t));
		double xi = xi1;
		double eta = eta1;
		for (int j = 1; j <= 4; j++) {
			xi += ALPHA[j - 1] * Math.sin(2 * j * xi1) * Math.cosh(2 * j * eta1);
			eta += ALPHA[j - 1] * Math.cos(2 * j * xi1) * Math.sinh(2 * j * eta1);
		}
		double east = FALSE_EASTING + K0 * RECT * eta;
		// Southern latitudes get 10,000,000 m added so northings stay positive; latitude 0 counts
		// as north.
		double north = K0 * RECT * xi + (latitude < 0 ? FALSE_NORTHING_SOUTH : 0);
		return new UTMPoint(Math.round(east * 100) / 100.0, Math.round(north * 100) / 100.0, zone,
				latitude < 0 ? "S" : "N");
	}

	/** Returns {latitude, longitude, 0}; the hemisphere is "N" or "S". */
	public double[] utm2LatLon(double north, double east, int zone, String hemisphere) {
		// Only S, in either case and with surrounding spaces allowed, selects the southern offset;
		// any other text is taken as north.
		double xi = (north - ("S".equalsIgnoreCase(hemisphere.trim()) ? FALSE_NORTHING_SOUTH : 0)) / (K0 * RECT);
		double eta = (east - FALSE_EASTING) / (K0 * RECT);
		double xi1 = xi;
		double eta1 = eta;
		for (int j = 1; j <= 4; j++) {
			xi1 -= BETA[j - 1] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
			eta1 -= BETA[j - 1] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
		}
		// chi is the conformal latitude; the DELTA series turns it back into geodetic latitude.
		double chi = Math.asin(Math.sin(xi1) / Math.cosh(eta1));
		double phi = chi;
		for (int j = 1; j <= 4; j++) {
			phi += DELTA[j - 1] * Math.sin(2 * j * chi);
		}
		double lambda = Math.atan2(Math.sinh(eta1), Math.cos(xi1));
		return new double[] { Math.toDegrees(phi), centralMeridian(zone) + Math.toDegrees(lambda), 0 };
	}

	public DMS decimal2DMS(double value) {
		// Example: 48.2085 gives 48 degrees and 12.51 minutes, which here become 12 minutes and
		// 30.6 seconds.
		DMS dms = decimal2DMinute(value);
		double minutes = dms.dfMinute;
		dms.dfMinute = Math.floor(minutes);
		dms.dfSecond = (minutes - dms.dfMinute) * 60;
		return dms;
	}

	/** Degrees and decimal minutes; the seconds stay 0. */
	public DMS decimal2DMinute(double value) {
		DMS dms = new DMS();
		double abs = Math.abs(value);
		double degrees = Math.floor(abs);
		// The sign goes on the degrees only, so -0.5 gives degrees -0 and 30 minutes; the sign
		// survives only as negative zero in the double.
		dms.dfDegree = value < 0 ? -degrees : degrees;
		dms.dfMinute = (abs - degrees) * 60;
		return dms;
	}

	/** The sign of the degrees (also of -0) is the sign of the result. */
	public double dms2Decimal(double degree, double minute, double second) {
		// copySign keeps the sign of a -0 degree: degrees -0 with minutes 30 give -0.5, while 0
		// with 30 give 0.5.
		return Math.copySign(Math.abs(degree) + minute / 60 + second / 3600, degree);
	}

	private static int centralMeridian(int zone) {
		return zone * 6 - 183;
	}

	private static double atanh(double x) {
		// Inverse hyperbolic tangent from its log form, since java.lang.Math has none.
		return 0.5 * Math.log((1 + x) / (1 - x));
	}
}
