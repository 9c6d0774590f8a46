// Replacement for the maker's barcode scanner view (not served): the camera is a device, so this view only keeps its state; frames handed to onPreviewFrame are decoded with com.google.zxing.
package at.zenvebex.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZBarScannerView extends View {

	public interface ResultHandler {
		void handleResult(Result rawResult);
	}

	private ResultHandler resultHandler;
	private List<BarcodeFormat> formats = BarcodeFormat.ALL_FORMATS;
	private boolean autoScan;
	private boolean cameraOn;
	// The preview pauses after each result until the camera is started again.
	private boolean previewing;
	private boolean flash;
	private boolean autoFocus = true;

	public ZBarScannerView(Context context, boolean autoScan) {
		super(context);
		this.autoScan = autoScan;
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	public void setFormats(List<BarcodeFormat> formats) {
		this.formats = new ArrayList<BarcodeFormat>(formats);
	}

	public void startCamera() {
		cameraOn = true;
		previewing = true;
	}

	public void stopCamera() {
		cameraOn = false;
		previewing = false;
	}

	public void setFlash(boolean flash) {
		this.flash = flash;
	}

	public void setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
	}

	public void setAutoScan(boolean autoScan) {
		this.autoScan = autoScan;
	}

	public boolean getAutoScan() {
		return autoScan;
	}

	/**
	 * A camera frame as luminance bytes (the Y plane of a preview frame). While the camera runs and
	 * auto-scan is on, a barcode of the set formats in it is handed to the result handler and the
	 * preview pauses. Returns that result, or null.
	 */
	public Result onPreviewFrame(byte[] luminance, int width, int height) {
		return decode(new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false));
	}

	/** The same for a frame given as a bitmap. */
	public Result onPreviewFrame(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		return decode(new RGBLuminanceSource(width, height, pixels));
	}

	private Result decode(LuminanceSource source) {
		if (!cameraOn || !previewing || !autoScan || resultHandler == null || formats.isEmpty()) {
			return null;
		}
		List<com.google.zxing.BarcodeFormat> possible = new ArrayList<com.google.zxing.BarcodeFormat>();
		for (BarcodeFormat format : formats) {
			possible.add(format.getZxingFormat());
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		com.google.zxing.Result decoded;
		try {
			decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException e) {
			return null;
		}
		BarcodeFormat format = null;
		for (BarcodeFormat candidate : formats) {
			if (candidate.getZxingFormat() == decoded.getBarcodeFormat()) {
				format = candidate;
			}
		}
		if (format == null) {
			return null;
		}
		previewing = false;
		Result result = new Result(decoded.getText(), format);
		resultHandler.handleResult(result);
		return result;
	}
}
