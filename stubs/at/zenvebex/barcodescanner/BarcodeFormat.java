// Replacement for the maker's barcode scanner library (not served): the barcode formats the scanner can be set to, each decoded by the matching com.google.zxing format.
package at.zenvebex.barcodescanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarcodeFormat {

	public static final BarcodeFormat EAN8 = new BarcodeFormat("EAN8", com.google.zxing.BarcodeFormat.EAN_8);
	public static final BarcodeFormat UPCE = new BarcodeFormat("UPCE", com.google.zxing.BarcodeFormat.UPC_E);
	public static final BarcodeFormat UPCA = new BarcodeFormat("UPCA", com.google.zxing.BarcodeFormat.UPC_A);
	public static final BarcodeFormat EAN13 = new BarcodeFormat("EAN13", com.google.zxing.BarcodeFormat.EAN_13);
	public static final BarcodeFormat I25 = new BarcodeFormat("I25", com.google.zxing.BarcodeFormat.ITF);
	public static final BarcodeFormat DATABAR = new BarcodeFormat("DATABAR", com.google.zxing.BarcodeFormat.RSS_14);
	public static final BarcodeFormat DATABAR_EXP = new BarcodeFormat("DATABAR_EXP", com.google.zxing.BarcodeFormat.RSS_EXPANDED);
	public static final BarcodeFormat CODABAR = new BarcodeFormat("CODABAR", com.google.zxing.BarcodeFormat.CODABAR);
	public static final BarcodeFormat CODE39 = new BarcodeFormat("CODE39", com.google.zxing.BarcodeFormat.CODE_39);
	public static final BarcodeFormat PDF417 = new BarcodeFormat("PDF417", com.google.zxing.BarcodeFormat.PDF_417);
	public static final BarcodeFormat QRCODE = new BarcodeFormat("QRCODE", com.google.zxing.BarcodeFormat.QR_CODE);
	public static final BarcodeFormat CODE93 = new BarcodeFormat("CODE93", com.google.zxing.BarcodeFormat.CODE_93);
	public static final BarcodeFormat CODE128 = new BarcodeFormat("CODE128", com.google.zxing.BarcodeFormat.CODE_128);

	/** Every format, in a fixed order: selections are stored as positions in this list. */
	public static final List<BarcodeFormat> ALL_FORMATS;

	static {
		List<BarcodeFormat> all = new ArrayList<BarcodeFormat>();
		Collections.addAll(all, EAN8, UPCE, UPCA, EAN13, I25, DATABAR, DATABAR_EXP, CODABAR, CODE39, PDF417,
				QRCODE, CODE93, CODE128);
		ALL_FORMATS = Collections.unmodifiableList(all);
	}

	private final String name;
	private final com.google.zxing.BarcodeFormat zxingFormat;

	private BarcodeFormat(String name, com.google.zxing.BarcodeFormat zxingFormat) {
		this.name = name;
		this.zxingFormat = zxingFormat;
	}

	public String getName() {
		return name;
	}

	com.google.zxing.BarcodeFormat getZxingFormat() {
		return zxingFormat;
	}
}
