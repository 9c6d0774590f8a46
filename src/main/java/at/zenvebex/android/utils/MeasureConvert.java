/*
 * Converts lengths in metres and areas in square metres into other units, and supplies the display
 * label for each unit. convertDistance and convertArea switch on the unit enums and divide once by
 * the matching factor. The name methods pick a string resource; area labels other than hectare get
 * an HTML superscript 2 appended.
 */
package at.zenvebex.android.utils;

import android.content.Context;

import at.zenvebex.mapin.R;

public class MeasureConvert {

	/**
	 * The divisors are exact definitions: one foot is 0.3048 m, one yard 0.9144 m and one mile
	 * 1609.344 m.
	 */
	public static double meter2feet(final double meter) {
		return meter / 0.3048;
	}

	public static double meter2km(final double meter) {
		return meter / 1000.0;
	}

	public static double meter2mile(final double meter) {
		return meter / 1609.344;
	}

	public static double meter2yard(final double meter) {
		return meter / 0.9144;
	}

	/**
	 * The area divisors are the squares of the length factors, for example 0.3048 × 0.3048 =
	 * 0.09290304 and 1609.344 squared = 2589988.110336.
	 */
	public static double squareMeter2feet(final double meter) {
		return meter / 0.09290304;
	}

	public static double squareMeter2hectare(final double meter) {
		return meter / 10000.0;
	}

	public static double squareMeter2km(final double meter) {
		return meter / 1000000.0;
	}

	public static double squareMeter2mile(final double meter) {
		return meter / 2589988.110336;
	}

	public static double squareMeter2yard(final double meter) {
		return meter / 0.83612736;
	}

	/**
	 * The m unit takes the default branch and returns the input unchanged; 1609.344 with mi gives
	 * 1.0.
	 */
	public static double convertDistance(double input, UNITS_DISTANCE unit) {
		switch (unit) {
		case km:
			input = MeasureConvert.meter2km(input);
			break;
		case ft:
			input = MeasureConvert.meter2feet(input);
			break;
		case yd:
			input = MeasureConvert.meter2yard(input);
			break;
		case mi:
			input = MeasureConvert.meter2mile(input);
			break;
		default:
			break;
		}
		return input;
	}

	/**
	 * The m2 unit returns the input unchanged; 25000 with ha gives 2.5 and with km2 gives 0.025.
	 */
	public static double convertArea(double input, UNITS_AREA unit) {
		switch (unit) {
		case ha:
			input = MeasureConvert.squareMeter2hectare(input);
			break;
		case km2:
			input = MeasureConvert.squareMeter2km(input);
			break;
		case ft2:
			input = MeasureConvert.squareMeter2feet(input);
			break;
		case mi2:
			input = MeasureConvert.squareMeter2mile(input);
			break;
		case yd2:
			input = MeasureConvert.squareMeter2yard(input);
			break;
		default:
			break;
		}
		return input;
	}

	public static String getDistanceName(Context ctx, UNITS_DISTANCE unit) {
		String res = "";
		switch (unit) {
		case km:
			res = ctx.getString(R.string.UNIT_KM);
			break;
		case ft:
			res = ctx.getString(R.string.UNIT_FEET);
			break;
		case yd:
			res = ctx.getString(R.string.UNIT_YARD);
			break;
		case mi:
			res = ctx.getString(R.string.UNIT_MILE);
			break;
		default:
			res = ctx.getString(R.string.UNIT_M);
			break;
		}
		return res;
	}

	public static String getAreaName(Context ctx, UNITS_AREA unit) {
		String res = "";
		switch (unit) {
		case ha:
			// hectare carries no superscript
			return ctx.getString(R.string.UNIT_HA);
		case km2:
			res = ctx.getString(R.string.UNIT_KM2) ;
			break;
		case ft2:
			res = ctx.getString(R.string.UNIT_FEET2) ;
			break;
		case yd2:
			res = ctx.getString(R.string.UNIT_YARD2) ;
			break;
		case mi2:
			res = ctx.getString(R.string.UNIT_MILE2) ;
			break;
		default:
			res = ctx.getString(R.string.UNIT_M2) ;
			break;
		}
		// The label carries HTML tags, so the superscript shows only where the text is rendered as
		// HTML.
		return res + "<sup><small>2</small></sup>";
	}

	/**
	 * The constant names are the unit abbreviations; m and m2 are the base units that the
	 * converters return unchanged.
	 */
	public static enum UNITS_DISTANCE {
		m, km, ft, yd, mi
	};

	public static enum UNITS_AREA {
		ha, m2, km2, ft2, yd2, mi2
	};
}
