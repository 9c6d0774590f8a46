/*
 * Converts colors between Android's ARGB integer layout and the aabbggrr hex order used in KML,
 * and maps icon href strings to drawable or raw resource ids through a static table that is filled
 * on first lookup. The main path, createKmlFromPlacemark, reads the current row of a placemark
 * cursor. Its style columns become one Style element, and its name, address, phone, timestamp and
 * extended data become Placemark children. Its waypoint type selects a geometry whose coordinates
 * come from a second query keyed by the row's _id. Small private helpers look up columns by name
 * and write one indented element per line. The cursor must already sit on the row to export,
 * because nothing here moves it.
 */
package at.zenvebex.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.ExtendedDataItem;
import at.zenvebex.android.mapext.PolyUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Has only static members. The icon map is the only state the methods share, and whichever of the
 * two lookup methods runs first fills it.
 */
public class PlacemarkUtils {
    /**
     *  Converts an Android color (0xAARRGGBB) to a KML color string (aabbggrr)
     * @param iconColor  e.g.  0xFFFF8000
     * @return eight hex digits: FF0080FF
     */
    public static String getBGRColorString(Integer iconColor) {
        // Null in gives null out, so a caller can pass a nullable color straight through and get
        // no string.
        if(iconColor == null) return null;
        // The shift on an int is arithmetic, so an alpha of 0xFF sign-extends. The & 0xff mask
        // keeps only the low eight bits, so a still comes out as 255.
        int a = (iconColor >> 24) & 0xff;
        int r = (iconColor >> 16) & 0xff;
        int g = (iconColor >> 8) & 0xff;
        int b = iconColor & 0xff;

        // Worked example: 0xFFFF8000 gives a=FF, r=FF, g=80, b=00, and packing a,b,g,r gives
        // 0xFF0080FF. With a of 128 or more the packed int is negative, but %08X prints an int's
        // two's-complement bits, so the result is eight uppercase hex digits with no minus sign.
        return String.format("%08X",a<<24|b<<16|g<<8|r);
    }

    /**
     * Reorders the channels the same way as getBGRColorString, but caps alpha at 128, so the
     * result is never more than about half opaque. For example, 0xFFFF0000 becomes a=80, b=00,
     * g=00, r=FF, which gives "800000FF".
     */
    public static String getBGRPolygonColorString(Integer iconColor) {
        if(iconColor == null) return null;
        int a = (iconColor >> 24) & 0xff;
        // Alphas of 128 or below pass through unchanged, so an already translucent color keeps its
        // own alpha.
        if(a>128) a = 128;
        int r = (iconColor >> 16) & 0xff;
        int g = (iconColor >> 8) & 0xff;
        int b = iconColor & 0xff;

        return String.format("%08X",a<<24|b<<16|g<<8|r);
    }

    /**
     *  Caps the alpha of an Android color at the given value
     * @param tran  highest alpha
     * @param iconColor  e.g.  Color.GREEN
     * @return the color with the capped alpha, in the form 0xAARRGGBB
     */
    public static Integer makeColorTransparent(Integer tran, Integer iconColor) {
        // tran is unboxed in the comparison below, so it must be non-null, while a null iconColor
        // returns null.
        if(iconColor == null) return null;
        int a = (iconColor >> 24) & 0xff;
        // Example: tran 0x80 with Color.GREEN (0xFF00FF00) lowers a to 0x80, and the result is
        // 0x8000FF00.
        if(a>tran) a = tran;
        int r = (iconColor >> 16) & 0xff;
        int g = (iconColor >> 8) & 0xff;
        int b = iconColor & 0xff;

        // The channels stay in Android ARGB order here, unlike the two string converters above, so
        // the result can go straight to Android drawing calls.
        return a<<24|r<<16|g<<8|b;
    }

    /**
     * Reverses getBGRColorString. It takes a KML aabbggrr string, with or without a leading '#',
     * and returns an Android ARGB int, or null when the input is null, shorter than six
     * characters, or not a color Color.parseColor accepts.
     */
    public static Integer getColorHexFromBGR(String iconColor) {
        Integer colorcode = null;
        // The length check counts a leading '#', so "#12345" passes here. It then reaches
        // parseColor as five digits and is rejected there.
        if ((iconColor == null) || (iconColor.length() < 6)) return colorcode;
        try {
            // Strips the '#' so the length rules below count only hex digits; one '#' is added
            // back before parsing.
            if (iconColor.startsWith("#")) {
                iconColor = iconColor.substring(1);
            }

            String color = iconColor.toUpperCase();
            // keeps the last eight digits; six digits get an opaque alpha
            int len = color.length();
            StringBuilder acolor = new StringBuilder();
            acolor.append("#");
            // Example: a ten-digit string drops its first two digits. A seven-digit string falls
            // through to the plain append and is then rejected by parseColor.
            if (len > 8) {
                acolor.append(color.substring(len-8));
            }else if (len == 6) {
                acolor.append("FF");
                acolor.append(color);
            } else {
                acolor.append(color);
            }

            // parseColor reads the digits as AARRGGBB, but this input is aabbggrr, so at this
            // point blue sits in the red slot. Non-hex digits throw NumberFormatException, which
            // is a subclass of IllegalArgumentException and is caught below.
            colorcode = Color.parseColor(acolor.toString());

        } catch (IllegalArgumentException nfe) {
            colorcode = null;
        }

        if(colorcode != null) {
            // Example: "FF0080FF" parses with a=FF, _r=00, _g=80, _b=FF, and the swap gives
            // 0xFFFF8000, the value getBGRColorString turns back into the same string.
            int _a = (colorcode >> 24) & 0xff;
            int _r = (colorcode >> 16) & 0xff;
            int _g = (colorcode >> 8) & 0xff;
            int _b = colorcode & 0xff;
            // swap red and blue
            return _a << 24 | _b << 16 | _g << 8 | _r;
        }

        return null;
    }

    /**
     * Insertion-ordered map from an icon key to a resource id, shared by all callers for the life
     * of the process. LinkedHashMap keeps the order of the puts, so the list returned by
     * getIconPinSharpList is in the order populateIconResources adds entries. The values mix
     * R.drawable and R.raw ids, so a caller must handle both kinds. Nothing in this class clears
     * the map.
     */
    private static final LinkedHashMap<String,Integer> iconResources = new LinkedHashMap<>();

    /**
     * Returns the map itself, not a copy, so anything a caller puts or removes changes every later
     * lookup.
     */
    public static LinkedHashMap<String,Integer> getIconPinSharpList(Context context) {
        // An empty map doubles as the "not yet filled" flag. The Context is needed only to resolve
        // the string-resource keys.
        if(iconResources.size() == 0) {
            populateIconResources(context);
        }
        return iconResources;
    }
    /**
     * An unknown key, or a null one, falls back to R.drawable.pin_sharp, so a placemark always
     * gets some icon.
     */
    public static int getIconResource(Context context, String iconUrlKey) {
        if(iconResources.size() == 0) {
            populateIconResources(context);
        }

        int iconId = R.drawable.pin_sharp;
        if(iconResources.containsKey(iconUrlKey)) {
            // The unboxing cannot meet null, because every value put into the map is a resource
            // constant.
            iconId = iconResources.get(iconUrlKey);
        }
        return iconId;
    }

    /**
     * A put with an existing key replaces the value but keeps the entry's first position. The
     * string-resource keys are resolved against the configuration in force at the first call and
     * stay as they are afterwards, even if the locale changes.
     */
    private static void populateIconResources(Context context) {
        // This first block is keyed by fixed href strings as they appear in KML Icon elements.
        // Several hrefs share one drawable, for example every pushpin color maps to pin_standard,
        // so the map cannot be used backwards.
        iconResources.put("http://maps.google.com/mapfiles/kml/paddle/A.png", R.drawable.pin_sharp);
        iconResources.put("http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png", R.drawable.pin_standard);
        iconResources.put("http://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png", R.drawable.pin_standard);
        iconResources.put("http://maps.google.com/mapfiles/kml/pushpin/grn-pushpin.png", R.drawable.pin_standard);
        iconResources.put("http://maps.google.com/mapfiles/kml/pushpin/ltblu-pushpin.png", R.drawable.pin_standard);
        iconResources.put("http://maps.google.com/mapfiles/kml/pushpin/pink-pushpin.png", R.drawable.pin_standard);
        iconResources.put("http://maps.google.com/mapfiles/kml/pushpin/purple-pushpin.png", R.drawable.pin_standard);
        iconResources.put("http://maps.google.com/mapfiles/kml/pushpin/red-pushpin.png", R.drawable.pin_standard);
        iconResources.put("http://maps.google.com/mapfiles/kml/pushpin/wht-pushpin.png", R.drawable.pin_standard);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png", R.drawable.pin_sphere);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/arrow-reverse.png", R.drawable.pin_arrow_reverse);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/arrow.png", R.drawable.pin_arrow);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/track.png", R.drawable.pin_track);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/donut.png", R.drawable.pin_donut);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/forbidden.png", R.drawable.pin_forbidden);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/info-i.png", R.drawable.pin_info_i);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/polygon.png", R.drawable.pin_polygon);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/open-diamond.png", R.drawable.pin_open_diamond);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/square.png", R.drawable.pin_square);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/star.png", R.drawable.pin_star);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/target.png", R.drawable.pin_target);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/triangle.png", R.drawable.pin_triangle);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/dining.png", R.drawable.pin_dining);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/coffee.png", R.drawable.pin_coffee);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/bars.png", R.drawable.pin_bars);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/snack_bar.png", R.drawable.pin_snack_bar);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/man.png", R.drawable.pin_man);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/woman.png", R.drawable.pin_woman);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/wheel_chair_accessible.png", R.drawable.pin_wheel_chair_accessab);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/parking_lot.png", R.drawable.pin_parking_lot);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/cabs.png", R.drawable.pin_cabs);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/bus.png", R.drawable.pin_bus);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/truck.png", R.drawable.pin_truck);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/rail.png", R.drawable.pin_rail);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/airports.png", R.drawable.pin_airport);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/ferry.png", R.drawable.pin_ferry);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/heliport.png", R.drawable.pin_heliport);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/subway.png", R.drawable.pin_subway);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/tram.png", R.drawable.pin_tram);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/info.png", R.drawable.pin_info_i);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/info_circle.png", R.drawable.pin_info_i);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/flag.png", R.drawable.pin_flag);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/rainy.png", R.drawable.pin_rainy);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/water.png", R.drawable.pin_water);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/snowflake_simple.png", R.drawable.pin_snow_flake);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/marina.png", R.drawable.pin_marina);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/fishing.png", R.drawable.pin_fishing);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/sailing.png", R.drawable.pin_sailing);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/swimming.png", R.drawable.pin_swimming);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/ski.png", R.drawable.pin_ski);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/parks.png", R.drawable.pin_park);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/campfire.png", R.drawable.pin_camp_fire);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/campground.png", R.drawable.pin_camp_ground);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/ranger_station.png", R.drawable.pin_ranger_station);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/toilets.png", R.drawable.pin_toilet);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/poi.png", R.drawable.pin_poi);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/hiker.png", R.drawable.pin_hiker);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/cycling.png", R.drawable.pin_cycling);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/motorcycling.png", R.drawable.pin_motorcycling);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/horsebackriding.png", R.drawable.pin_home_riding);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/play.png", R.drawable.pin_play);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/golf.png", R.drawable.pin_golf);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/trail.png", R.drawable.pin_triple);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/shopping.png", R.drawable.pin_shopping);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/movies.png", R.drawable.pin_movies);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/convenience.png", R.drawable.pin_conveniece);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/grocery.png", R.drawable.pin_grocery);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/arts.png", R.drawable.pin_arts);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/homegardenbusiness.png", R.drawable.pin_home_gardenbusines);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/electronics.png", R.drawable.pin_electronics);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/mechanic.png", R.drawable.pin_mechanic);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/gas_stations.png", R.drawable.pin_gas_station);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/realestate.png", R.drawable.pin_real_estate);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/salon.png", R.drawable.pin_salon);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/dollar.png", R.drawable.pin_dollar);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/euro.png", R.drawable.pin_euro);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/yen.png", R.drawable.pin_yen);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/firedept.png", R.drawable.pin_firedept);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/hospitals.png", R.drawable.pin_hospital);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/lodging.png", R.drawable.pin_lodging);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/phone.png", R.drawable.pin_phone);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/caution.png", R.drawable.pin_caution);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/earthquake.png", R.drawable.pin_earthquake);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/falling_rocks.png", R.drawable.pin_falling_rocks);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/post_office.png", R.drawable.pin_post_office);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/police.png", R.drawable.pin_police);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/sunny.png", R.drawable.pin_sunny);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/partly_cloudy.png", R.drawable.pin_partly_cloudy);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/volcano.png", R.drawable.pin_volcano);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/camera.png", R.drawable.pin_camera);
        iconResources.put("http://maps.google.com/mapfiles/kml/shapes/webcam.png", R.drawable.pin_web_cam);

        // This second block is keyed by app string resources. Several keys point at R.raw ids
        // rather than drawables, so the value alone does not say which resource type to load.
        iconResources.put(context.getString(R.string.pin_sharp_wht_blank_maps), R.drawable.pin_sharp);
        iconResources.put(context.getString(R.string.pin_sharp_wht_square_blank), R.raw.ic_pin_square);
        iconResources.put(context.getString(R.string.pin_sharp_wht_star_blank), R.raw.ic_pin_star);
        iconResources.put(context.getString(R.string.pin_sharp_wht_circle_blank), R.raw.ic_pin_circle);
        iconResources.put(context.getString(R.string.pin_sharp_wht_diamond_blank), R.raw.ic_pin_diamond);
        iconResources.put(context.getString(R.string.pin_sharp_biz_house), R.drawable.pin_home_gardenbusines);
        iconResources.put(context.getString(R.string.pin_sharp_biz_hotel), R.raw.pin_sharp_biz_hotel);
        iconResources.put(context.getString(R.string.pin_sharp_biz_camera), R.drawable.pin_camera);
        iconResources.put(context.getString(R.string.pin_sharp_biz_cafe), R.drawable.pin_coffee);
        iconResources.put(context.getString(R.string.pin_sharp_biz_bank_euro), R.raw.pin_sharp_biz_bank_euro);
        iconResources.put(context.getString(R.string.pin_sharp_biz_bar), R.drawable.pin_bars);
        iconResources.put(context.getString(R.string.pin_sharp_biz_theater), R.drawable.pin_arts);
        iconResources.put(context.getString(R.string.pin_sharp_biz_music), R.raw.pin_sharp_biz_music);
        iconResources.put(context.getString(R.string.pin_sharp_biz_shopping), R.raw.pin_sharp_biz_shopping);
        iconResources.put(context.getString(R.string.pin_sharp_biz_gas), R.drawable.pin_gas_station);
        iconResources.put(context.getString(R.string.pin_sharp_biz_flower), R.raw.pin_sharp_biz_flower);
        iconResources.put(context.getString(R.string.pin_sharp_trans_bus), R.drawable.pin_bus);
        iconResources.put(context.getString(R.string.pin_sharp_trans_metro), R.raw.pin_sharp_trans_metro);
        iconResources.put(context.getString(R.string.pin_sharp_trans_airport), R.drawable.pin_airport);
        iconResources.put(context.getString(R.string.pin_sharp_trans_tram), R.drawable.pin_tram);
        iconResources.put(context.getString(R.string.pin_sharp_trans_walking), R.raw.pin_sharp_trans_walking);
        iconResources.put(context.getString(R.string.pin_sharp_trans_motorcycle), R.raw.pin_sharp_trans_motorcycle);
        iconResources.put(context.getString(R.string.pin_sharp_trans_taxi), R.drawable.pin_cabs);
        iconResources.put(context.getString(R.string.pin_sharp_trans_train), R.drawable.pin_rail);
        iconResources.put(context.getString(R.string.pin_sharp_trans_parking), R.drawable.pin_parking_lot);
        iconResources.put(context.getString(R.string.pin_sharp_biz_restaurant_asian), R.raw.ic_pin_restaurant_asian);
        iconResources.put(context.getString(R.string.pin_sharp_biz_supermarket), R.raw.ic_pin_supermarket);
        iconResources.put(context.getString(R.string.pin_sharp_trans_ferry), R.drawable.pin_ferry);
        iconResources.put(context.getString(R.string.pin_sharp_trans_helicopter), R.drawable.pin_heliport);
        iconResources.put(context.getString(R.string.pin_sharp_trans_truck), R.drawable.pin_truck);
    }

    /**
     * Writes the current cursor row as a one-placemark KML document into a file named temp_ plus
     * the current milliseconds plus .kml, under kmlPath. Errors while writing are caught, so a
     * file that was created but only partly written is still returned. Null is returned only when
     * db or cursor is null, or when no file exists after writing.
     */
    public static File createKmlFromPlacemark(SQLiteDatabase db, Cursor cursor, String kmlPath) {

        // Every pla_ column read below must be in the cursor's projection, because getColumnIndex
        // returns -1 for a column that is absent.
        if((db == null) || (cursor == null)) return null;

        FileWriter fileWriter = null;
        // The file name and the style id each read the clock on their own, so the two millisecond
        // values need not match, and nothing depends on them matching.
        File kqlFile = new File(kmlPath + "/temp_" + Calendar.getInstance().getTimeInMillis() + ".kml");
        try
        {
            Long timestamp = Calendar.getInstance().getTimeInMillis();
            // Creating the FileWriter creates or truncates the file. A failure from here on
            // therefore still leaves a file, which the check at the end returns. FileWriter uses
            // the default charset, which on Android is UTF-8 and so matches the XML declaration.
            fileWriter = new FileWriter(kqlFile);

            // The placemark refers back to this id through styleUrl "#"+styleId. Since each
            // document holds one Style, the id only has to be unique within the file.
            String styleId = "style_" + timestamp.toString();

            fileWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            // The gx prefix declared here is needed by the gx:Track and gx:angles elements written
            // in the track case.
            fileWriter.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n");
            fileWriter.write("<Document>");
            // style
            fileWriter.write("\t<Style id=\""+styleId+"\">\n");
            // A style section is opened only when at least one of its key columns is non-null. A
            // colorMode or scale alone does not open IconStyle.
            if(hasValue(cursor,"pla_stype_icon_color") || hasValue(cursor,"pla_stype_icon_href")) {
                fileWriter.write("\t\t<IconStyle>\n");
                // Colors are stored as Android ARGB ints and are converted here to KML's aabbggrr
                // digits.
                if(hasValue(cursor,"pla_stype_icon_color"))
                    writeElement(fileWriter,"color", PlacemarkUtils.getBGRColorString(getIntColumn(cursor,"pla_stype_icon_color")));
                if(hasValue(cursor,"pla_stype_icon_color_mode"))
                    writeElement(fileWriter,"colorMode", getStringColumn(cursor,"pla_stype_icon_color_mode"));
                if(hasValue(cursor,"pla_stype_icon_scale"))
                    writeElement(fileWriter,"scale", String.valueOf(getDoubleColumn(cursor,"pla_stype_icon_scale")));
                if(hasValue(cursor,"pla_stype_icon_href")) {
                    fileWriter.write("\t\t\t<Icon>");
                    writeElement(fileWriter,"href", getStringColumn(cursor,"pla_stype_icon_href"));
                    fileWriter.write("\t\t\t</Icon>\n");
                }
                fileWriter.write("\t\t</IconStyle>\n");
            }
            // LabelStyle depends on the label color alone, so a label scale or colorMode without a
            // color is not written at all.
            if(hasValue(cursor,"pla_stype_label_color")) {
                fileWriter.write("\t\t<LabelStyle>\n");
                writeElement(fileWriter,"color", PlacemarkUtils.getBGRColorString(getIntColumn(cursor,"pla_stype_label_color")));
                if(hasValue(cursor,"pla_stype_label_color_mode"))
                    writeElement(fileWriter,"colorMode", getStringColumn(cursor,"pla_stype_label_color_mode"));
                if(hasValue(cursor,"pla_stype_label_scale"))
                    writeElement(fileWriter,"scale", String.valueOf(getDoubleColumn(cursor,"pla_stype_label_scale")));
                fileWriter.write("\t\t</LabelStyle>\n");
            }
            // LineStyle opens on either a color or a width, and each child is then checked on its
            // own.
            if(hasValue(cursor,"pla_stype_line_color") || hasValue(cursor,"pla_stype_line_width")) {
                fileWriter.write("\t\t<LineStyle>\n");
                if(hasValue(cursor,"pla_stype_line_color"))
                    writeElement(fileWriter,"color", PlacemarkUtils.getBGRColorString(getIntColumn(cursor,"pla_stype_line_color")));
                if(hasValue(cursor,"pla_stype_line_color_mode"))
                    writeElement(fileWriter,"colorMode", getStringColumn(cursor,"pla_stype_line_color_mode"));
                if(hasValue(cursor,"pla_stype_line_width"))
                    writeElement(fileWriter,"width", String.valueOf(getDoubleColumn(cursor,"pla_stype_line_width")));
                fileWriter.write("\t\t</LineStyle>\n");
            }
            // fill and outline are written as String.valueOf of the stored int, for example 1 or
            // 0, which KML reads as true or false.
            if(hasValue(cursor,"pla_stype_poly_color") || hasValue(cursor,"pla_stype_poly_fill") || hasValue(cursor,"pla_stype_poly_outline")) {
                fileWriter.write("\t\t<PolyStyle>\n");
                if(hasValue(cursor,"pla_stype_poly_color"))
                    writeElement(fileWriter,"color", PlacemarkUtils.getBGRColorString(getIntColumn(cursor,"pla_stype_poly_color")));
                if(hasValue(cursor,"pla_stype_poly_color_mode"))
                    writeElement(fileWriter,"colorMode", getStringColumn(cursor,"pla_stype_poly_color_mode"));
                if(hasValue(cursor,"pla_stype_poly_fill"))
                    writeElement(fileWriter,"fill", String.valueOf(getIntColumn(cursor,"pla_stype_poly_fill")));
                if(hasValue(cursor,"pla_stype_poly_outline"))
                    writeElement(fileWriter,"outline", String.valueOf(getIntColumn(cursor,"pla_stype_poly_outline")));
                fileWriter.write("\t\t</PolyStyle>\n");
            }
            fileWriter.write("\t</Style>\n");
            // placemark
            fileWriter.write("\t<Placemark>\n");
            // hasNonEmptyValue skips both SQL NULL and whitespace-only text. The value goes inside
            // CDATA, so characters such as < and & need no escaping.
            if(hasNonEmptyValue(cursor,"pla_name")) {
                writeElement(fileWriter,"name", "<![CDATA[" + getStringColumn(cursor, "pla_name") + "]]>");
            }
            if(hasNonEmptyValue(cursor,"pla_address")) {
                writeElement(fileWriter,"address", "<![CDATA[" + getStringColumn(cursor, "pla_address") + "]]>");
            }
            if(hasNonEmptyValue(cursor,"pla_phoneNumber")) {
                writeElement(fileWriter,"phoneNumber", "<![CDATA[" + getStringColumn(cursor, "pla_phoneNumber") + "]]>");
            }
            // styleUrl is written on every path, even when the Style above ended up with no child
            // sections.
            writeElement(fileWriter,"styleUrl", "#" + styleId);

            if(hasValue(cursor,"pla_timestamp")) {
                // "date time" becomes "dateTtime" with the blanks removed
                String datetime = getStringColumn(cursor,"pla_timestamp").trim();
                // Expects the date in the first ten characters and the time from the twelfth on.
                // The eleventh character, the separator, is dropped and T takes its place. A
                // date-only value is written as the date alone; one shorter than ten characters
                // throws and ends the document here.
                String date = datetime.substring(0,10).replace(" ", "");
                // The length test guards substring(11). A date-only value leaves time empty, so no
                // T is added on the next line.
                String time = datetime.length() > 11 ? datetime.substring(11).replace(" ", "") : "";
                String gpxdatetime = time.length() > 0 ? date + "T"+ time : date;
                fileWriter.write("\t\t<TimeStamp>");
                writeElement(fileWriter,"when", gpxdatetime);
                fileWriter.write("\t\t</TimeStamp>\n");
            }

            // Items collect in a fixed order: whatever parser adds from pla_extensions, then
            // rating, then link, then the description as notes.
            ExtendedData extendedData = new ExtendedData();
            extendedData.clear();

            if(hasValue(cursor,"pla_extensions")) {
                extendedData.parser(getStringColumn(cursor, "pla_extensions"));
            }
            // The rating is stored as a string item under the key "rating", whatever type the
            // column holds.
            if(hasValue(cursor,"pla_rating")) {
                ExtendedDataItem rating = new ExtendedDataItem("rating",getStringColumn(cursor,"pla_rating"));
                extendedData.add(rating);
            }

            if(hasValue(cursor,"pla_link")) {
                ExtendedDataItem link = new ExtendedDataItem("link",getStringColumn(cursor,"pla_link"));
                extendedData.add(link);
            }

            // Because the size check comes after rating and link have been added, the order of
            // these blocks matters. For example, a row with a rating and a description writes no
            // description element and instead gets a "notes" item.
            if(hasValue(cursor,"pla_description")) {
                if(extendedData.size() == 0) { // description goes into the extended data when there is any
                    fileWriter.write("\t\t<description><![CDATA[");
                    fileWriter.write(getStringColumn(cursor, "pla_description"));
                    fileWriter.write("]]></description>\n");
                } else{
                    ExtendedDataItem notes = new ExtendedDataItem("notes",getStringColumn(cursor,"pla_description"));
                    extendedData.add(notes);
                }
            }

            // An empty set writes nothing, so a placemark with no extensions, rating, link or
            // notes has no ExtendedData block.
            if(extendedData.size() > 0) {
                fileWriter.write(extendedData.toKMLString());
            }

            // A NULL waypoint type, or a value other than 1 to 4, leaves the placemark without
            // geometry; the file is still valid.
            if(hasValue(cursor,"pla_waypoint_type")) {
                // 1 point
                // 2 polyline
                // 3 polygon
                // 4 traking
                int wptype = cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"));
                switch (wptype) {
                    //POINT
                    case 1:
                        //kml file coordinates are lon, lat, alt
                        fileWriter.write("\t\t<Point>\n");
                        // KML orders coordinates as longitude, latitude, altitude, each formatted
                        // with Utils.DECIMAL_FORMAT. Without an altitude the string ends in a
                        // trailing comma, as in "lon,lat,".
                        writeElement(fileWriter, "coordinates", Utils.DECIMAL_FORMAT.format(getDoubleColumn(cursor, "pla_longitude")) + ","
                                        + Utils.DECIMAL_FORMAT.format(getDoubleColumn(cursor, "pla_latitude")) + ","
                                        + (hasValue(cursor, "pla_altitude") ? Utils.DECIMAL_FORMAT.format(getDoubleColumn(cursor, "pla_altitude")) : "")
                        );
                        fileWriter.write("\t\t</Point>\n");
                        break;
                    //POLYLINE
                    case 2:
                        Cursor cursorPolyline = null;
                        try {
                            // Selects the polyline rows that belong to this placemark by the
                            // current row's _id. The id is passed as a bound selection argument,
                            // not joined into the SQL.
                            cursorPolyline = db.query("polyline_table",
                                    new String[]{
                                            "pol_coordinates",
                                            "pol_altitudeMode"
                                    },
                                    "pol_placemark_id=?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))}, null, null, null
                            );
                            // The MultiGeometry wrapper appears only when there are two or more
                            // rows. One row writes a bare LineString, and zero rows write no
                            // geometry at all.
                            int sizePoly = cursorPolyline.getCount();
                            if (sizePoly > 1) {
                                fileWriter.write("\t\t<MultiGeometry>\n");
                            }
                            while (cursorPolyline.moveToNext()) {
                                fileWriter.write("\t\t<LineString>\n");
                                if (hasValue(cursorPolyline, "pol_altitudeMode")) {
                                    writeElement(fileWriter, "altitudeMode", getStringColumn(cursorPolyline, "pol_altitudeMode"));
                                }
                                // pol_coordinates is stored in an encoded form that PolyUtil turns
                                // into the coordinate text placed in the element.
                                writeElement(fileWriter, "coordinates", PolyUtil.decode2Coordinates(getStringColumn(cursorPolyline, "pol_coordinates")));
                                fileWriter.write("\t\t</LineString>\n");
                            }
                            if (sizePoly > 1) {
                                fileWriter.write("\t\t</MultiGeometry>\n");
                            }
                        }
                        finally {
                            // Closing in finally releases the cursor even when writing throws.
                            // This case has no catch of its own, so such an exception goes to the
                            // outer catch and the closing Placemark, Document and kml tags are not
                            // written.
                            if(cursorPolyline != null) {
                                cursorPolyline.close();
                            }
                        }
                        break;
                    //POLYGON
                    case 3:
                        Cursor cursorPolygon = null;
                        try {

                            // Each row is one polygon with an optional outer ring and at most one
                            // inner ring, since only one gon_innerBoundary column is read.
                            cursorPolygon = db.query("polygon_table",
                                    new String[]{
                                            "gon_outerBoundary",
                                            "gon_innerBoundary",
                                            "gon_altitudeMode"
                                    },
                                    "gon_placemark_id=?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))}, null, null, null
                            );
                            // Uses the same wrapper rule as the polyline case: two or more rows
                            // gives MultiGeometry, one gives a bare Polygon, and none gives no
                            // geometry.
                            int sizePolygon = cursorPolygon.getCount();
                            if (sizePolygon > 1) {
                                fileWriter.write("\t\t<MultiGeometry>\n");
                            }
                            while (cursorPolygon.moveToNext()) {
                                fileWriter.write("\t\t<Polygon>\n");
                                if (hasValue(cursorPolygon, "gon_altitudeMode")) {
                                    writeElement(fileWriter, "altitudeMode", getStringColumn(cursorPolygon, "gon_altitudeMode"));
                                }
                                // Either boundary may be NULL, so a row can write a Polygon that
                                // has only an altitudeMode or no rings.
                                if (hasValue(cursorPolygon, "gon_outerBoundary")) {
                                    fileWriter.write("\t\t\t<outerBoundaryIs><LinearRing>");
                                    writeElement(fileWriter, "coordinates", PolyUtil.decode2Coordinates(getStringColumn(cursorPolygon, "gon_outerBoundary")));
                                    fileWriter.write("\t\t\t</LinearRing></outerBoundaryIs>\n");
                                }
                                if (hasValue(cursorPolygon, "gon_innerBoundary")) {
                                    fileWriter.write("\t\t\t<innerBoundaryIs><LinearRing>");
                                    writeElement(fileWriter, "coordinates", PolyUtil.decode2Coordinates(getStringColumn(cursorPolygon, "gon_innerBoundary")));
                                    fileWriter.write("\t\t\t</LinearRing></innerBoundaryIs>\n");
                                }
                                fileWriter.write("\t\t</Polygon>\n");
                            }
                            if (sizePolygon > 1) {
                                fileWriter.write("\t\t</MultiGeometry>\n");
                            }
                        }
                        catch (Exception ignored) {
                            // a failed polygon leaves the geometry out, the rest of the file is still written
                        }
                        finally {
                            // Closing here runs after both normal completion and a swallowed
                            // exception, so the cursor is never left open by this case.
                            if(cursorPolygon != null) {
                                cursorPolygon.close();
                            }
                        }
                        break;
                    //TRACK
                    case 4:
                        Cursor cursorGXTracking = null;
                        try {

                            // A null projection selects every column of traking_table, so the code
                            // below has to probe for any column it is not sure exists.
                            cursorGXTracking = db.query("traking_table",
                                    null,
                                    "tra_placemark_id=?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))}, null, null, null
                            );
                            while (cursorGXTracking.moveToNext()) {
                                fileWriter.write("\t\t<gx:Track>\n");
                                // getColumnIndex returns -1 when the table has no such column, and
                                // the check short-circuits before hasValue would use that index.
                                if (cursorGXTracking.getColumnIndex("gon_altitudeMode") >= 0 && hasValue(cursorGXTracking, "gon_altitudeMode")) {
                                    writeElement(fileWriter, "altitudeMode", getStringColumn(cursorGXTracking, "gon_altitudeMode"));
                                }
                                if (hasValue(cursorGXTracking, "tra_angles")) {
                                    // Leading whitespace is stripped first because split keeps a
                                    // leading empty string but drops trailing ones. For example,
                                    // "\n1 2 3\n4 5 6" gives two gx:angles lines and not an empty
                                    // one first.
                                    String multiString = getStringColumn(cursorGXTracking, "tra_angles").replaceFirst("^\\s+", "");
                                    for (String newString : multiString.split("[\\r\\n]+")) {
                                        writeElement(fileWriter, "gx:angles", newString);
                                    }
                                }
                                if (hasValue(cursorGXTracking, "tra_coords")) {
                                    String trackString = getStringColumn(cursorGXTracking, "tra_coords");
                                    // The decoded track text is written without writeElement's
                                    // wrapping, so the text PolyUtil returns is placed in the file
                                    // as is, with no tags added around it.
                                    trackString = PolyUtil.decode2KMLTrack(trackString);
                                    fileWriter.write(trackString);
                                }
                                // Each non-empty line of tra_speeds becomes its own speed element,
                                // split the same way as the angles above.
                                if (hasValue(cursorGXTracking, "tra_speeds")) {
                                    String multiString = getStringColumn(cursorGXTracking, "tra_speeds").replaceFirst("^\\s+", "");
                                    for (String newString : multiString.split("[\\r\\n]+")) {
                                        writeElement(fileWriter, "speed", newString);
                                    }
                                }
                                // Each line of tra_whens becomes a when element. These are written
                                // after the coords, in the order the stored lines give them.
                                if (hasValue(cursorGXTracking, "tra_whens")) {
                                    String multiString = getStringColumn(cursorGXTracking, "tra_whens").replaceFirst("^\\s+", "");
                                    for (String newString : multiString.split("[\\r\\n]+")) {
                                        writeElement(fileWriter, "when", newString);
                                    }
                                }
                                // If the table also has gon_altitudeMode, both columns can produce
                                // an altitudeMode element inside the same track.
                                if (hasValue(cursorGXTracking, "tra_altitudeMode")) {
                                    writeElement(fileWriter, "altitudeMode", getStringColumn(cursorGXTracking, "tra_altitudeMode"));
                                }
                                fileWriter.write("\t\t</gx:Track>\n");
                            }
                        }
                        catch (Exception ignored) {
                            // a failed track leaves the geometry out, the rest of the file is still written
                        }
                        finally {
                            if(cursorGXTracking != null) {
                                cursorGXTracking.close();
                            }
                        }
                        break;
                    // Types outside 1 to 4 fall here and write no geometry.
                    default:
                        // nothing to do
                }
            }

            // These closing tags are reached only if nothing above threw outside the inner catches
            // of the polygon and track cases.
            fileWriter.write("\t</Placemark>\n");
            fileWriter.write("</Document>");
            fileWriter.write("</kml>");
        } catch (Exception e) {
            // a failed write leaves whatever file exists to the check below
        }
        finally{
            // Exceptions from flush or close are ignored, so the existence check below decides the
            // result whatever happened here.
            if(fileWriter!=null)
                try { fileWriter.flush(); fileWriter.close(); } catch(Exception ignored) {}
        }

        // A file that exists is returned even if it is truncated. null comes back when the
        // FileWriter could not be created, for example when the kmlPath directory is missing.
        if(kqlFile.isFile() && kqlFile.exists()) {
            return kqlFile;
        }
        return null;
    }

//-------------------------------------------------
    private static void writeElement(FileWriter fileWriter, String element, String content) throws IOException {
        // Content is written raw, with no XML escaping, which is why the callers wrap free text in
        // CDATA. A null content prints as the text "null", since %s formats null that way.
        fileWriter.write(String.format("\t\t\t<%s>%s</%s>\n", element, content, element));
    }

    /**
     * Looks the column up by name on every call. Callers check hasValue first, because a SQL NULL
     * gives no distinct int.
     */
    private static int getIntColumn(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }
    /**
     * Returns the column's text as the cursor gives it. Callers check hasValue or hasNonEmptyValue
     * first before using the string.
     */
    private static String getStringColumn(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
    private static double getDoubleColumn(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndex(column));
    }

    /**
     * Tests only for SQL NULL, so an empty or blank string still counts as a value.
     */
    private static boolean hasValue(Cursor cursor, String column) {
        return (!cursor.isNull(cursor.getColumnIndex(column)));
    }
    private static boolean hasNonEmptyValue(Cursor cursor, String column) {
        // The && short-circuits, so getString runs only on a non-null column, and trim makes
        // whitespace-only text count as empty.
        return (!cursor.isNull(cursor.getColumnIndex(column))) && (cursor.getString(cursor.getColumnIndex(column)).trim().length() > 0);
    }
}
