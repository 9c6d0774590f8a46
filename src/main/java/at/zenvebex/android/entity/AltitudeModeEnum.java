/*
 * Enumerates altitude modes; each constant's name is its text form.
 */
package at.zenvebex.android.entity;

public enum AltitudeModeEnum {
 clampToGround, relativeToGround, absolute, clampToSeaFloor, relativeToSeaFloor, clampedToGround
}
