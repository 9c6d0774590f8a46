/*
 * Converts colours between Android's ARGB integers and KML's aabbggrr hex order, resolves icon
 * URLs to raw resource ids or to name strings, and exports one placemark row as a temporary KML
 * file. The two icon maps are static and start empty. Each is filled on the first lookup that
 * finds it empty, and one fill then serves the whole process. The export reads style, text,
 * timestamp and extension columns from the caller's current cursor row. It then pulls geometry
 * rows from a polyline, polygon or tracking table matched on that row's uuid, and uses the colour
 * helpers for every KML colour value.
 */
package at.zenvebex.mapin.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import at.zenvebex.mapin.R;
import at.zenvebex.mapin.nativemodules.parser.entity.ExtendedData;
import at.zenvebex.mapin.nativemodules.parser.entity.ExtendedDataItem;
import at.zenvebex.android.mapext.PolyUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * All members are static, so the two icon maps below are one shared state for every caller in the
 * process.
 */
public class PlacemarkUtils {
    /**
     * Fallback from getColorHexFromBGR for null, too short or unparsable input. It has six hex
     * digits and no alpha, unlike the "#rrggbbaa" strings returned on success.
     */
    private static final String defaultColor = "#FFFFFF";
    /**
     * Icon URL or string-resource value mapped to a raw resource id. initIconPinSharpList fills it
     * when it is empty. As a LinkedHashMap it iterates in first-insertion order, and putting an
     * existing key again replaces the value but keeps the key's first position.
     */
    private static final LinkedHashMap<String, Integer> iconPinSharpList = new LinkedHashMap<>();
    /**
     * Icon URL mapped to a name string. initIconPinDefinitions fills it the first time
     * getIconResourceName finds it empty.
     */
    private static final LinkedHashMap<String, String> iconPinDefinitions = new LinkedHashMap<>();

    /**
     * Swaps the red and blue bytes and keeps alpha and green, which gives the aabbggrr order KML
     * expects. The result is eight upper-case hex digits. Example: 0xFF112233 has a=FF, r=11,
     * g=22, b=33, which becomes 0xFF332211 and then "FF332211". Null input returns null.
     */
    public static String getBGRColorString(Integer color){
        if(color==null){
            return null;
        }
        // The right shift of a colour whose alpha is 0x80 or more copies the sign bit, so the mask
        // is what keeps each channel in 0..255.
        Integer a=(color >> 24) & 0xff;
        Integer r=(color >> 16) & 0xff;
        Integer g=(color >> 8) & 0xff;
        Integer b=(color) & 0xff;
        // With alpha 0x80 or more the packed int is negative. %08X still prints its 32 bits
        // unsigned, so the string is always eight digits.
        color=(a<<24)|(b<<16)|(g<<8)|(r);
        return String.format("%08X",color);
    }

    /**
     * Same byte swap as getBGRColorString, but alpha is capped at 128. Example: 0xFF00FF00 gets
     * a=128, becomes 0x8000FF00, and returns "8000FF00". Colours already at alpha 128 or below
     * keep their own alpha.
     */
    public static String getBGRPolygonColorString(Integer color){
        if(color==null){
            return null;
        }
        Integer a=(color >> 24) & 0xff;
        Integer r=(color >> 16) & 0xff;
        Integer g=(color >> 8) & 0xff;
        Integer b=(color) & 0xff;
        if(a>128){
            a=128;
        }
        color=(a<<24)|(b<<16)|(g<<8)|(r);
        return String.format("%08X",color);
    }

    /**
     * Caps the alpha byte at the given limit and keeps the ARGB order, unlike the two BGR methods
     * above. Example: alpha 64 with 0xFF123456 gives 0x40123456, while 0x20123456 stays as it is
     * because 0x20 is under 64. A limit above 255 never changes anything.
     */
    public static Integer makeColorTransparent(Integer alpha, Integer color){
        if(color==null){
            return null;
        }
        Integer a=(color >> 24) & 0xff;
        if(a>alpha){
            a=alpha;
        }
        Integer r=(color >> 16) & 0xff;
        Integer g=(color >> 8) & 0xff;
        Integer b=(color) & 0xff;
        color=(a<<24)|(r<<16)|(g<<8)|(b);
        return color;
    }

    /**
     * Turns a KML aabbggrr string into "#rrggbbaa", so alpha moves from the front to the end.
     * Example: "ff332211" becomes "FF332211", then aa=FF, bb=33, gg=22, rr=11, and the result is
     * "#112233FF". The characters are not checked as hex digits, so any text of a valid length is
     * just rearranged.
     */
    public static String getColorHexFromBGR(String colorString){
        int len;
        String aa="FF";
        String rr=null;
        String gg=null;
        String bb=null;
        // The length test counts a leading "#". For example "#12345" passes here, shrinks to five
        // characters once the "#" is stripped, and then fails at the substring calls below, which
        // gives the default.
        if(colorString==null || colorString.length()<6){
            return defaultColor;
        }
        try {
            if (colorString.startsWith("#")) {
                colorString = colorString.substring(1);
            }
            // Upper-casing makes the output the same for "ff332211" and "FF332211".
            colorString = colorString.toUpperCase();
            len = colorString.length();
            // Input longer than eight characters keeps only its last eight. Six characters get
            // full alpha in front. Eight are used as they are; other lengths give the default.
            if (len > 8) {
                colorString = colorString.substring(len - 8);
            } else if (len == 6) {
                colorString = aa + colorString;
            }
            // By now the string starts with eight characters, read as the pairs aa, bb, gg, rr in
            // that order. A seven-character remainder such as "1234567" makes substring(6, 8)
            // throw, and the catch turns that into the default.
            aa = colorString.substring(0, 2);
            bb = colorString.substring(2, 4);
            gg = colorString.substring(4, 6);
            rr = colorString.substring(6, 8);
            // Example for six-digit input "332211": it was padded to "FF332211" above and comes
            // out as "#112233FF".
            colorString = "#" + rr + gg + bb + aa;
        } catch (NumberFormatException | IndexOutOfBoundsException e){
            colorString=null;
        }
        // colorString is null here only when the catch ran.
        if(colorString != null) {
            return colorString;
        } else {
            return defaultColor;
        }
    }

    /**
     * Returns the shared static map itself, not a copy made here, so changes a caller makes are
     * seen by getIconResource too. The first call fills it. The annotation lets a caller use the
     * method only for that fill without a warning.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static LinkedHashMap<String, Integer> getIconPinSharpList(Context context){
        // This is the same emptiness test as in getIconResource, so the fill runs once whichever
        // of the two methods is called first.
        if(iconPinSharpList.size() == 0){
            initIconPinSharpList(context);
        }
        return iconPinSharpList;
    }

    /**
     * Exact string lookup, so a URL that differs in scheme, case or query text gets null. Every
     * lookup, hits and misses alike, is logged at info level; a miss shows as "-> null". A null
     * URL also gives null, because the map holds no null key.
     */
    public static String getIconResourceName(String url){
        if(iconPinDefinitions.isEmpty()){
            initIconPinDefinitions();
        }
        String tmp = null;
        // Unknown URLs leave tmp null, which is what the caller receives.
        if(iconPinDefinitions.containsKey(url)) {
            tmp = iconPinDefinitions.get(url);
        }
        Log.i("PlacemarkUtils", "getIconResourceName: " + url + " -> " + tmp);
        return tmp;
    }

    /**
     * Fills the name map with one fixed set of URLs. Several URLs share a name: the coloured
     * pushpins all give "pushpin", and the paddle "A" and the yellow pushpin give "pin_generic".
     * Some names, such as pin_sharp_biz_cafe, match raw resource names used in
     * initIconPinSharpList, while others, such as "camera", differ from the id that map gives the
     * same URL.
     */
    private static void initIconPinDefinitions(){
        //places
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/503-wht-blank_maps.png","pin_generic");

        //directions_icons
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/pushpin/wht-pushpin.png","pushpin");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png","shaded_dot");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/arrow-reverse.png","arrow_reverse");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/arrow.png","arrow");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/track.png","track");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/donut.png","donut");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/forbidden.png","forbidden");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/info-i.png","info_i");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/polygon.png","polygon");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/open-diamond.png","open_diamond");
        // The square shape URL gets "ge_square", not "square", unlike the shape entries around it
        // that reuse their file names.
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/square.png","ge_square");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/star.png","star");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/target.png","target");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/triangle.png","triangle");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/dining.png","dining");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/coffee.png","pin_sharp_biz_cafe");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/bars.png","pin_sharp_biz_bar");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/snack_bar.png","snack_bar");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/man.png","man");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/woman.png","woman");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/wheel_chair_accessible.png","wheel_chair_accessible");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/parking_lot.png","pin_sharp_trans_parking");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/cabs.png","pin_sharp_trans_taxi");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/bus.png","pin_sharp_trans_bus");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/truck.png","truck");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/rail.png","pin_sharp_trans_train");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/airports.png","pin_sharp_trans_airport");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/ferry.png","ferry");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/heliport.png","heliport");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/subway.png","subway");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/tram.png","pin_sharp_trans_tram");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/flag.png","flag");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/rainy.png","rainy");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/water.png","water");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/snowflake_simple.png","snowflake_simple");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/marina.png","marina");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/fishing.png","fishing");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/sailing.png","sailing");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/swimming.png","swimming");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/ski.png","ski");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/parks.png","parks");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/campfire.png","campfire");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/campground.png","campground");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/ranger_station.png","ranger_station");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/toilets.png","toilets");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/poi.png","poi");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/hiker.png","hiker");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/cycling.png","cycling");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/motorcycling.png","motorcycling");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/horsebackriding.png","horsebackriding");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/play.png","play");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/golf.png","golf");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/trail.png","trail");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/shopping.png","shopping");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/movies.png","movies");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/convenience.png","convenience");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/grocery.png","grocery");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/arts.png","pin_sharp_biz_theater");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/homegardenbusiness.png","pin_sharp_biz_house");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/electronics.png","electronics");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/mechanic.png","mechanic");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/gas_stations.png","pin_sharp_biz_gas");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/realestate.png","realestate");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/salon.png","salon");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/dollar.png","dollar");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/euro.png","euro");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/yen.png","yen");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/firedept.png","firedept");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/hospitals.png","hospitals");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/lodging.png","lodging");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/phone.png","phone");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/caution.png","caution");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/earthquake.png","earthquake");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/falling_rocks.png","falling_rocks");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/post_office.png","post_office");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/police.png","police");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/sunny.png","sunny");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/partly_cloudy.png","partly_cloudy");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/volcano.png","volcano");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/camera.png","camera");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/shapes/webcam.png","webcam");
        // The gstatic stock URLs from here map to their own names, and the trailing numbers repeat
        // the number in each URL's file name.
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/959-wht-circle-blank.png","circle");
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/1035-biz-hotel.png","pin_sharp_biz_hotel"); // 1035
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/973-biz-bank-euro.png","pin_sharp_biz_bank_euro"); // 973
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/1053-biz-music.png","pin_sharp_biz_music"); // 1053
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/1021-biz-flower.png","pin_sharp_biz_flower"); // 1021
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/1445-trans-metro.png","pin_sharp_trans_metro"); // 1445
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/1469-trans-walking.png","pin_sharp_trans_walking"); // 1469
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/1451-trans-motorcycle.png","pin_sharp_trans_motorcycle"); // 1451
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/1075-biz-restaurant-asian.png","restaurant_asian"); // 1075
        iconPinDefinitions.put("http://www.gstatic.com/mapspro/images/stock/1101-biz-supermarket.png","supermarket"); // 1101
        // The paddle "A" and the yellow pushpin reuse the generic name, while the other pushpin
        // colours map to "pushpin".
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/paddle/A.png","pin_generic");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png","pin_generic");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png","pushpin");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/pushpin/grn-pushpin.png","pushpin");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/pushpin/ltblu-pushpin.png","pushpin");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/pushpin/pink-pushpin.png","pushpin");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/pushpin/purple-pushpin.png","pushpin");
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/pushpin/red-pushpin.png","pushpin");
        // This key was already put near the top with the same value, so this put leaves both the
        // value and the key's position unchanged.
        iconPinDefinitions.put("http://maps.google.com/mapfiles/kml/pushpin/wht-pushpin.png","pushpin");
    }

    /**
     * Unlike getIconResourceName, this never returns a missing marker: unknown or null URLs fall
     * back to R.raw.ic_pin_generic. The Context is used only when the map still has to be filled.
     */
    public static int getIconResource(Context context, String url){
        if(iconPinSharpList.isEmpty()){
            initIconPinSharpList(context);
        }
        if(iconPinSharpList.containsKey(url)) {
            return iconPinSharpList.get(url);
        }
        return R.raw.ic_pin_generic;
    }

    /**
     * Adds two groups of keys: literal icon URLs first, then values read from string resources
     * through the given Context. If a resource string equals one of the literal URLs, its later
     * put replaces that key's id. The strings come from the Context passed on the first fill only,
     * because later calls see a non-empty map and skip this method.
     */
    private static void initIconPinSharpList(Context context){
        //places
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/paddle/A.png", R.raw.ic_pin_generic);

        //directions_icons
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png",R.raw.ic_ge_pushpin);
        // All eight pushpin colours share one raw icon, so colour is not carried by the resource
        // id.
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png", R.raw.ic_ge_pushpin);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/pushpin/grn-pushpin.png", R.raw.ic_ge_pushpin);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/pushpin/ltblu-pushpin.png", R.raw.ic_ge_pushpin);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/pushpin/pink-pushpin.png", R.raw.ic_ge_pushpin);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/pushpin/purple-pushpin.png", R.raw.ic_ge_pushpin);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/pushpin/red-pushpin.png", R.raw.ic_ge_pushpin);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/pushpin/wht-pushpin.png", R.raw.ic_ge_pushpin);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png", R.raw.ic_ge_shaded_dot);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/arrow-reverse.png", R.raw.ic_ge_arrow_reverse);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/arrow.png", R.raw.ic_ge_arrow);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/track.png", R.raw.ic_ge_track);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/donut.png", R.raw.ic_ge_donut);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/forbidden.png", R.raw.ic_ge_forbidden);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/info-i.png", R.raw.ic_ge_info_i);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/polygon.png", R.raw.ic_ge_polygon);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/open-diamond.png", R.raw.ic_ge_open_diamond);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/square.png", R.raw.ic_ge_square);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/star.png", R.raw.ic_ge_star);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/target.png", R.raw.ic_ge_target);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/triangle.png", R.raw.ic_ge_triangle);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/dining.png", R.raw.ic_ge_dining);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/coffee.png", R.raw.pin_sharp_biz_cafe);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/bars.png", R.raw.pin_sharp_biz_bar);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/snack_bar.png", R.raw.ic_ge_snack_bar);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/man.png", R.raw.ic_ge_man);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/woman.png", R.raw.ic_ge_woman);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/wheel_chair_accessible.png", R.raw.ic_ge_wheel_chair_accessible);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/parking_lot.png", R.raw.pin_sharp_trans_parking);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/cabs.png", R.raw.pin_sharp_trans_taxi);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/bus.png", R.raw.pin_sharp_trans_bus);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/truck.png", R.raw.ic_ge_truck);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/rail.png", R.raw.pin_sharp_trans_train);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/airports.png", R.raw.pin_sharp_trans_airport);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/ferry.png", R.raw.ic_ge_ferry);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/heliport.png", R.raw.ic_ge_heliport);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/subway.png", R.raw.ic_ge_subway);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/tram.png", R.raw.pin_sharp_trans_tram);
        // These two info URLs exist only in this map, not in the name map, and reuse the info_i
        // icon.
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/info.png", R.raw.ic_ge_info_i);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/info_circle.png", R.raw.ic_ge_info_i);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/flag.png", R.raw.ic_ge_flag);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/rainy.png", R.raw.ic_ge_rainy);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/water.png", R.raw.ic_ge_water);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/snowflake_simple.png", R.raw.ic_ge_snowflake_simple);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/marina.png", R.raw.ic_ge_marina);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/fishing.png", R.raw.ic_ge_fishing);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/sailing.png", R.raw.ic_ge_sailing);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/swimming.png", R.raw.ic_ge_swimming);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/ski.png", R.raw.ic_ge_ski);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/parks.png", R.raw.ic_ge_parks);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/campfire.png", R.raw.ic_ge_campfire);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/campground.png", R.raw.ic_ge_campground);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/ranger_station.png", R.raw.ic_ge_ranger_station);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/toilets.png", R.raw.ic_ge_toilets);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/poi.png", R.raw.ic_ge_poi);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/hiker.png", R.raw.ic_ge_hiker);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/cycling.png", R.raw.ic_ge_cycling);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/motorcycling.png", R.raw.ic_ge_motorcycling);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/horsebackriding.png", R.raw.ic_ge_horsebackriding);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/play.png", R.raw.ic_ge_play);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/golf.png", R.raw.ic_ge_golf);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/trail.png", R.raw.ic_ge_trail);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/shopping.png", R.raw.ic_ge_shopping);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/movies.png", R.raw.ic_ge_movies);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/convenience.png", R.raw.ic_ge_convenience);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/grocery.png", R.raw.ic_ge_grocery);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/arts.png", R.raw.pin_sharp_biz_theater);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/homegardenbusiness.png", R.raw.pin_sharp_biz_house);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/electronics.png", R.raw.ic_ge_electronics);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/mechanic.png", R.raw.ic_ge_mechanic);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/gas_stations.png", R.raw.pin_sharp_biz_gas);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/realestate.png", R.raw.ic_ge_realestate);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/salon.png", R.raw.ic_ge_salon);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/dollar.png", R.raw.ic_ge_dollar);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/euro.png", R.raw.ic_ge_euro);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/yen.png", R.raw.ic_ge_yen);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/firedept.png", R.raw.ic_ge_firedept);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/hospitals.png", R.raw.ic_ge_hospitals);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/lodging.png", R.raw.ic_ge_lodging);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/phone.png", R.raw.ic_ge_phone);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/caution.png", R.raw.ic_ge_caution);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/earthquake.png", R.raw.ic_ge_earthquake);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/falling_rocks.png", R.raw.ic_ge_falling_rocks);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/post_office.png", R.raw.ic_ge_post_office);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/police.png", R.raw.ic_ge_police);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/sunny.png", R.raw.ic_ge_sunny);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/partly_cloudy.png", R.raw.ic_ge_partly_cloudy);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/volcano.png", R.raw.ic_ge_volcano);
        // The camera URL maps to the business camera pin here, while the name map gives it
        // "camera".
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/camera.png", R.raw.pin_sharp_biz_camera);
        iconPinSharpList.put("http://maps.google.com/mapfiles/kml/shapes/webcam.png", R.raw.ic_ge_webcam);

        //places
        iconPinSharpList.put(context.getString(R.string.pin_sharp_wht_blank_maps), R.raw.ic_pin_generic);
        // The keys from here are read from string resources, so what they match depends on the
        // app's resources for the Context used on the first fill.
        iconPinSharpList.put(context.getString(R.string.pin_sharp_wht_square_blank), R.raw.ic_pin_square);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_wht_star_blank), R.raw.ic_pin_star);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_wht_circle_blank), R.raw.ic_pin_circle);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_wht_diamond_blank), R.raw.ic_pin_diamond);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_house), R.raw.pin_sharp_biz_house);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_hotel), R.raw.pin_sharp_biz_hotel);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_camera), R.raw.pin_sharp_biz_camera);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_cafe), R.raw.pin_sharp_biz_cafe);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_bank_euro), R.raw.pin_sharp_biz_bank_euro);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_bar), R.raw.pin_sharp_biz_bar);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_theater), R.raw.pin_sharp_biz_theater);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_music), R.raw.pin_sharp_biz_music);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_shopping), R.raw.pin_sharp_biz_shopping);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_gas), R.raw.pin_sharp_biz_gas);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_flower), R.raw.pin_sharp_biz_flower);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_bus), R.raw.pin_sharp_trans_bus);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_metro), R.raw.pin_sharp_trans_metro);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_airport), R.raw.pin_sharp_trans_airport);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_tram), R.raw.pin_sharp_trans_tram);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_walking), R.raw.pin_sharp_trans_walking);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_motorcycle), R.raw.pin_sharp_trans_motorcycle);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_taxi), R.raw.pin_sharp_trans_taxi);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_train), R.raw.pin_sharp_trans_train);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_parking), R.raw.pin_sharp_trans_parking);
        // These two keys map to ic_pin ids, while the name map gives "restaurant_asian" and
        // "supermarket" for the matching stock URLs.
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_restaurant_asian), R.raw.ic_pin_restaurant_asian);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_biz_supermarket), R.raw.ic_pin_supermarket);

        // Ferry, helicopter and truck resource keys reuse the same ic_ge ids as the literal shape
        // URLs above.
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_ferry), R.raw.ic_ge_ferry);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_helicopter), R.raw.ic_ge_heliport);
        iconPinSharpList.put(context.getString(R.string.pin_sharp_trans_truck), R.raw.ic_ge_truck);
    }


    /**
     * Writes the cursor's current row as a KML document with one Style and one Placemark, without
     * moving the cursor, into dir/temp_<millis>.kml. It returns that File whenever the file exists
     * afterwards, even if an exception stopped the writing partway. It returns null when db or
     * cursor is null or when no file was created. Every exception inside is swallowed, so callers
     * cannot tell a complete file from a cut-off one.
     */
    static public File createKmlFromPlacemark(SQLiteDatabase db, Cursor cursor, String dir){
        File kmlFile;
        FileWriter writer = null;
        File kmlTmpFile = null;
        // Returning before any File is made means no file is created for null input.
        if(db==null || cursor == null){
            return null;
        }
        // The name comes from the current millisecond. Two exports in the same millisecond to the
        // same directory get the same name, and FileWriter truncates the earlier file.
        String temp_file_name = "temp_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".kml";
        // The directory is only joined with "/", not created. If it is missing, the FileWriter
        // constructor throws, the outer catch swallows it, and the isFile check at the end returns
        // null.
        kmlFile = new File(dir + "/" + temp_file_name);
        try {
            // This second clock read can differ from the one in the file name. It only has to be
            // unique within this document, because the Placemark refers to it through styleUrl.
            long ts = Calendar.getInstance().getTimeInMillis();
            writer = new FileWriter(kmlFile);
            String style_id = "style_" + String.valueOf(ts);
            // FileWriter uses the platform default charset, which on Android is UTF-8 and so
            // matches this declaration.
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            writer.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n");

            //document header
            writer.write("<Document>");

            //write Style
            writer.write("\t<Style id=\"" + style_id + "\">\n");
            // IconStyle is opened only when an icon colour or href is stored. A colour mode or
            // scale without either of them is not written at all.
            if (hasValue(cursor,"pla_style_icon_color") ||
                    hasValue(cursor,"pla_style_icon_href")) {
                writer.write("\t\t<IconStyle>\n");

                    if (hasValue(cursor,"pla_style_icon_color")) {
                        // Colours are stored as ARGB ints and written in KML byte order. Example:
                        // stored 0xFFFF0000 becomes "FF0000FF".
                        writeKMLTag(writer, "color", getBGRColorString(getValueInt(cursor,"pla_style_icon_color")));
                    }
                    if (hasValue(cursor,"pla_style_icon_color_mode")) {
                        writeKMLTag(writer, "colorMode", getValue(cursor, "pla_style_icon_color_mode"));
                    }
                    if (hasValue(cursor,"pla_style_icon_scale")) {
                        // String.valueOf on the double writes a decimal point even for whole
                        // values, so a scale of 1 is written as "1.0".
                        writeKMLTag(writer, "scale", String.valueOf(getValueDouble(cursor,"pla_style_icon_scale")));
                    }
                    if (hasValue(cursor,"pla_style_icon_href")) {
                        writer.write("\t\t\t<Icon>");
                        writeKMLTag(writer, "href", getValue(cursor, "pla_style_icon_href"));
                        writer.write("\t\t\t</Icon>\n");
                    }
                writer.write("\t\t</IconStyle>\n");
            }
            // LabelStyle depends on the label colour alone, so a stored label mode or scale
            // without a colour is dropped.
            if (hasValue(cursor,"pla_style_label_color")) {
                writer.write("\t\t<LabelStyle>\n");
                writeKMLTag(writer, "color", getBGRColorString(getValueInt(cursor,"pla_style_label_color")));
                if (hasValue(cursor,"pla_style_label_color_mode")) {
                    writeKMLTag(writer, "colorMode", getValue(cursor, "pla_style_label_color_mode"));
                }
                if (hasValue(cursor,"pla_style_label_scale")) {
                    writeKMLTag(writer, "scale", String.valueOf(getValueDouble(cursor,"pla_style_label_scale")));
                }
                writer.write("\t\t</LabelStyle>\n");
            }
            // LineStyle opens for a colour or a width. The colour mode is written only inside it
            // and is lost when both are null.
            if (hasValue(cursor,"pla_style_line_color") || hasValue(cursor,"pla_style_line_width")) {
                writer.write("\t\t<LineStyle>\n");
                if (hasValue(cursor,"pla_style_line_color")) {
                    writeKMLTag(writer, "color", getBGRColorString(getValueInt(cursor,"pla_style_line_color")));
                }
                if (hasValue(cursor,"pla_style_line_color_mode")) {
                    writeKMLTag(writer, "colorMode", getValue(cursor, "pla_style_line_color_mode"));
                }
                if (hasValue(cursor,"pla_style_line_width")) {
                    writeKMLTag(writer, "width", String.valueOf(getValueDouble(cursor,"pla_style_line_width")));
                }
                writer.write("\t\t</LineStyle>\n");
            }
            // The polygon colour goes through getBGRColorString, not getBGRPolygonColorString, so
            // its stored alpha is kept unchanged. Fill and outline are written as the stored
            // integers.
            if (hasValue(cursor,"pla_style_poly_color") ||
                    hasValue(cursor,"pla_style_poly_fill") ||
                    hasValue(cursor,"pla_style_poly_outline")) {
                writer.write("\t\t<PolyStyle>\n");
                if (hasValue(cursor,"pla_style_poly_color")) {
                    writeKMLTag(writer, "color", getBGRColorString(getValueInt(cursor,"pla_style_poly_color")));
                }
                if (hasValue(cursor,"pla_style_poly_color_mode")) {
                    writeKMLTag(writer, "colorMode", getValue(cursor, "pla_style_poly_color_mode"));
                }
                if (hasValue(cursor,"pla_style_poly_fill")) {
                    writeKMLTag(writer, "fill", String.valueOf(getValueInt(cursor,"pla_style_poly_fill")));
                }
                if (hasValue(cursor,"pla_style_poly_outline")) {
                    writeKMLTag(writer, "outline", String.valueOf(getValueInt(cursor,"pla_style_poly_outline")));
                }
                writer.write("\t\t</PolyStyle>\n");
            }
            // The Style element is always written, even when none of the blocks above opened, so
            // styleUrl below always has a target.
            writer.write("\t</Style>\n");
            // Write Style end

            //Placemark
            writer.write("\t<Placemark>\n");

            // hasValueString skips null, empty and whitespace-only text. CDATA lets the text hold
            // markup characters that writeKMLTag would otherwise pass through unescaped.
            if(hasValueString(cursor, "pla_name")) {
                writeKMLTag(writer, "name", "<![CDATA[" + getValue(cursor,"pla_name") + "]]>");
            }
            if(hasValueString(cursor, "pla_address")) {
                writeKMLTag(writer, "address", "<![CDATA[" + getValue(cursor,"pla_address") + "]]>");
            }
            if(hasValueString(cursor, "pla_phoneNumber")) {
                writeKMLTag(writer, "phoneNumber", "<![CDATA[" + getValue(cursor,"pla_phoneNumber") + "]]>");
            }
            // Written for every placemark and points at the Style above through the shared
            // style_id.
            writeKMLTag(writer, "styleUrl", "#" + style_id);
            if (hasValue(cursor,"pla_timestamp")){
                // The value is read as text whatever type the column holds, and trimmed so that
                // leading spaces do not move the index-10 split. In the pattern "YYYY-MM-DD
                // hh:mm:ss" the result is "YYYY-MM-DDThh:mm:ss". A value of exactly eleven
                // characters keeps only the date, and its separator is dropped.
                String when = getValue(cursor, "pla_timestamp");
                when = when.trim();
                // The stored timestamp is read as a ten-character date part, one separator at
                // index 10, then the time part. The separator is replaced by "T" and spaces are
                // removed from both halves. A date-only value stays the date alone; one shorter
                // than 10 characters throws here, and the outer catch then ends the file without
                // its closing tags.
                when =  when.substring(0,10).replace(" ","") + (when.length() > 11 ? "T" + when.substring(11).replace(" ","") : "");
                writer.write("\t\t<TimeStamp>");
                writeKMLTag(writer, "when", when);
                writer.write("\t\t</TimeStamp>\n");
            }

            //write ExtendedData
            ExtendedData extendedData = new ExtendedData();
            // The collector is filled from the stored extension text first, then rating and link
            // are added after it. Its size then decides where the description goes.
            extendedData.clear();
            if(hasValue(cursor,"pla_extensions")) {
                extendedData.parser(getValue(cursor,"pla_extensions"));
            }
            if(hasValue(cursor,"pla_rating")) {
                extendedData.add(new ExtendedDataItem("rating", getValue(cursor,"pla_rating")));
            }
            if(hasValue(cursor,"pla_link")) {
                extendedData.add(new ExtendedDataItem("link", getValue(cursor,"pla_link")));
            }
            // With no extension items, the description becomes a plain description element.
            // Otherwise it is added as a "notes" item, and no description element is written. For
            // example, a row with a rating but no extensions gets its description only as notes.
            if(hasValue(cursor,"pla_description")) {
                if (extendedData.size()==0) {
                    writer.write("\t\t<description><![CDATA[");
                    writer.write(getValue(cursor,"pla_description"));
                    writer.write("]]></description>\n");
                } else {
                    extendedData.add(new ExtendedDataItem("notes", getValue(cursor,"pla_description")));
                }
            }
            // Write ExtendedData at once
            if(extendedData.size()>0){
                writer.write(extendedData.toKMLString());
            }
            // Write ExtendedData end

            //Write Geometry
            if(hasValue(cursor, "pla_waypoint_type")) {
                // The case labels handle 1 as a point, 2 as a polyline, 3 as a polygon and 4 as a
                // track. Any other value, or a null type, writes a Placemark with no geometry.
                // cursorSub is shared by the cases so that each finally block can close whatever
                // its query opened.
                int waypoint_type = cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"));
                Cursor cursorSub = null;
                switch(waypoint_type) {
                    case 1: // point
                        writer.write("\t\t<Point>\n");
                        // KML order is longitude, latitude, altitude. Without a stored altitude
                        // the text ends in a bare comma, as in "lon,lat,", and
                        // Utils.DECIMAL_FORMAT sets the digits of each number.
                        writeKMLTag(writer, "coordinates", Utils.DECIMAL_FORMAT.format(getValueDouble(cursor,"pla_longitude")) + "," + Utils.DECIMAL_FORMAT.format(getValueDouble(cursor,"pla_latitude")) + "," + (hasValue(cursor,"pla_altitude")?Utils.DECIMAL_FORMAT.format(getValueDouble(cursor,"pla_altitude")):""));
                        writer.write("\t\t</Point>\n");
                        break;
                    case 2: // polyline
                        try {
                            // The placemark's uuid is read as a long and bound as text, and each
                            // matching row becomes one LineString. Unlike the polygon and track
                            // cases, this one has no catch, so a failure here reaches the outer
                            // catch and the file ends without its closing tags.
                            cursorSub = db.query("polyline_table",
                                    new String[]{"line_coordinates", "line_altitudeMode"},
                                    "line_placemark_uuid=?",
                                    new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("uuid")))},
                                    null, null, null);
                            int lineMulti = cursorSub.getCount();
                            // Two or more rows are wrapped in MultiGeometry, one row is written
                            // bare, and zero rows write no geometry.
                            if (lineMulti > 1){
                                writer.write("\t\t<MultiGeometry>\n");
                            }
                            while (cursorSub.moveToNext()) {
                                writer.write("\t\t<LineString>\n");
                                if (hasValue(cursorSub,"line_altitudeMode")) {
                                    writeKMLTag(writer, "altitudeMode", getValue(cursorSub, "line_altitudeMode"));
                                }
                                // The stored line text goes through PolyUtil.decode2Coordinates,
                                // and its result becomes the coordinates value as returned.
                                writeKMLTag(writer, "coordinates", PolyUtil.decode2Coordinates(getValue(cursorSub, "line_coordinates")));
                                writer.write("\t\t</LineString>\n");
                            }
                            if (lineMulti > 1){
                                writer.write("\t\t</MultiGeometry>\n");
                            }
                        } finally {
                            // The finally block closes the sub-cursor even when a write above
                            // throws.
                            if (cursorSub != null) {
                                cursorSub.close();
                            }
                        }
                        break;
                    case 3: // polygon
                        try {
                            // Each matching row becomes one Polygon with at most one outer and one
                            // inner ring. A row with neither boundary still writes an empty
                            // Polygon element.
                            cursorSub = db.query("polygon_table",
                                    new String[]{"polygon_outerBoundary", "polygon_innerBoundary", "polygon_altitudeMode"},
                                    "polygon_placemark_uuid=?",
                                    new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("uuid")))},
                                    null, null, null);
                            int polyMulti = cursorSub.getCount();
                            // The same MultiGeometry rule as for polylines: wrapped only for more
                            // than one row.
                            if (polyMulti > 1){
                                writer.write("\t\t<MultiGeometry>\n");
                            }
                            while (cursorSub.moveToNext()) {
                                writer.write("\t\t<Polygon>\n");
                                if (hasValue(cursorSub,"polygon_altitudeMode")) {
                                    writeKMLTag(writer, "altitudeMode", getValue(cursorSub, "polygon_altitudeMode"));
                                }
                                if (hasValue(cursorSub,"polygon_outerBoundary")) {
                                    writer.write("\t\t\t<outerBoundaryIs><LinearRing>");
                                    writeKMLTag(writer, "coordinates", PolyUtil.decode2Coordinates(getValue(cursorSub, "polygon_outerBoundary")));
                                    writer.write("\t\t\t</LinearRing></outerBoundaryIs>\n");
                                }
                                if (hasValue(cursorSub,"polygon_innerBoundary")) {
                                    writer.write("\t\t\t<innerBoundaryIs><LinearRing>");
                                    // Only a single inner ring per row is supported by this
                                    // column, so a polygon with several holes would need several
                                    // rows or a different store.
                                    writeKMLTag(writer, "coordinates", PolyUtil.decode2Coordinates(getValue(cursorSub, "polygon_innerBoundary")));
                                    writer.write("\t\t\t</LinearRing></innerBoundaryIs>\n");
                                }
                                writer.write("\t\t</Polygon>\n");
                            }
                            if (polyMulti > 1){
                                writer.write("\t\t</MultiGeometry>\n");
                            }
                        } catch (Exception ignored) {
                            // a failed geometry read still lets the document be closed
                        } finally {
                            if (cursorSub != null) {
                                cursorSub.close();
                            }
                        }
                        break;
                    case 4: // track
                        try {
                            // The projection is null, so every column of the tracking table is
                            // returned. Rows are matched on tra_placemark_id with the placemark's
                            // uuid value, and each row becomes one gx:Track.
                            cursorSub = db.query("traking_table",
                                    null,
                                    "tra_placemark_id=?",
                                    new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("uuid")))},
                                    null, null, null);
                            while (cursorSub.moveToNext()) {
                                writer.write("\t\t<gx:Track>\n");
                                // The column test is needed because getColumnIndex returns -1 for
                                // a column the table lacks, and hasValue would then be asked about
                                // index -1. When both altitude columns hold values, two
                                // altitudeMode elements are written for one track.
                                if (cursorSub.getColumnIndex("polygon_altitudeMode") >= 0 && hasValue(cursorSub,"polygon_altitudeMode")) {
                                    writeKMLTag(writer, "altitudeMode", getValue(cursorSub, "polygon_altitudeMode"));
                                }
                                if (hasValue(cursorSub,"tra_angles")) {
                                    // Leading whitespace is stripped, then the text is split on
                                    // runs of CR/LF, which skips blank lines and drops a trailing
                                    // newline. Example: "a\n\nb\n" gives "a" and "b", each written
                                    // as its own gx:angles element. A value of only whitespace
                                    // becomes "", which still writes one empty element.
                                    String[] angels = getValue(cursorSub, "tra_angles").replaceFirst("^\\s+", "").split("[\\r\\n]+");
                                    for (String angel : angels) {
                                        writeKMLTag(writer, "gx:angles", angel);
                                    }
                                }
                                if (hasValue(cursorSub,"tra_coords")) {
                                    // The decoded track text is written as it comes back from
                                    // PolyUtil.decode2KMLTrack, without the writeKMLTag wrapper,
                                    // between the angles and the speeds.
                                    writer.write(PolyUtil.decode2KMLTrack(getValue(cursorSub, "tra_coords")));
                                }
                                if (hasValue(cursorSub,"tra_speeds")) {
                                    // Speeds follow the same line split as the angles, giving one
                                    // speed element per non-blank line.
                                    String[] speeds = getValue(cursorSub, "tra_speeds").replaceFirst("^\\s+", "").split("[\\r\\n]+");
                                    for (String speed : speeds) {
                                        writeKMLTag(writer, "speed", speed);
                                    }
                                }
                                if (hasValue(cursorSub,"tra_whens")) {
                                    // Timestamps use the same split and are written after the
                                    // coordinates and speeds, one when element per line.
                                    String[] timestamps = getValue(cursorSub, "tra_whens").replaceFirst("^\\s+", "").split("[\\r\\n]+");
                                    for (String timestamp : timestamps) {
                                        writeKMLTag(writer, "when", timestamp);
                                    }
                                }
                                if (hasValue(cursorSub,"tra_altitudeMode")) {
                                    writeKMLTag(writer, "altitudeMode", getValue(cursorSub, "tra_altitudeMode"));
                                }
                                writer.write("\t\t</gx:Track>\n");
                            }
                        } catch (Exception ignored) {
                            // a failed geometry read still lets the document be closed
                        } finally {
                            if (cursorSub != null) {
                                cursorSub.close();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Write Geometry end

            writer.write("\t</Placemark>\n");

            //document footer
            writer.write("</Document>");

            // These closing lines are reached only when nothing above threw. After a swallowed
            // failure the file keeps whatever was written up to that point.
            writer.write("</kml>");
        } catch (Exception ignored){
        } finally {
            // Flush and close run even after a failure, so the partial text reaches the file that
            // is then returned. Errors while closing are swallowed as well.
            if(writer!=null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
        // isFile already implies exists. The file is returned whenever it was created, whether or
        // not the document was completed.
        if(kmlFile.isFile() && kmlFile.exists()) {
            kmlTmpFile = kmlFile;
        }
        return kmlTmpFile;
    }

    /**
     * Writes one element with a fixed three-tab indent. The value is inserted without XML
     * escaping, which is why text fields are wrapped in CDATA by their callers. A null value would
     * be written as the text "null".
     */
    private static void writeKMLTag(FileWriter writer, String tag, String value) throws IOException {
        final String xmlTag = "\t\t\t<%s>%s</%s>\n";
        writer.write(String.format(xmlTag, tag, value, tag));
    }

    /**
     * Looks up the column index by name on every call. The helpers below do the same, so each
     * column name must be in the cursor's projection.
     */
    private static int getValueInt(Cursor cursor, String name){
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    private static String getValue(Cursor cursor, String name){
        return cursor.getString(cursor.getColumnIndex(name));
    }

    private static double getValueDouble(Cursor cursor, String name){
        return cursor.getDouble(cursor.getColumnIndex(name));
    }

    /**
     * True for any non-null value, including an empty string. Use hasValueString where blank text
     * must count as missing.
     */
    private static boolean hasValue(Cursor cursor, String name){
        return !cursor.isNull(cursor.getColumnIndex(name));
    }

    /**
     * Both checks run, so null and whitespace-only text such as "  " both count as missing.
     */
    private static boolean hasValueString(Cursor cursor, String name){
        return !cursor.isNull(cursor.getColumnIndex(name))
                && cursor.getString(cursor.getColumnIndex(name)).trim().length()>0;
    }

}
