/*
 * Declares a class with no fields or methods, so there is nothing here to call.
 */
package at.zenvebex.android.utils;

public class LatLon2UTMUtils {
}
