package at.zenvebex.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import at.zenvebex.android.data.Default;
import at.zenvebex.android.service.CompasSensorService;
import at.zenvebex.androidsvg.SVG;
import at.zenvebex.map.MapGroup;
import at.zenvebex.mapin.OfflineMapActivity;
import at.zenvebex.mapin.R;

import com.facebook.share.internal.LikeButton;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.SecretKey;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import unnamed.MapGroupListToken;
import unnamed.StartCompasSensorThread;
import unnamed.StopCompasSensorThread;

public class Utils {

    public static final String MAP_DOWNLOAD_PATH = "/maps_downloads/";
    public static final String PLUS_ONE = "com.google.android.gms.plus.action.PLUS_ONE";
    public static final String UNDO_PLUS_ONE = "com.google.android.gms.plus.action.UNDO_PLUS_ONE";
    /**
     * Both paths are resolved once, when the class loads, from the external storage directory at
     * that moment.
     */
    public static final String DROPBOX_PATH = Environment.getExternalStorageDirectory()+"/android/data/com.dropbox.android/files/scratch";
    /**
     * The trailing slash lets callers append a file name directly.
     */
    public static final String STORE_PATH = Environment.getExternalStorageDirectory()+"/mapin/";

	/* Image types */
	public static final int IMAGE_JPG = 1;
	public static final int IMAGE_PNG = 2;
	public static final int IMAGE_SVG = 3;
	
	public static final long MINIMUM_MEM_FREE_4_IMAGE_CREATE = 5;
	
	public static DecimalFormat DECIMAL_FORMAT;
    static {
    	// Pinning US symbols with a '.' separator keeps the output the same whatever the device
    	// locale is.
    	DecimalFormatSymbols dfs=DecimalFormatSymbols.getInstance(Locale.US);
    	dfs.setDecimalSeparator('.');
    	// The pattern has no grouping and keeps at most eight fraction digits, dropping trailing
    	// zeros: 12.50 gives "12.5" and 0.123456789 rounds to "0.12345679".
    	DECIMAL_FORMAT = new DecimalFormat("###.########",dfs);
    }
	
	/**
	 * Both bounds are inclusive: min 3, max 5 gives nextInt(3), so 0..2, plus 3, so 3..5. If max
	 * is below min, the bound is zero or negative and nextInt throws.
	 */
	public static int randInt(int min, int max) {

	    Random rand = new Random();

	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	    return randomNum;
	}

    /**
     * Returns a SHA1-Hash Code for a Plaintext String
     *
     * @param	plainText The plain text you want to hash
     * @return			  The hashcode or the plaintext if the SHA-1 is not available
     */
    public static String sha1Hash(String plainText) {
        String hash = "";

        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-1");

            // The digest is taken over the UTF-8 bytes, so the same text gives the same hash on
            // every device; a null plainText throws here.
            byte[] messageDigest = plainText.getBytes("UTF-8");
            algorithm.update(messageDigest, 0, messageDigest.length);
            byte[] digested = algorithm.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte b : digested) {
                // Each byte becomes two upper-case hex digits, so a SHA-1 result is always 40
                // characters.
                hexString.append(String.format("%02X", b));
            }
            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback returns the input unchanged, so a caller cannot tell a hash from an
            // unhashed value.
            hash = plainText;
        } catch (UnsupportedEncodingException e) {
            hash = plainText;
        }

        return hash;
    }

    /**
     * Returns a human readable File Size from No. of Bytes
     *
     * @param		size In Bytes
     * @return			 The file size in its human readable form
     */
    public static String readableFileSize(long size) {
        // Zero and negative sizes return "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The unit index is floor(log1024(size)): 1536 gives about 1.058, so 1, and 1536/1024
        // formats as "1.5 KB"; 1023 stays at index 0 and gives "1,023 B".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        // This DecimalFormat uses the device locale, so the grouping and decimal marks vary by
        // locale.
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Checks if a file exists
     *
     * @param		fullFilePath (path and full filename) to check the existance
     * @return			 TRUE if the file exists, FALSE otherwise
     */
    public static boolean fileExists(String fullFilePath) {
        File check = new File(fullFilePath);
        return check.exists();
    }

    /**
     * Copies the content behind sourceUri into targetDir under a new name built from the current
     * time in milliseconds plus an extension, and returns that File. Any failure is swallowed, so
     * the returned File may be missing or partly written, and it is null only if the error comes
     * before the name is made.
     */
    public static File copyImageFile(Context context, Uri sourceUri, String targetDir) {
        File newFile = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File targetPath = new File(targetDir);
            if (!targetPath.exists()) {
                // The mkdirs result is not checked; an unwritable directory only shows up as a
                // failure when the stream opens, which the catch swallows.
                targetPath.mkdirs();
            }
            byte[] buffer = new byte[1024];

            // PNG and SVG get their own extension; every other type, including unknown ones, is
            // saved as .jpg.
            int imageType = getImageType(context, sourceUri);
            String extension = ".jpg";
            if (imageType == Utils.IMAGE_PNG) {
                extension = ".png";
            } else if (imageType == Utils.IMAGE_SVG) {
                extension = ".svg";
            }

            String timeStamp = String.valueOf(Calendar.getInstance()
                    .getTimeInMillis());
            newFile = new File(targetPath, timeStamp + extension);

            in = context.getContentResolver().openInputStream(sourceUri);
            // If the resolver gives no stream, no file is created, yet the File object is still
            // returned.
            if (in != null) {
                out = new FileOutputStream(newFile);
                int read;

                while ((read = in.read(buffer)) > 0) {
                    // Only the bytes filled by this read are written, so a short last chunk
                    // doesn't add stale buffer data.
                    out.write(Arrays.copyOfRange(buffer, 0, Math.max(0, read)));
                }
            }

        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return newFile;
    }

    /**
     * Checks if the device runs an OS version older than honeycomb (API 11)
     *
     * @return		boolean		true if the API level is below 11
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT < 11;
    }

    /**
     * Loads the encrypted maps json from the raw resource, decrypts it
     * and converts it into a list of map groups
     *
     * @param		context
     *              To retrieve the resource stream from
     * @param		stringUtils
     *              Used to decrypt the json
     * @param		key
     *              The key for decryption
     * @return			 The map groups, or null if the json could not be decrypted
     */
    public static List<MapGroup> getJsonObjectFromRaw(OfflineMapActivity context, StringUtils stringUtils, SecretKey key) {
        // read from local file
        InputStream is = context.getResources().openRawResource(R.raw.maps);

        // The whole raw resource is read into memory 1024 chars at a time before decryption, since
        // decrypt works on one complete string.
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }
        catch (IOException e) {}
        finally {
            // Closing the resource stream here also ends the reader built on top of it.
            try { is.close(); } catch (IOException e) {}
        }

        List<MapGroup> maps = null;

        try {
            // Gson needs a full generic Type to build the list elements; MapGroupListToken
            // supplies it.
            Type type = new MapGroupListToken().getType();
            Gson gson = new Gson();
            // Only a CryptoException is caught and leaves maps null. A JSON parse error from Gson
            // is unchecked and reaches the caller.
            maps = gson.fromJson(stringUtils.decrypt(key, writer.toString()), type);
        }
        catch (StringUtils.CryptoException e) {}

        return maps;
    }

    /**
     * Checks if a folder in filesystem is writeable
     *
     * @param		name		Full path and foldername
     * @return					true, if folder is writeable, otherwise false
     */
    public static boolean checkFsWritable(String name) {
        return checkFsWritable(new File(name));
    }

    /**
     * Checks if a folder is writeable
     *
     * @param		directory	The folder you want to check
     * @return					true, if folder is writeable, otherwise false
     */
    public static boolean checkFsWritable(File directory) {
        // Every call logs the path at error level.
        Log.e("Check Folder", directory.getAbsolutePath());
        if (!directory.isDirectory()) {
            // A missing path is created with all its parents. A path that exists as a regular file
            // fails mkdirs and returns false.
            if (!directory.mkdirs()) {
                return false;
            }
        }

        return directory.canWrite();
    }

    /**
     * isTabletLandscape
     * 
     * Check if the current device is a tablet and if the orientation is landscape
     *
     * @param	context	Application context
     * @return	true	If the current device is a tablet and if the orientation is landscape
     */
    public static boolean isTabletLandscape(Context context) {
    	// Any exception while reading the metrics gives false.
    	try {
    		
    		//first check the sreen size
	    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    	float x = 0, y = 0;
	    	
	    	// Pixels divided by dots per inch gives each side in physical inches. For example,
	    	// 1920x1200 at 224 dpi is about 8.57 by 5.36 inches, a diagonal near 10.1.
	    	x = dm.widthPixels/dm.xdpi;
	    	y = dm.heightPixels/dm.ydpi;
	    	double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	    	
	    	// A diagonal of at least 6 inches counts as a tablet, and a width greater than the
	    	// height counts as landscape; a square screen is never landscape.
	    	if(screenInches >= 6.0 && x > y) return true;
	    	
    	} catch(Exception ex) { }
        return false;
    }

    /**
     * isTablet
     * 
     * Check if the current device is a tablet
     *
     * @param	activity	Activity to get the display from
     * @return	true	If the current device is a tablet
     */
    public static boolean isTablet(Activity activity){
		// Stays 0 if the metrics can't be read, which the final check treats as not a tablet.
		double selectedSize = 0;

		try {			
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			
			float x = 0, y = 0;
			// The window metrics are the starting values; below API 17 they can leave out the
			// system bars, so the raw size is preferred below.
			int mWidthPixels = dm.widthPixels;
			int mHeightPixels = dm.heightPixels;
	
		   // On API 14 to 16 the full panel size comes from getRawWidth and getRawHeight, called
		   // by reflection. If that fails, the window metrics stay in use.
		   if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)//for SDK 14 to 16
		   {
		       try
		       {
		           mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
		           mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
		       }
		       catch (Exception ignored)
		       {
		       }
		   }
		   else if (Build.VERSION.SDK_INT >= 17)//for SDK 17 and above
		   {
		       try
		       {
		           Point realSize = new Point();
		           // From API 17, getRealSize fills the Point with the full display size,
		           // including areas the system uses.
		           Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
		           mWidthPixels = realSize.x;
		           mHeightPixels = realSize.y;
		       }
		       catch (Exception ignored)
		       {
		       }
		   }
		
		   x = mWidthPixels / dm.xdpi;
		   y = mHeightPixels / dm.ydpi;
		   // Unlike isTabletLandscape, orientation plays no part here. For example, 1080x1920 at
		   // 480 dpi is 2.25 by 4.0 inches, a diagonal of about 4.59, so not a tablet.
		   selectedSize = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		} catch (Exception e) {
			return false;
		}
		
		// calculate Tablet
		if (selectedSize >= 6) {
			return true;
		} else {
			return false;
		}
	}
    
    
    /**
     * isMobilePortrait
     * 
     * Check if the current device is a mobile and if the orientation is portrait
     *
     * @param	context	Application context
     * @return	true	If the current device is a mobile and if the orientation is portrait
     */
    public static boolean isMobilePortrait(Context context) {
    	try {
	    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    	float x = 0, y = 0;
	    	
	    	x = dm.widthPixels/dm.xdpi;
	    	y = dm.heightPixels/dm.ydpi;
	    	double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	    	
	    	// The mirror of isTabletLandscape: under 6 inches and taller than wide. For example,
	    	// 720x1280 at 320 dpi gives 2.25 by 4.0 inches, about 4.59, so true.
	    	if(screenInches < 6.0 && y > x) return true;
    	} catch(Exception ex) { }
    	return false;
    }

    /**
     * dp2px
     * 
     * Converts a dp pixel value into real pixels
     *
     * @param	context	Application context to get the display metrics
     * @param	dp		The dp pixels to convert
     * @return	float	The real pixel value
     */
    public static float dp2px(Context context, int dp) {
        Resources r = context.getResources();
        // The value is scaled by the display density: 16 dp at density 2.0 gives 32.0 px.
        float px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            r.getDisplayMetrics()
        );
        return px;
    }
    
    /**
     * Decodes the image at filePath, scaled down so that it lands near 96 pixels on its shorter
     * side.
     */
    public static Bitmap decodeFile2Bitmap(String filePath, int width, int height) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
	    // no pixels; its return value is ignored.
	    BitmapFactory.decodeFile(filePath,options);

	    // Calculate inSampleSize
	    options.inJustDecodeBounds = false;
	    // The flag must be reset before the second decode, or that call would again return no
	    // bitmap.
	    options.inSampleSize = calculateInSampleSize(options,96);
	    
	    // BitmapFactory returns null when the file can't be decoded.
	    return BitmapFactory.decodeFile(filePath,options);
	}
    
    /**
     * Picks a decode divisor from the bounds already in options, aiming at 96 pixels.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int inSampleSizeMax) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// A value of 1 decodes at full size; images no bigger than 96 in both dimensions keep it.
		int inSampleSize = 1;

		// the target size is always 96 pixels
		if (height > 96 || width > 96) {

		    // Calculate ratios of height and width to requested height and width
		    final int heightRatio = Math.round((float) height / 96f);
		    // For example, 1000x600 gives widthRatio round(10.42) = 10 and heightRatio round(6.25)
		    // = 6, so 6 is chosen; BitmapFactory rounds a sample size down to a power of two, so 6
		    // acts as 4.
		    final int widthRatio = Math.round((float) width / 96f);

		    // Choose the smallest ratio as inSampleSize value, this will guarantee
		    // a final image with both dimensions larger than or equal to the
		    // requested height and width.
		    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		
		return inSampleSize;
	}
    
    /**
     * Starts the CompasSensor Service in an extra thread if not yet running
     *
     * @param	context	Application context
     */
    public static void startCompasSensorService(Context context) {
    	// The running check comes first, so a new StartCompasSensorThread is made only when the
    	// service isn't found among running services.
    	if(!isCompasSensorServiceRunning(context)) {
	    	new StartCompasSensorThread(context).start();
    	}
    }
    
    /**
     * Stops the CompasSensor Service in an extra thread if running
     *
     * @param	context	Application context
     */
    public static void stopCompasSensorService(Context context) {
    	if(isCompasSensorServiceRunning(context)) {
	    	// A StopCompasSensorThread is created only when the service is found running;
	    	// otherwise nothing happens.
	    	new StopCompasSensorThread(context).start();
    	}
    }
    
    /**
     * Checks if the CompasSensor Service is running
     *
     * @param	context	Application context
     * @return	true	If the service is already running
     */
    private static boolean isCompasSensorServiceRunning(Context context) {
	    boolean bRet = false;

	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    if (am != null) {

	        // Integer.MAX_VALUE asks for every running service the system will report.
	        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

	        if (services != null) {

	            for (Iterator<ActivityManager.RunningServiceInfo> iter = services.iterator(); iter.hasNext();) {

	                ActivityManager.RunningServiceInfo runningServiceInfo =  iter.next();

	                // The match uses the fully qualified class name of CompasSensorService, and
	                // the loop stops at the first hit.
	                if (CompasSensorService.class.getName().equals(runningServiceInfo.service.getClassName())) {

	                    bRet = true;
	                    break;
	                }
	            }
	        }
	    }
	    return bRet;
	}
    
    /**
     * Builds a style key from whichever arguments are non-null, in the order icon, label, line,
     * poly. Only the icon part adds a '-' between its fields; the parts themselves are joined with
     * no separator. If every argument is null, the result is "".
     */
    public static String generateStyleId(Integer iconColor, String iconHref, Integer labelColor, Integer lineColor, Integer lineWidth, Integer polyColor, Integer polyFill, Integer polyOutline) {
		String styleId = "";
		// Shared by all sections, and each section sets it before use, so a colour from one
		// section can't leak into the next.
		String resultColorString = null;
		
		if(iconHref != null || iconColor != null) {
			if(iconHref != null) {
				// The path is cut to its last segment: "icons/pin-2.png" becomes "pin-2.png".
				if(iconHref.contains("/"))
					iconHref = iconHref.substring(iconHref.lastIndexOf('/')+1);
				
				// The name is then cut before its first '-': "pin-2.png" becomes "pin". A name
				// with no '-' keeps its extension, so "pin.png" stays "pin.png".
				if(iconHref.contains("-"))
					iconHref = iconHref.substring(0, iconHref.indexOf('-'));
			} else {
				iconHref = null;
			}
			
			if(iconColor != null)
				resultColorString = PlacemarkUtils.getBGRColorString(iconColor);
			
			// Colour strings longer than six characters keep only their last six. An href of "pin"
			// and an eight-character colour "ff0000ff" give "icon-pin-0000ff".
			styleId = "icon" + ( (iconHref != null) ? "-"+iconHref : "" ) + ( (resultColorString != null) ? "-"+((resultColorString.length() > 6) ? resultColorString.substring(resultColorString.length()-6) : resultColorString) : "" );
		}
		
		if(labelColor != null) {
			resultColorString = PlacemarkUtils.getBGRColorString(labelColor);
			// This is appended straight after the icon part, giving for example
			// "icon-pinlabel-00ff00".
			styleId += "label-"+((resultColorString.length() > 6) ? resultColorString.substring(resultColorString.length()-6) : resultColorString);
		}
		
		if(lineColor != null || lineWidth != null) {
			if(lineColor != null)
				resultColorString = PlacemarkUtils.getBGRColorString(lineColor);
			else
				resultColorString = null;
			
			// Width comes before colour: width 3 with no colour gives "line-w3".
			styleId += "line" + ( (lineWidth != null) ? "-w"+lineWidth : "" ) + ( (resultColorString != null) ? "-"+((resultColorString.length() > 6) ? resultColorString.substring(resultColorString.length()-6) : resultColorString) : "" );
		}
		
		if(polyColor != null || polyFill != null || polyOutline != null) {
			if(polyColor != null)
				resultColorString = PlacemarkUtils.getBGRColorString(polyColor);
			else
				resultColorString = null;
			
			// Fill and outline come before colour: fill 1, outline 0 and no colour give
			// "poly-f1-u0".
			styleId += "poly" + ( (polyFill != null) ? "-f"+polyFill : "" ) + ( (polyOutline != null) ? "-u"+polyOutline : "" ) + ( (resultColorString != null) ? "-"+((resultColorString.length() > 6) ? resultColorString.substring(resultColorString.length()-6) : resultColorString) : "" );
		}

		return styleId;
	}

    public static boolean isInternetAvailable(Context context) {

        // A null context returns false before any system service is looked up.
        if(context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, and that case returns false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts as available.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Returns the display name of a content URI, or the last path segment of a file URI. Any other
     * scheme, or a failed query, gives "".
     */
    public static String getUriFileName(Context context, Uri uri) {
        String result = "";

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                // A null cursor throws here, and the catch turns that into an empty result.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        // DISPLAY_NAME is read only when the column exists; its value can be null,
                        // and null is passed on.
                        result = cursor.getString(index);
                    }
                }
            } catch (Exception ex) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            result = uri.getPath();
        }

        Log.e("getUriFileName", result);
        // Only the text after the last '/' is kept: a file path ".../maps/b.kml" gives "b.kml". A
        // null result is returned as null.
        return result != null && result.contains("/") ? result.substring(result
                .lastIndexOf('/') + 1) : result;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive, and it stops the manufacturer from being repeated
        // when the model already names it.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character is changed; the rest of the string is left as it is.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static long freeMemory() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long allocatedMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        // Result is the maximum heap minus the heap in use, in whole megabytes. For example, max
        // 256 MB, total 64 MB and free 16 MB means 48 MB in use, so it returns 208.
        return (maxMemory - (allocatedMemory - freeMemory)) / 1024 / 1024;
    }

    public static String getMeasureText(Context context, SharedPreferences sp, int type, double distance, double area) {
        return getMeasureText(context, sp, type, distance, area, false);
    }

    /**
     * Builds a label for a measured shape in the user's chosen units. When shortText is set, the
     * words become the letters D, P or A.
     */
    public static String getMeasureText(Context context, SharedPreferences sp, int type, double distance, double area, boolean shortText) {
        String measureText = "";

        // A distance of zero or less returns "" for every type, even when an area is given.
        if(distance > 0) {
            MeasureConvert.UNITS_DISTANCE distanceUnit;

            try {
                // The preference holds an enum constant name. A missing or unknown name makes
                // valueOf throw, and the catch falls back to m.
                distanceUnit = MeasureConvert.UNITS_DISTANCE.valueOf(sp.getString("pref_metric_units_distance", context.getString(R.string.default_pref_metric_units_distance)));
            } catch (Exception e) {
                distanceUnit = MeasureConvert.UNITS_DISTANCE.m;
            }

            try {
                // types with a distance only
                if(type == 2 || type == 4) {
                    double tempDistance = MeasureConvert.convertDistance(distance, distanceUnit);
                    // Values of 1000 or more are shown with no decimals and smaller ones with two:
                    // 1234.567 gives "1235" and 12.345 gives "12.35". String.format uses the
                    // device locale for the decimal mark.
                    if (tempDistance >= 1000) {
                        measureText = String.format("%s: %.0f %s", (shortText ? "D" : context.getString(R.string.label_details_distance)), tempDistance, MeasureConvert.getDistanceName(context, distanceUnit));
                    } else {
                        measureText = String.format("%s: %.2f %s", (shortText ? "D" : context.getString(R.string.label_details_distance)), tempDistance, MeasureConvert.getDistanceName(context, distanceUnit));
                    }

                // type with perimeter and area
                } else if(type == 3 && area > 0) {
                    MeasureConvert.UNITS_AREA areaUnit;

                    try {
                        areaUnit = MeasureConvert.UNITS_AREA.valueOf(sp.getString("pref_metric_units_area", context.getString(R.string.default_pref_metric_units_area)));
                    } catch (Exception e) {
                        // An unreadable area preference falls back to ha.
                        areaUnit = MeasureConvert.UNITS_AREA.ha;
                    }

                    double tempDistance = MeasureConvert.convertDistance(distance, distanceUnit);
                    if(tempDistance >= 1000) {
                        measureText = String.format("%s: %.0f %s", (shortText ? "P" : context.getString(R.string.label_details_perimeter)), tempDistance, MeasureConvert.getDistanceName(context, distanceUnit));
                    } else {
                        measureText = String.format("%s: %.2f %s", (shortText ? "P" : context.getString(R.string.label_details_perimeter)), tempDistance, MeasureConvert.getDistanceName(context, distanceUnit));
                    }

                    // The variable is reused for the converted area, and the same 1000 threshold
                    // applies.
                    tempDistance = MeasureConvert.convertArea(area, areaUnit);
                    if(tempDistance >= 1000) {
                        // The area line is joined to the perimeter line with an HTML line break,
                        // not a newline character.
                        measureText += String.format("<br/>%s: %.0f %s", shortText ? "A" : context.getString(R.string.label_details_area), tempDistance, MeasureConvert.getAreaName(context, areaUnit));
                    } else {
                        measureText += String.format("<br/>%s: %.2f %s", shortText ? "A" : context.getString(R.string.label_details_area), tempDistance, MeasureConvert.getAreaName(context, areaUnit));
                    }
                }
            } catch (Exception e) {
            }
        }


        return measureText;
    }

    public static String getCurrentTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        // Minute precision, in the device's default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(calendar.getTimeInMillis());
    }

    /**
     * Searches the views under target, without testing target itself, and returns the first leaf
     * Button that casts to LikeButton, or null. The list works as a stack: each group's children
     * are pushed in order and the last one is popped first, so later siblings' subtrees are
     * searched before earlier ones. Leaf children inside one group are checked in index order.
     */
    public static LikeButton findFacebookLikeBtn(ViewGroup target) {
        final List<ViewGroup> queue = new ArrayList<ViewGroup>();
        queue.add(target);

        LikeButton result = null;
        while (queue.size() > 0) {
            final ViewGroup current = queue.get(queue.size() - 1);

            queue.remove(queue.size() - 1);

            final int childCount = current.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = current.getChildAt(i);
                // Nested groups are only descended into, never tested as matches themselves.
                if (child instanceof ViewGroup) {
                    queue.add((ViewGroup) child);
                } else if (child instanceof Button) {
                    try {
                        // A Button that isn't a LikeButton throws ClassCastException, which sets
                        // result to null, and the search goes on.
                        result = (LikeButton) child;
                    } catch (Exception e) {
                        result = null;
                    }
                }
                if (result != null) {
                    break;
                }
            }
            // The outer loop stops too, as soon as a match is found inside the inner loop.
            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Same traversal as findFacebookLikeBtn, but it returns the first leaf TextView of any kind.
     * Button is a subclass of TextView, so a button can also be returned.
     */
    public static TextView findFacebookTextView(ViewGroup target) {
        final List<ViewGroup> queue = new ArrayList<ViewGroup>();
        queue.add(target);

        TextView result = null;
        while (queue.size() > 0) {
            final ViewGroup current = queue.get(queue.size() - 1);

            queue.remove(queue.size() - 1);

            final int childCount = current.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = current.getChildAt(i);
                if (child instanceof ViewGroup) {
                    queue.add((ViewGroup) child);
                } else if (child instanceof TextView) {
                    try {
                        // The instanceof check above means this cast always succeeds.
                        result = (TextView) child;
                    } catch (Exception e) {
                        result = null;
                    }
                }
                if (result != null) {
                    break;
                }
            }
            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Collects the src of every img tag in the HTML, at any depth, into one string. Each entry is
     * followed by "||", so a non-empty result always ends in that separator.
     */
    public static String proccessPictureString(String storePath, String picturesString) {

        // Clean HTML
        CleanerProperties props = new CleanerProperties();
        // set some properties to non-default values
        props.setTranslateSpecialEntities(true);
        // Reserved characters are turned into numeric character references and comments are
        // dropped, so text inside comments is never scanned for img tags.
        props.setTransResCharsToNCR(true);
        props.setOmitComments(true);
        // do parsing
        HtmlCleaner cleaner = new HtmlCleaner(props);

        String imagePath = "";
        StringBuilder result = new StringBuilder();

        try {
            TagNode node = cleaner.clean(picturesString);
            TagNode[] imgElements = node.getElementsByName("img", true);
            int size = imgElements.length;

            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (imgElements[i].hasAttribute("src")) {
                        imagePath = imgElements[i].getAttributeByName("src");

                        // Absolute http and https addresses are kept as they are.
                        if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                            result.append(imagePath);
                            result.append("||");
                        } else {

                            if (imagePath.startsWith("/")) {
                                imagePath = imagePath.substring(1);
                            }

                            result.append(Uri.fromFile(new File(storePath + imagePath)).toString());
                            result.append("||");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return result.toString();
    }

    /**
     * Maps a density in dpi to a dimension resource, checking the thresholds from highest to
     * lowest and taking the first match. At 640 or more it picks xxxhdpi, at 480 or more xxhdpi,
     * at 320 or more xhdpi, at 240 or more hdpi, at 160 or more mdpi, and below 160 ldpi. For
     * example, 420 dpi is under 480 but at least 320, so it gets xhdpi.
     */
    public static int getIconSize(Context context, int densityDpi) {

        int densityScaleSmall = 240;
        int densityScaleNormal = 320;
        int densityScaleLarge = 640;

        if (densityDpi >= densityScaleLarge) {
            return context.getResources().getDimensionPixelSize(
                    R.dimen.placemark_small_icon_size_xxxhdpi);
        } else if (densityDpi >= densityScaleNormal + (densityScaleLarge - densityScaleNormal) / 2) {
            return context.getResources().getDimensionPixelSize(
                    R.dimen.placemark_small_icon_size_xxhdpi);
        } else if (densityDpi >= densityScaleNormal) {
            return context.getResources().getDimensionPixelSize(
                    R.dimen.placemark_small_icon_size_xhdpi);
        } else if (densityDpi >= densityScaleSmall) {
            return context.getResources().getDimensionPixelSize(
                    R.dimen.placemark_small_icon_size_hdpi);
        } else if (densityDpi >= 160) {
            return context.getResources().getDimensionPixelSize(
                    R.dimen.placemark_small_icon_size_mdpi);
        } else if (densityDpi >= 213) {
            return context.getResources().getDimensionPixelSize(
                    R.dimen.placemark_small_icon_size_mdpi);
        } else if (densityDpi >= 160) {
            return context.getResources().getDimensionPixelSize(
                    R.dimen.placemark_small_icon_size_tvdpi);
        } else {
            return context.getResources().getDimensionPixelSize(
                    R.dimen.placemark_small_icon_size_ldpi);
        }
    }

    public static String readFile(String filePath) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader r = new BufferedReader(new FileReader(filePath));
            String line = null;

            while ( (line = r.readLine()) != null) {
                // Every line, including the last, ends with "\n", whatever line ending the file
                // used.
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
        }

        String str = sb.toString();
        // The lazy pattern removes each HTML comment that sits on a single line. Because '.'
        // doesn't match a newline, comments that span lines are kept.
        str = str.replaceAll("<!--.*?-->", "");

        return str;
    }

    public static String readFile(InputStream in) {
        StringBuilder sb = new StringBuilder();
        try {
            // The stream is decoded with the platform default charset.
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            String line = null;

            while ( (line = r.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception ex) {
        }

        String str = sb.toString();
        str = str.replaceAll("<!--.*?-->", "");

        return str;
    }

    /* GET ICON BITMAP FROM FILE */
    public static Bitmap getIconBitmapFromFile(Integer iconSize, String iconPath) {
        Bitmap iconBitmap = null;

        try {

            if (iconPath.toLowerCase().endsWith(".svg")) {
                iconBitmap = ImageUtils.getResizedBitmap(
                        SVG.getFromInputStream(new FileInputStream(iconPath), iconSize)
                                .renderBitmap(), Default.ICON_SIZE);
            } else {
                iconBitmap = ImageUtils.getBitmapFromFile(iconPath, Default.ICON_SIZE);
            }
        } catch (Exception e) {

        }

        return iconBitmap;
    }

    /* GET ICON BITMAP */
    public static Bitmap getIconBitmap(Context context, Integer iconSize, String iconPath) {
        Bitmap iconBitmap = null;

        try {

            if (iconPath.startsWith("file://")) {
                File file = new File(Uri.parse(iconPath).getPath());
                if (file.exists() && file.isFile()) {
                    if (iconPath.toLowerCase().endsWith(".svg")) {
                        iconBitmap = ImageUtils.getResizedBitmap(
                                SVG.getFromInputStream(
                                        new FileInputStream(Uri.parse(iconPath).getPath()), iconSize)
                                        .renderBitmap(), Default.ICON_SIZE);
                    } else {
                        // A raster file is decoded at most at Default.ICON_SIZE.
                        iconBitmap = ImageUtils.getBitmapFromUri(context, Uri.parse(iconPath),
                                Default.ICON_SIZE);
                    }
                } else {
                    // file is missing: fall back to the bundled raw icon
                    iconBitmap = SVG
                            .getFromResource(context, R.raw.ic_pin_generic, iconSize)
                            .renderBitmap();
                }
            } else {
                iconBitmap = SVG
                        .getFromResource(context,
                                PlacemarkUtils.getIconResource(context, iconPath), iconSize)
                        .renderBitmap();
            }
        } catch (Exception e) {

        }

        return iconBitmap;
    }

    /* GET ICON BITMAP */
    public static Bitmap getIconForMap(Context context, Integer iconSize, String iconPath) {
        Bitmap iconBitmap = null;

        try {

            if (iconPath.startsWith("file://")) {
                File file = new File(Uri.parse(iconPath).getPath());
                if (file.exists() && file.isFile()) {
                    if (iconPath.toLowerCase().endsWith(".svg")) {
                        iconBitmap = ImageUtils.getResizedBitmap(
                                SVG.getFromInputStream(
                                        new FileInputStream(Uri.parse(iconPath).getPath()), iconSize)
                                        .renderBitmap(), Default.ICON_SIZE);
                    } else {
                        // The raster limit is Default.ICON_SIZE divided by 1.5 and truncated to an
                        // int, so an ICON_SIZE of 48 would give 32. SVG icons still use the full
                        // size.
                        iconBitmap = ImageUtils.getBitmapFromUri(context, Uri.parse(iconPath), (int)(Default.ICON_SIZE/1.5));
                    }
                } else {
                    // file is missing: fall back to the bundled raw icon
                    iconBitmap = SVG
                            .getFromResource(context, R.raw.ic_pin_generic, iconSize)
                            .renderBitmap();
                }
            } else {
                iconBitmap = SVG
                        .getFromResource(context,
                                PlacemarkUtils.getIconResource(context, iconPath), iconSize)
                        .renderBitmap();
            }
        } catch (Exception e) {

        }

        return iconBitmap;
    }

    /* GET ICON BITMAP FOR SAVE */
    public static Bitmap getIconBitmap4Save(Context context, Integer iconSize, String iconPath,
            int maxImageSize) {

        Bitmap iconBitmap = null;

        try {

            if (iconPath.startsWith("file://")) {
                File file = new File(Uri.parse(iconPath).getPath());
                // Here a missing file has no fallback, so the result stays null.
                if (file.exists() && file.isFile()) {
                    if (iconPath.toLowerCase().endsWith(".svg")) {
                        iconBitmap = ImageUtils.getResizedBitmap(
                                SVG.getFromInputStream(
                                        new FileInputStream(Uri.parse(iconPath).getPath()), iconSize)
                                        .renderBitmap(), maxImageSize);
                    } else {
                        iconBitmap = ImageUtils.getBitmapFromUri(context, Uri.parse(iconPath),
                                maxImageSize);
                    }
                }
            } else {
                iconBitmap = SVG
                        .getFromResource(context,
                                PlacemarkUtils.getIconResource(context, iconPath), iconSize)
                        .renderBitmap();
            }
        } catch (Exception e) {

        }

        return iconBitmap;
    }

    /**
     * Returns a lower-case extension for the URI, or the extension the system maps its MIME type
     * to; that can be null.
     */
    public static String getFileType(Context context, Uri uri) {

        String path = uri.toString();

        if (path.startsWith("file://") && path.contains(".")) {
            return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        } else {

            ContentResolver cR = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Content URIs are classified by the MIME type the resolver reports, not by their
            // name.
            String type = mime.getExtensionFromMimeType(cR.getType(uri));
            return type;
        }
    }

    public static int getImageType(Context context, Uri uri) {
        String type = getFileType(context, uri);

        // With no known type, the image is treated as JPEG.
        if (type == null) {
            return IMAGE_JPG;
        }

        // The tests use contains, so any type string with "png" or "svg" in it matches; all other
        // types, GIF among them, become JPEG.
        if (type.contains("png")) {
            return IMAGE_PNG;
        } else if (type.contains("svg")) {
            return IMAGE_SVG;
        } else {
            return IMAGE_JPG;
        }
    }

    public static String getIconHrefForKML(String iconPath) {

        if (!iconPath.startsWith("file://")) {
            return iconPath;
        }

        String iconHref = new File(Uri.parse(iconPath).getPath()).getName();
        iconHref = "icons/" + iconHref;

        if (iconHref.toLowerCase().endsWith(".svg")) {
            iconHref = iconHref.substring(0, iconHref.lastIndexOf(".")) + ".png";
        }

        return iconHref;
    }

    public static String getPictureHrefForKML(String pictureUri) {

        if (!pictureUri.startsWith("file://")) {
            return pictureUri;
        }

        String pictureHref = new File(Uri.parse(pictureUri).getPath()).getName();
        pictureHref = "images/" + pictureHref;

        if (pictureHref.toLowerCase().endsWith(".svg")) {
            pictureHref = pictureHref.substring(0, pictureHref.lastIndexOf(".")) + ".png";
        }

        return pictureHref;
    }

    /**
     * Copies from into the directory toPath, keeping its name unless a file with that name is
     * already there. Errors are swallowed, so a failed or partial copy can't be seen by the
     * caller.
     */
    public static void copyFile(File from, File toPath) {
        byte[] buffer = new byte[1024];

        InputStream in = null;
        OutputStream out = null;
        try {

            if (!toPath.exists()) {
                toPath.mkdirs();
            }

            File to = new File(toPath, from.getName());

            // Copying a file onto itself is skipped, since opening the output would truncate the
            // source before it is read.
            if (to.getAbsolutePath().equals(from.getAbsolutePath())) {
                return;
            }

            if (to.exists()) {
                String name = from.getName();
                String extension = "";

                if (name.contains(".")) {
                    extension = name.substring(name.lastIndexOf(".") + 1);
                    name = name.substring(0, name.lastIndexOf("."));
                }

                int version = 1;

                // Numbers count up until a free name is found: if a.kml and a-1.kml both exist,
                // the copy is written as a-2.kml. A name with no '.' still gets a trailing dot, as
                // in "notes-1.".
                while (to.exists()) {
                    String toFileName = String.format("%s-%d.%s", name, version, extension);
                    to = new File(toPath, toFileName);
                    version++;
                }
            }

            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            int read;

            while ((read = in.read(buffer)) > 0) {
                // Only the bytes filled by this read are written.
                out.write(Arrays.copyOfRange(buffer, 0, Math.max(0, read)));
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Formats a duration in two-field or single-field form; any days are dropped by the modulo 24.
     */
    public static String milisecons2String(long ms) {
        long second = (ms / 1000) % 60;
        long minute = (ms / (1000 * 60)) % 60;
        long hour = (ms / (1000 * 60 * 60)) % 24;

        // Hours and minutes when at least an hour is present: 3,725,000 ms is 1 h 2 min 5 s, so
        // "01:02". Under an hour it shows minutes and seconds, so 125,000 ms gives "02:05". Under
        // a minute it shows bare seconds, so 45,000 ms gives "45", and exactly 24 hours gives "0".
        if (hour > 0) {
            return String.format("%02d:%02d", hour, minute);
        } else if (minute > 0) {
            return String.format("%02d:%02d", minute, second);
        } else {
            return String.format("%d", second);
        }
    }

    public static boolean deviceHasGrantedPermission(Context context, String permission) {
        // Compares against PERMISSION_GRANTED, so a denied permission and any other result both
        // give false.
        return ContextCompat.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
}
