// Replacement for the maker's SVG wrapper (not served): thrown when com.caverock.androidsvg cannot read a picture.
package at.zenvebex.androidsvg;

public class SVGParseException extends Exception {

	public SVGParseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
