/*
 * App-wide constants: map zoom, colour codes, storage paths, command and extra keys, compass keys,
 * drawing sizes and request codes.
 */
package at.zenvebex.mapin.nativemodules.parser.data;

import android.os.Environment;

public class Default {
  public static final int MAP_ZOOM = 17;
  /**
   * The colour codes are declared out of numeric order but cover 0 to 7 with no repeats, so each
   * value maps to exactly one name.
   */
  public static final int MAPIN_BLACK = 0;
  public static final int MAPIN_BLUE = 1;
  public static final int MAPIN_RED = 4;
  public static final int MAPIN_GREEN = 2;
  public static final int MAPIN_YELLOW = 7;
  public static final int MAPIN_VIOLET = 6;
  public static final int MAPIN_ORANGE = 3;
  public static final int MAPIN_TURQOUISE = 5;


  public static final String STORE_NAME = "mapin";
  /**
   * Both paths are read from Environment once, when the class is first loaded, and do not follow
   * later changes.
   */
  public static final String EXTERNAL_STORE_PATH = Environment.getExternalStorageDirectory()
      .getAbsolutePath();
  /**
   * Ends with a slash, so a file name can be appended directly.
   */
  public static final String STORE_PATH = Environment.getExternalStorageDirectory()
      .getAbsolutePath() + "/" + STORE_NAME + "/";
  public static final String BASE_PATH = "/";

  public static final int COMMAND_NEW_KML = 1;
  public static final int COMMAND_OPEN_KML = 2;
  public static final int COMMAND_SELECT_MAP = 3;
  public static final int COMMAND_SHARE = 4;

  public static final String COMMAND = "COMMAND";
  public static final String IMAGE_URI = "IMAGE_URI";
  public static final String IMAGE_INDEX = "IMAGE_INDEX";

  // compass service
  public static final String COMPAS_SERVICE = "COMPAS_SERVICE";
  public static final String COMPAS_YAW = "COMPAS_YAW";
  public static final String COMPAS_PITCH = "COMPAS_PITCH";
  public static final String COMPAS_INCL = "COMPAS_INCL";
  public static final String COMPAS_ROLL = "COMPAS_ROLL";

  public static final float DEFAULT_LINE_WIDTH = 2.0f;
  /**
   * Not final, unlike the rest, so any code may change this shared value at run time.
   */
  public static int ICON_SIZE = 48;

  /**
   * The three request codes are distinct, so a result handler can tell them apart.
   */
  public static final int REQUEST_CODE_OPEN_KML = 100;
  public static final int REQUEST_CODE_SETTING_MAPTYPE = 101;
  public static final int REQUEST_CODE_PREMIUM_LINKS = 102;
}
