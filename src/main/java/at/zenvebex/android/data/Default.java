/*
 * Holds app-wide constants: storage paths, pin color codes, activity request codes, intent extra
 * keys, command codes and defaults for line width, map zoom and icon size. The storage paths are
 * computed once, when the class is first loaded, from the external storage directory, so
 * STORE_PATH has the form "<external>/mapin/" and always ends with a slash.
 */
package at.zenvebex.android.data;

import android.os.Environment;

/**
 * Only static members are declared, and all of them except ICON_SIZE are final.
 */
public class Default {

	public static final String BASE_PATH = "/";	
	
	// External Storage Path
	public static final String EXTERNAL_STORE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	// The name of the parent directory
	public static final String STORE_NAME = "mapin";
	// The default Location to the parent directory
	public static final String STORE_PATH = EXTERNAL_STORE_PATH + "/" + STORE_NAME + "/";

	// MapPin Color
	public static final int MAPIN_BLACK = 0;
	/**
	 * The eight pin colors use consecutive codes from 0 to 7, so a color code can also serve as an
	 * index.
	 */
	public static final int MAPIN_BLUE = 1;
	public static final int MAPIN_GREEN = 2;
	public static final int MAPIN_ORANGE = 3;
	public static final int MAPIN_RED = 4;
	public static final int MAPIN_TURQOUISE = 5;
	public static final int MAPIN_VIOLET = 6;
	public static final int MAPIN_YELLOW = 7;

	// REQUEST CODE
	public static final int REQUEST_CODE_OPEN_KML = 100;
	/**
	 * Request codes 100 to 102 differ from one another, so a result can be matched to the request
	 * that produced it.
	 */
	public static final int REQUEST_CODE_SETTING_MAPTYPE = 101;
	public static final int REQUEST_CODE_PREMIUM_LINKS = 102;

	// KEY
	public static final String COMMAND = "COMMAND";
	/**
	 * Each key string equals its constant name, so keys read back under the same constant always
	 * match.
	 */
	public static final String IMAGE_URI = "IMAGE_URI";
	public static final String IMAGE_INDEX = "IMAGE_INDEX";
	public static final String COMPAS_SERVICE = "COMPAS_SERVICE";
	public static final String COMPAS_PITCH = "COMPAS_PITCH";
	public static final String COMPAS_ROLL = "COMPAS_ROLL";
	public static final String COMPAS_YAW = "COMPAS_YAW";
	public static final String COMPAS_INCL = "COMPAS_INCL";
	
	// COMMANDs
	public static final int COMMAND_NEW_KML = 1;
	/**
	 * Command values 1 to 4 are stored under the COMMAND key.
	 */
	public static final int COMMAND_OPEN_KML = 2;
	public static final int COMMAND_SELECT_MAP = 3;
	public static final int COMMAND_SHARE = 4;

	// Line Width default
	public static final float DEFAULT_LINE_WIDTH = 2f;
	
	// default map zoom
	public static final int MAP_ZOOM = 17;
	
	// icon size
	public static int ICON_SIZE = 48;
}
