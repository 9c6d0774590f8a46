/*
 * Static helpers for permission and camera checks, for mapping API type strings to LineType, and
 * for styling a TextView as a line badge in per-type colors. Other helpers download text from a
 * URL and append query parameters. createLineTextView sizes the view in density-independent units
 * and hands coloring to colorTextViewForLine, which combines the text and background color
 * lookups.
 */
package com.alnoto.aroeffis.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoto.aroeffis.R;
import com.alnoto.aroeffis.entity.Line;
import com.alnoto.aroeffis.entity.LineType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

public class Utils {

    public static boolean deviceHasGrantedPermission(Context context, String permission) {
        // True only when the permission is currently granted; a denied or never-requested
        // permission gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean deviceHasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        }

        return false;
    }

    public static LineType getLineType(String type) {
        // Matches are exact and case-sensitive, so a type with different casing falls through to
        // OTHER.
        if (type.equals("ptTram"))
            return LineType.TRAM;
        else if (type.equals("ptBusCity"))
            return LineType.BUS;
        else if (type.equals("ptMetro"))
            return LineType.UBAHN;
        else if (type.equals("ptBusNight"))
            return LineType.BUS_NIGHTLINE;
        else if (type.equals("ptTrainS"))
            return LineType.SBAHN;
        else if (type.equals("ptTramWLB"))
            return LineType.TRAMWLB;
        else if (type.equals("ptTramVRT"))
            return LineType.TRAMVRT;

        return LineType.OTHER;
    }

    public static TextView createLineTextView(TextView t, Context context, Line l) {
        // A given view is reused and restyled, while null creates a new one.
        if (t == null) {
            t = new TextView(context);
        }

        // Dimensions are given in dp and converted to pixels with rounding. At density 2.0 the 8
        // dp margin becomes 8*2+0.5 = 16.5, truncated to 16 px, and the 4 dp padding becomes 8 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, (int) (8 * scale + 0.5f), 0);
        t.setLayoutParams(p);

        t.setPadding((int) (4 * scale + 0.5f), (int) (4 * scale + 0.5f), (int) (4 * scale + 0.5f), (int) (4 * scale + 0.5f));
        t.setText(l.getName());
        // Passing the current typeface keeps its family and only adds bold.
        t.setTypeface(t.getTypeface(), Typeface.BOLD);

        colorTextViewForLine(l, t, context);

        return t;
    }

    public static void colorTextViewForLine(Line line, TextView textView, Context context) {
        textView.setTextColor(getTextColorCodeForLineType(line, context));
        textView.setBackgroundColor(getBackgroundColorCodeForLineType(line, context));
    }

    public static int getTextColorCodeForLineType(Line l, Context context) {

        // UBAHN and SBAHN share white text, while OTHER and any unlisted type fall back to black.
        if (l.getLineType() == LineType.BUS)
            return ContextCompat.getColor(context, R.color.busAlternativeColor);
        else if (l.getLineType() == LineType.TRAM)
            return ContextCompat.getColor(context, R.color.tram);
        else if (l.getLineType() == LineType.UBAHN || l.getLineType() == LineType.SBAHN)
            return Color.WHITE;
        else if (l.getLineType() == LineType.BUS_NIGHTLINE)
            return ContextCompat.getColor(context, R.color.bus);
        else if (l.getLineType() == LineType.TRAMWLB)
            return ContextCompat.getColor(context, R.color.tramWLB);
        else if (l.getLineType() == LineType.TRAMVRT)
            return Color.YELLOW;
        else
            return Color.BLACK;
    }

    public static int getBackgroundColorCodeForLineType(Line l, Context context) {
        if (l.getLineType() == LineType.BUS)
            return Color.BLACK;
        else if (l.getLineType() == LineType.UBAHN) {
            // The first digit found picks the color, checked in the order 1, 2, 3, 4, 6, so a name
            // containing several of them takes the earliest. A name with none of them falls
            // through and ends up returning 0.
            if (l.getName().contains("1"))
                return ContextCompat.getColor(context, R.color.u1);
            else if (l.getName().contains("2"))
                return ContextCompat.getColor(context, R.color.u2);
            else if (l.getName().contains("3"))
                return ContextCompat.getColor(context, R.color.u3);
            else if (l.getName().contains("4"))
                return ContextCompat.getColor(context, R.color.u4);
            else if (l.getName().contains("6"))
                return ContextCompat.getColor(context, R.color.u6);
        }

        if (l.getLineType() == LineType.SBAHN)
            return ContextCompat.getColor(context, R.color.sbahn);
        else if (l.getLineType() == LineType.BUS_NIGHTLINE)
            return ContextCompat.getColor(context, R.color.bus_nightline);
        else if (l.getLineType() == LineType.TRAMWLB)
            return ContextCompat.getColor(context, R.color.tramWLb_background);

        // 0 is a fully transparent color, which TRAM, TRAMVRT, OTHER and unmatched UBAHN names
        // receive.
        return 0;
    }

    public static String downloadFromUrl(String feedUrl) throws IOException {
        BufferedReader bufferedReader = null;
        String result = null;
        try {
            URL url = new URL(feedUrl);

            // Bytes are decoded with the platform default charset, and the stream is read in
            // 1024-char chunks until it ends.
            bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuffer stringBuffer = new StringBuffer();
            char[] temp = new char[1024];
            int count;
            while ((count = bufferedReader.read(temp)) != -1) {
                stringBuffer.append(temp, 0, count);
            }

            result = stringBuffer.toString();
        } finally {
            // Closing in finally releases the stream both on success and when reading throws; any
            // exception still reaches the caller.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }

        return result;
    }

    public static String addParametersToUrl(String url, String paramKey, List<String> paramValues) {
        // The url must already contain a query, since each value is joined with &. An empty list
        // returns the url unchanged.
        url = "" + url;
        for (String r : paramValues) {
            url += "&" + paramKey + "=" + r;
        }
        return url;
    }
}
