/*
 * Declares an empty class with no fields or methods.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

public class DescriptionData {


}
