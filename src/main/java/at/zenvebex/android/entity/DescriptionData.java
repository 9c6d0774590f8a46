/*
 * Declares an empty class with no fields or methods.
 */
package at.zenvebex.android.entity;

public class DescriptionData {
}
