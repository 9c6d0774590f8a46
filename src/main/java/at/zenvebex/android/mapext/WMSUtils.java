/*
 * Declares a public class with no members.
 */
package at.zenvebex.android.mapext;

public class WMSUtils {

}
