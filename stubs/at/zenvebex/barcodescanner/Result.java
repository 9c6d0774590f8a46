// Replacement for the maker's barcode scanner library (not served): one decoded barcode, its text and format.
package at.zenvebex.barcodescanner;

public class Result {

	private final String contents;
	private final BarcodeFormat barcodeFormat;

	public Result(String contents, BarcodeFormat barcodeFormat) {
		this.contents = contents;
		this.barcodeFormat = barcodeFormat;
	}

	public String getContents() {
		return contents;
	}

	public BarcodeFormat getBarcodeFormat() {
		return barcodeFormat;
	}
}
