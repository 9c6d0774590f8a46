package at.zenvebex.mapin.nativemodules.parser.entity;

/**
 * The altitude mode of the geometry.
 */
public enum AltitudeModeEnum {
    /**
     * Constant names are spelled exactly as the KML altitudeMode values, case included.
     */
    clampToGround,
    relativeToGround,

    absolute,

    clampToSeaFloor,
    relativeToSeaFloor,
    clampedToGround
}
