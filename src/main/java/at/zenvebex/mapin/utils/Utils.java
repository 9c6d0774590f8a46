package at.zenvebex.mapin.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class Utils {
	// logging parameters
	private static final String TAG = "Utils";

	// specific files
	public static final String DROPBOX_PATH = Environment.getExternalStorageDirectory().toString() + "/android/data/com.dropbox.android/files/scratch";
	public static final String STORE_PATH = Environment.getExternalStorageDirectory().toString() + "/mapin/";
	public static final String MAP_DOWNLOAD_PATH = "/maps_downloads/";

	/**
	 * Compared in MB, the unit returned by freeMemory().
	 */
	public final static long MINIMUM_MEM_FREE_4_IMAGE_CREATE = 5; 	// in MB

    public static final String PLUS_ONE = "com.google.android.gms.plus.action.PLUS_ONE";
    public static final String UNDO_PLUS_ONE = "com.google.android.gms.plus.action.UNDO_PLUS_ONE";

	// decimal format with '.' as separator, independent of the device locale
	public static DecimalFormat DECIMAL_FORMAT;

	static {
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
		symbols.setDecimalSeparator('.');
		// At most eight fraction digits, no grouping, trailing zeros dropped: 12.50 formats as
		// "12.5".
		DECIMAL_FORMAT = new DecimalFormat("###.########", symbols);
	}

	public static int randInt(int min, int max) {
	    // NOTE: Usually this should be a field rather than a method
	    // variable so that it is not re-seeded every call.
	    Random rand = new Random();
	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	    return randomNum;
	}
	
	public static String sha1Hash(String p_String) {
	    // If SHA-1 or UTF-8 is unavailable, the input string comes back unhashed.
	    String hashtext = p_String;
	    try {
	        // Create MessageDigest instance for SHA-1
	        MessageDigest md = MessageDigest.getInstance("SHA-1");
	        //Add input bytes to digest
	        md.update(p_String.getBytes("UTF-8"));
	        //Get the hash's bytes 
	        byte[] bytes = md.digest();
	        //This bytes[] has bytes in decimal format;
	        //Convert it to hexadecimal format
	        StringBuilder sb = new StringBuilder();
	        for(int i=0; i< bytes.length ;i++)
	        {
	            // %X on a byte prints its unsigned value, so -1 becomes "FF"; every byte gives two
	            // uppercase digits, and SHA-1's 20 bytes give 40 characters.
	            sb.append(String.format("%02X", bytes[i]));
	        }
	        //Get complete hash in hex format
	
	        hashtext = sb.toString();
	    } 
	    catch (NoSuchAlgorithmException e) 
	    {
	    } catch (UnsupportedEncodingException e) {
		}
	     //Return the hashed value
	
	    return hashtext;       
	}
	
	/**
	 * converts file size in bytes to human readable value
	 *
	 * @param p_fileSize    provide file size in bytes here
	 * @return              file size in human readable format, ie MB
	 */
	public static String readableFileSize(long p_fileSize) {
	    // Zero and negative sizes return "0" with no unit, since the logarithm below needs a
	    // positive value.
	    if(p_fileSize <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    // The exponent of 1024 picks the unit: 1536 gives about 1.06, truncated to 1, so 1536/1024
	    // prints as "1.5 KB". Separators here follow the device locale, unlike DECIMAL_FORMAT.
	    int digitGroups = (int) (Math.log10(p_fileSize)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(p_fileSize/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
	public static boolean fileExists(String p_Uri) {
		File check = new File(p_Uri);
		return check.exists();
	}
	
	/**
	 * copies a picture from an uri to a given file
	 * 
	 * @param p_Context			context needed for content resolver access
	 * @param p_Uri				uri to the picture that has to be copied
	 * @param p_OutputPath		output file path
	 * 
	 * @return	url to the copied file
	 */
    public static File copyImageFile(Context p_Context, Uri p_Uri, String p_OutputPath) {
		InputStream in = null;
	    OutputStream out = null;
	    File outputFile = null;
	    File outputDir = null;
	    byte[] buffer = new byte[1024];
	
	    try {
	    	outputDir = new File(p_OutputPath);
	        if (!outputDir.exists()) {
	        	outputDir.mkdirs();
	        }
	        
	        int imageType = Utils.getImageType(p_Context, p_Uri);
	        String extension = ".jpg";
	        if (imageType == Utils.IMAGE_PNG) {
	        	extension = ".png";
	        } else if (imageType == Utils.IMAGE_SVG) {
	        	extension = ".svg";
	        }
	        // The name is the current time in milliseconds; the extension comes from the detected
	        // image type, .jpg by default.
	        outputFile = new File(outputDir, String.valueOf(Calendar.getInstance().getTimeInMillis()) + extension);
	        in = p_Context.getContentResolver().openInputStream(p_Uri);

	        // With no stream from the resolver nothing is written, but the File is still returned.
	        if (in != null) {
	        	int length;
	        	out = new FileOutputStream(outputFile);
	
		        while ((length = in.read(buffer)) > 0) {
		            // Only the bytes actually read are written; the loop ends when read returns 0
		            // or -1.
		            out.write(Arrays.copyOfRange(buffer, 0, Math.max(0, length)));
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
	
	    // null when a failure happens before the name is chosen; after that the File is returned
	    // even if nothing or only part was written.
	    return outputFile;
	}
	
	public static boolean checkFsWritable(String p_Path) {
	    File directory = new File(p_Path);
	    return Utils.checkFsWritable(directory);
	}
	
	public static boolean checkFsWritable(File p_Directory) {
		Log.e("Check Folder", p_Directory.getAbsolutePath());
	    // A missing directory is created first; false if that fails.
	    if (!p_Directory.isDirectory()) {
	        if (!p_Directory.mkdirs()) {
	            return false;
	        }
	    }
	    return p_Directory.canWrite();
	}
	
	public static boolean isTabletLandscape(Context p_Context) {
		try {
	    	DisplayMetrics metrics = p_Context.getResources().getDisplayMetrics();
	
	    	// get the physical dimensions of the screen in inches
	        final float screenWidth = metrics.widthPixels / metrics.xdpi;
	        final float screenHeight = metrics.heightPixels / metrics.ydpi;
	
	        // calculate the screen size and check if it's a tablet
	        final double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	        // A diagonal of 6 inches splits phone from tablet. Example: 1080x1920 px at 440 dpi is
	        // 2.45x4.36 in, about 5.0 in, so not a tablet.
	        if (size >= 6) {
	    		if (screenWidth > screenHeight) {
	    			return true;
	    		}
	        }
	            
		} catch (Exception e) {
		}
		// Any exception while reading the metrics ends in false.
		return false;
	}
	
	public static boolean isTablet(Activity p_Activity) {
		try {
			Display display = p_Activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			
	        // use the real display size if the platform offers it
	        try {
	        	Point realSize = new Point();
	        	// getRealSize is looked up by reflection; where it exists it includes the system
	        	// bars that getMetrics leaves out. If the lookup fails, the getMetrics size stays.
	        	Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
	        	width = realSize.x;
	        	height = realSize.y;
	        } catch (Exception e) {
	        }
	            
	        // get the physical dimensions of the screen in inches
	        final float screenWidth = width / metrics.xdpi;
	        final float screenHeight = height / metrics.ydpi;
	
	        // calculate the screen size and check if it's a tablet
	        final double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	        // Unlike isTabletLandscape, orientation is not checked here.
	        if (size >= 6) {
	    		return true;
	        }
	            
		} catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isMobilePortrait(Context p_Context) {
		try {
	    	DisplayMetrics metrics = p_Context.getResources().getDisplayMetrics();

	    	// get the physical dimensions of the screen in inches
	        final float screenWidth = metrics.widthPixels / metrics.xdpi;
	        final float screenHeight = metrics.heightPixels / metrics.ydpi;

	        // calculate the screen size and check if it's a phone
	        final double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	        if (size < 6) {
	    		if (screenWidth < screenHeight) {
	    			return true;
	    		}
	        }
	            
		} catch (Exception e) {
		}
		return false;
	}
	
    public static float dp2px(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32.0 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return px;
    }
    
    /** 
     * load sampled bitmap using android helpers
     * @param filename
     */
    public static Bitmap decodeFile2Bitmap(String filename, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header to fill outWidth and outHeight; no pixels are
        // allocated and it returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, 96);
        return BitmapFactory.decodeFile(filename, options);
    }
    
    /** 
     * quick estimate for inSampleSize option in bitmap creation,
     * always based on a maximum dimension of 96 pixels
     * 
     * @param options    options container
     * @param maxTotalDimension    not used
     * 
     * @return    quick calculated inSampleSize value
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxTotalDimension) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize  = 1;

        if (height > 96 || width > 96) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / 96f);
            final int widthRatio = Math.round((float) width / 96f);
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * builds a style id out of the given icon, label, line and polygon attributes
     */
    public static String generateStyleId(Integer p_IconColor, String p_IconHref, Integer p_LabelColor, Integer p_LineColor,
    		Integer p_LineWidth, Integer p_PolyColor, Integer p_PolyFill, Integer p_PolyOutline) {
    	String styleId;
    	if (p_IconHref == null && p_IconColor == null) {
    		styleId = "";
    	} else {
    		String iconName = p_IconHref;
    		if (iconName != null) {
    			// keep only the file name up to the first '-'
    			if (iconName.contains("/")) {
    				// The directory is stripped first, so a '-' in a directory name cannot cut the
    				// name.
    				iconName = iconName.substring(iconName.lastIndexOf('/') + 1);
    			}
    			if (iconName.contains("-")) {
    				iconName = iconName.substring(0, iconName.indexOf('-'));
    			}
    		}
    		String iconColor = null;
    		if (p_IconColor != null) {
    			iconColor = PlacemarkUtils.getBGRColorString(p_IconColor);
    		}
    		// Only the last six characters of each color string are kept. Example: href
    		// "icons/pin-red.png" with no color gives "icon-pin"; adding line width 3 gives
    		// "icon-pinline-w3", since sections join without a separator. Href "pin.png" keeps its
    		// extension: "icon-pin.png".
    		styleId = "icon" + (iconName != null ? "-" + iconName : "")
    				+ (iconColor != null ? "-" + (iconColor.length() > 6 ? iconColor.substring(iconColor.length() - 6) : iconColor) : "");
    	}

    	if (p_LabelColor != null) {
    		String labelColor = PlacemarkUtils.getBGRColorString(p_LabelColor);
    		styleId = styleId + "label-" + (labelColor.length() > 6 ? labelColor.substring(labelColor.length() - 6) : labelColor);
    	}

    	if (p_LineColor != null || p_LineWidth != null) {
    		String lineColor = null;
    		if (p_LineColor != null) {
    			lineColor = PlacemarkUtils.getBGRColorString(p_LineColor);
    		}
    		styleId = styleId + "line" + (p_LineWidth != null ? "-w" + p_LineWidth : "")
    				+ (lineColor != null ? "-" + (lineColor.length() > 6 ? lineColor.substring(lineColor.length() - 6) : lineColor) : "");
    	}

    	// Sections always appear in the order icon, label, line, poly; with every argument null
    	// the id is "".
    	if (p_PolyColor == null && p_PolyFill == null && p_PolyOutline == null) {
    		return styleId;
    	}

    	String polyColor = null;
    	if (p_PolyColor != null) {
    		polyColor = PlacemarkUtils.getBGRColorString(p_PolyColor);
    	}
    	return styleId + "poly" + (p_PolyFill != null ? "-f" + p_PolyFill : "")
    			+ (p_PolyOutline != null ? "-u" + p_PolyOutline : "")
    			+ (polyColor != null ? "-" + (polyColor.length() > 6 ? polyColor.substring(polyColor.length() - 6) : polyColor) : "");
    }
	
    public static boolean isInternetAvailable(Context p_Context) {
        if (p_Context == null) return false;
    	
        ConnectivityManager conManager = (ConnectivityManager)p_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        
        // A connection still being set up counts as available.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
             return true;
        }

        return false;
    }

	public static String getUriFileName(Context p_Context, Uri p_Uri) {

	    String fileName = "";
	    // Schemes other than content and file give "".
	    if ("content".equalsIgnoreCase(p_Uri.getScheme())) {
	    	Cursor cursor = null;
	    	
	    	try {
		        cursor = p_Context.getContentResolver().query(p_Uri, null, null, null, null);
			    // A null cursor ends in the catch and leaves the name "".
			    if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				
					if (index >= 0) {
						fileName = cursor.getString(index);
		            }
				}
	        } catch (Exception pEx) {
	        } finally {
	            if (cursor != null) {
	            	try {
	            		cursor.close();
	            	} catch (Exception pDropIt){}
	            }
	            
	        }
	    } else if ("file".equalsIgnoreCase(p_Uri.getScheme())) {
	    	fileName = p_Uri.getPath();
		}

	    Log.e("getUriFileName", fileName);
        // Strips directories from file paths and from display names; getPath() can be null, hence
        // the check.
        if (fileName != null && fileName.contains("/")) {
        	fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
        }

        return fileName;
    }

    public static String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // Avoids repeating the maker: MANUFACTURER "maker" with MODEL "maker X1" or "X1" both give
	    // "Maker X1". The match is case-sensitive.
	    if (model.startsWith(manufacturer)) {
	      return capitalize(model);
	    } else {
	      return capitalize(manufacturer) + " " + model;
	    }
	  }


	  private static String capitalize(String str) {
	    if (str == null || str.length() == 0) {
	      return "";
	    }
	    char first = str.charAt(0);
	    if (Character.isUpperCase(first)) {
	      return str;
	    } else {
	      return Character.toUpperCase(first) + str.substring(1);
	    }
	  }
	  
	  public static long freeMemory() {
		  Runtime r = Runtime.getRuntime();
		  // Headroom in MB the heap can still grow into: max minus used (total minus free).
		  // Example: max 256, total 100, free 20 gives 176. Integer division truncates.
		  return (r.maxMemory() - (r.totalMemory() - r.freeMemory())) / (1024 * 1024);
	  }

	  public static String getCurrentTimeStamp() {
		    // Uses the device's default locale and time zone, to the minute.
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		    Calendar curTimeStamp = Calendar.getInstance();

		    return dateFormat.format(curTimeStamp.getTimeInMillis());
	  }

	  /**
	   * find the label view by iterating of the application view tree
	   */
	  public static TextView findFacebookTextView(ViewGroup p_Parent) {
		  TextView label = null;
		  List<ViewGroup> nodesToVisit = new ArrayList<ViewGroup>();
		  nodesToVisit.add(p_Parent);
		  while (!nodesToVisit.isEmpty()) {
			  // The list acts as a stack, so the last queued group is searched first. The search
			  // ends at the first TextView among a group's direct children, and Button or other
			  // TextView subclasses match too; null when none is found.
			  ViewGroup currentNode = (ViewGroup) nodesToVisit.get(nodesToVisit.size() - 1);
			  nodesToVisit.remove(nodesToVisit.size() - 1);
			  for (int i = 0, size = currentNode.getChildCount(); i < size; ++i) {
				  View childAt = currentNode.getChildAt(i);
				  if (childAt instanceof ViewGroup) {
					  nodesToVisit.add((ViewGroup) childAt);
				  } else if (childAt instanceof TextView) {
					  label = null;
					  try {
						  label = (TextView) childAt;
					  } catch (Exception e){
						  label = null;
					  }
				  }

				  // check for label and break if label is available
				  if (label != null)
					  break;
			  }

			  // additional conditional check to break complete min tree climbing after label was found
			  if (label != null) {
				  break;
			  }
		  }

		  return label;
	  }
	  
	public static String proccessPictureString(String basePath, String inputHtml) {
		HtmlCleaner hc;
		TagNode html;
		
		// Init with configuration
		CleanerProperties properties = new CleanerProperties();
		properties.setTranslateSpecialEntities(true);
		properties.setTransResCharsToNCR(true);
		properties.setOmitComments(true);
		
		hc = new HtmlCleaner(properties);

		StringBuilder buffer = new StringBuilder();
		
		try {
			html = hc.clean(inputHtml);
			TagNode[] nodes = html.getElementsByName("img", true);
			// return array in this file with all picture src strings
			int bound = nodes.length;
			if (bound > 0) {
				for (int x = 0; x< bound; x++) {
					if (nodes[x].hasAttribute("src")) {
						String value = nodes[x].getAttributeByName("src");
						
						if (value.startsWith("http://") || value.startsWith("https://")) {
							buffer.append(value);
							buffer.append("||");
						} else {
							// image is in the file -> generate path
							if (value.startsWith("/")) {
								// A root-relative src is resolved under basePath, not the
								// filesystem root.
								value = value.substring(1);
							}
							
							buffer.append(Uri.fromFile(new File(basePath + value)).toString());
							buffer.append("||");
						}
					}
						
				}
			}	
		} catch (Exception e) {
		}
			
		// Every src, the last included, is followed by "||"; no images or a parse failure give "".
		return buffer.toString();
	}
	  
	  public static String readFile(String strFile) {
		  StringBuilder text = new StringBuilder();
		  
		  try {
			  BufferedReader br = new BufferedReader(new FileReader(strFile));
			  String line;

			  while ((line = br.readLine()) != null) {
				  text.append(line).append("\n");
			  } 
		  }
		  catch (Exception e) {
		  }
		
		  // remove all comments from string
		  String temp = text.toString();
		  // Without DOTALL, '.' does not match line breaks, so only comments that open and close
		  // on one line are removed. Every line, the last included, ends with "\n".
		  temp = temp.replaceAll("<!--.*?-->","");
		  
		  return temp;
	  }
	  
	  public static String readFile(InputStream inputStream) {
		  StringBuilder text = new StringBuilder();
		  
		  try {
			  BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			  String line;
	
			  while ((line = br.readLine()) != null) {
				  text.append(line).append("\n");
			  } 
		  }
		  catch (Exception e) {
		  }
		
		  // remove all comments from string
		  String temp = text.toString();
		  // Same rule as readFile(String): only single-line comments are removed.
		  temp = temp.replaceAll("<!--.*?-->","");
		  
		  return temp;
	  }
	  
	  public static String getFileType(Context p_Context, Uri p_Uri) {
		  String uriString = p_Uri.toString();
		  
		  // For file URIs the extension is the lowercased text after the last '.'; other URIs go
		  // through the resolver's MIME type, which may yield null.
		  if (uriString.startsWith("file://") && uriString.contains(".")) {
			  // extract extension from string
			  return uriString.substring(uriString.lastIndexOf('.') + 1).toLowerCase();
		  }

		  ContentResolver cr = p_Context.getContentResolver();
		  MimeTypeMap mime = MimeTypeMap.getSingleton();
		  
		  return mime.getExtensionFromMimeType(cr.getType(p_Uri));
	  }
	  
	  public static final int IMAGE_JPG = 1;
	  public static final int IMAGE_PNG = 2;
	  public static final int IMAGE_SVG = 3;
	  
	  private static final String IMAGE_TYPE_JPG = "jpeg";
	  private static final String IMAGE_TYPE_PNG = "png";
	  private static final String IMAGE_TYPE_SVG = "svg";
	  
	  public static int getImageType(Context p_Context, Uri p_Uri) {
		  String type = getFileType(p_Context, p_Uri);
		  
		  // An undetermined type is treated as JPEG.
		  if (type == null) return IMAGE_JPG;
		  
		  if (type.contains(IMAGE_TYPE_PNG)) {
			  return IMAGE_PNG;
		  } else if (type.contains(IMAGE_TYPE_SVG)) {
			  return IMAGE_SVG;
		  }
		  return IMAGE_JPG;
	  }
	  
	  public static String getIconHrefForKML(String p_Href) {
		  if (!p_Href.startsWith("file://")) return p_Href;
		  
		  String href = "icons/" + (new File(Uri.parse(p_Href).getPath())).getName();
		  
			if (href.toLowerCase().endsWith(".svg")) {
				href = href.substring(0, href.lastIndexOf(".")) + ".png";
			}
			
		  return href;
	  }
	  
	  public static String getPictureHrefForKML(String p_Href) {
		  if (!p_Href.startsWith("file://")) return p_Href;
		  
		  // Same rule as the icon href, but under "images/".
		  String href = "images/" + (new File(Uri.parse(p_Href).getPath())).getName();
		  
			if (href.toLowerCase().endsWith(".svg")) {
				href = href.substring(0, href.lastIndexOf(".")) + ".png";
			}
			
		  return href;
	  }
	  
	  /**
	    * copies a given file to a new directory
	    * 
	    * @param p_InputFile	file to copy
	    * @param p_Output		destination directory
	    */
	  public static void copyFile(File p_InputFile, File p_Output) {
		  InputStream inputStream = null;
		  OutputStream out = null;
		  byte[] buffer = new byte[1024];
	
		  try{
			  if (!p_Output.exists()) {
				  p_Output.mkdirs();
			  }
	          File outputFile = new File(p_Output, p_InputFile.getName());
	       
	          // check if the source and destination directory is equal
	          if (outputFile.getAbsolutePath().equals(p_InputFile.getAbsolutePath())) {
	        	  return;
	          }   
	   
	          // prevent override of files -> check if file already exists
	          if (outputFile.exists()) {
	        	  String extension = "";
	        	  String filename = p_InputFile.getName();
	        	  int i = 1;
	        	  
	        	  if (filename.contains("."))	{
	        		  extension = filename.substring(filename.lastIndexOf(".") + 1);
	        		  filename = filename.substring(0, filename.lastIndexOf("."));
	        	  }
	        
	        	  while (outputFile.exists()) {
	        		  // Collisions are numbered from 1: "photo.jpg" becomes "photo-1.jpg", then
	        		  // "photo-2.jpg", until a free name is found.
	        		  String fileOutput = String.format("%s-%d.%s", filename, i++, extension);
	            
	        		  outputFile = new File(p_Output, fileOutput);
	        	  } 
	          }
            
	          // create output stream for the new file
	          inputStream = new FileInputStream(p_InputFile);
	          out = new FileOutputStream(outputFile);  
	   
		      int length;
	          while ((length = inputStream.read(buffer)) > 0) {
	        	  out.write(Arrays.copyOfRange(buffer, 0, Math.max(0, length)));
	          }
		  } catch (Exception pEx) {
		  } finally {
			  if (inputStream != null) {
				  try {
					  inputStream.close();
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
	  
	  public static String milisecons2String(long p_Miliseconds) {
		  // Example: 3,725,000 ms is 1 h 2 min 5 s and prints "01:02" (hours:minutes); 125,000 ms
		  // prints "02:05" (minutes:seconds); 5,000 ms prints "5". Hours wrap at 24, so whole days
		  // are dropped.
		  final long seconds = p_Miliseconds / 1000 % 60;
		  final long minutes = p_Miliseconds / 60000 % 60;
		  final long hours = p_Miliseconds / 3600000 % 24;

		  String time;
		  if (hours > 0) {
			  time = String.format("%02d:%02d", hours, minutes);
			  
		  } else if (minutes > 0) {
			  time = String.format("%02d:%02d", minutes, seconds);
		  } 
		  else {
			  // if hours and minutes are 0 only the seconds are shown
			  time = String.format("%d", seconds);
		  }
		  
		  return time;
	  }
	  
	  public static boolean deviceHasGrantedPermission(Context p_Context, String p_Permission) {
		  return ContextCompat.checkSelfPermission(p_Context, p_Permission) == PackageManager.PERMISSION_GRANTED; 
	  }
	  
	  public static boolean hasHoneycomb() {
		    // Always returns false.
		    return false;
	  }
}
