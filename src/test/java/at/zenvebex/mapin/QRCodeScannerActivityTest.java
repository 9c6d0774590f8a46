/*
 * Runs QRCodeScannerActivity under Robolectric and checks its scanner settings, its format dialog
 * and a full scan. The options menu toggles flash and autofocus and opens a dialog of barcode
 * formats. The tests read the choices back by reflection from ZBarScannerView's private fields
 * flash, autoFocus and formats, including after the activity is recreated. Scanning is tested by
 * feeding onPreviewFrame a QR code drawn by ZXing's QRCodeWriter as a grey-scale frame. A non-null
 * return goes with a decoded code, which shows a result dialog and plays the notification sound.
 */
package at.zenvebex.mapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import at.zenvebex.barcodescanner.BarcodeFormat;
import at.zenvebex.barcodescanner.ZBarScannerView;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerActivityTest {

    /**
     * The decoded text is expected back, word for word, in the result dialog.
     */
    private static final String TEXT = "geo:48.2082,16.3738";
    private static final int SIZE = 200;

    /**
     * Builds a SIZE by SIZE luminance frame, one byte per pixel in row order at y * SIZE + x, with
     * dark modules 0 and light ones 255. At 200 that is 40000 bytes.
     */
    private static byte[] qrFrame() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(TEXT, com.google.zxing.BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] luminance = new byte[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                luminance[y * SIZE + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return luminance;
    }

    private static ZBarScannerView scanner(QRCodeScannerActivity activity) {
        // The scanner is taken as the first child of content_frame.
        return (ZBarScannerView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
    }

    @Test
    public void menuItemsSetFlashFocusAndFormatsWhichSurviveARestart() throws Exception {
        ActivityController<QRCodeScannerActivity> controller = Robolectric.buildActivity(QRCodeScannerActivity.class).setup();
        QRCodeScannerActivity activity = controller.get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        MenuItem flash = menu.findItem(R.id.action_scannner_toggle_resume);
        // One selection turns flash on and changes the item's title to the resume text.
        assertTrue(activity.onOptionsItemSelected(flash));
        assertEquals(Boolean.TRUE, ReflectionHelpers.getField(scanner(activity), "flash"));
        assertEquals(activity.getString(R.string.scanner_info_resume), flash.getTitle().toString());
        MenuItem focus = menu.findItem(R.id.action_scannner_toggle_auto_focus);
        assertTrue(activity.onOptionsItemSelected(focus));
        assertEquals(Boolean.FALSE, ReflectionHelpers.getField(scanner(activity), "autoFocus"));
        assertEquals(activity.getString(R.string.scanner_info_auto_focus_off), focus.getTitle().toString());

        // Untick QR codes in the format dialog and confirm.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_scannner_choose_types));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The format's index in ALL_FORMATS is its row in the dialog list.
        int qr = BarcodeFormat.ALL_FORMATS.indexOf(BarcodeFormat.QRCODE);
        dialog.getListView().setSelection(qr); // scrolled into view, the row shows its tick
        shadowOf(Looper.getMainLooper()).idle();
        // QR codes start ticked, so the click below unticks them.
        assertTrue(dialog.getListView().isItemChecked(qr));
        shadowOf(dialog).clickOnItem(qr);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The recreated activity gets a new scanner, which must carry the chosen flash, focus and
        // formats.
        controller.recreate();
        activity = controller.get();
        ZBarScannerView scanner = scanner(activity);
        assertEquals(Boolean.TRUE, ReflectionHelpers.getField(scanner, "flash"));
        assertEquals(Boolean.FALSE, ReflectionHelpers.getField(scanner, "autoFocus"));
        List<BarcodeFormat> formats = ReflectionHelpers.getField(scanner, "formats");
        assertEquals(BarcodeFormat.ALL_FORMATS.size() - 1, formats.size());
        assertFalse(formats.contains(BarcodeFormat.QRCODE));
        activity.onStartScanClick(activity.findViewById(R.id.qrcode_scanner_back));
        // Scanning is started, yet a QR frame gives null, because QR codes are no longer among the
        // formats.
        assertNull(scanner.onPreviewFrame(qrFrame(), SIZE, SIZE));
    }

    @Test
    public void anOpenFormatDialogClosesWhenTheSystemRestoresTheScreen() {
        ActivityController<QRCodeScannerActivity> controller = Robolectric.buildActivity(QRCodeScannerActivity.class).setup();
        RoboMenu menu = new RoboMenu(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        controller.get().onOptionsItemSelected(menu.findItem(R.id.action_scannner_choose_types));
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        // A new activity built from the saved bundle plays the system's restore; an empty fragment
        // list shows the open dialog was not brought back.
        QRCodeScannerActivity restored = Robolectric.buildActivity(QRCodeScannerActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(restored.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void startScanTogglesAutoScanAndAQrFrameIsShownWithASound() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects every MediaPlayer made, so the sound players can be counted.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        QRCodeScannerActivity activity = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        // Registers the default notification sound as a 500 ms source so ShadowMediaPlayer can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Robolectric starts with every stream muted; a muted ringtone is not started.
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ZBarScannerView scanner = scanner(activity);
        TextView scan = (TextView) activity.findViewById(R.id.qrcode_scanner_back);
        assertEquals(activity.getString(R.string.scanner_info_resume_details), scan.getText().toString());
        // Before the scan button is pressed, auto-scan is off and a QR frame gives no result.
        assertNull(scanner.onPreviewFrame(qrFrame(), SIZE, SIZE));

        scan.performClick();
        assertTrue(scanner.getAutoScan());
        assertEquals(activity.getString(R.string.scanner_info_stop_details), scan.getText().toString());
        assertNotNull(scanner.onPreviewFrame(qrFrame(), SIZE, SIZE));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the decoded text and the format name.
        assertEquals("Contents = " + TEXT + ", Format = QRCODE", shadowOf(dialog).getMessage().toString());
        // The one result must start exactly one player, and it must still be playing.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // The preview pauses on a result; confirming the result starts the camera again.
        assertNull(scanner.onPreviewFrame(qrFrame(), SIZE, SIZE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(scanner.onPreviewFrame(qrFrame(), SIZE, SIZE));

        scan.performClick();
        assertFalse(scanner.getAutoScan());
        assertEquals(activity.getString(R.string.scanner_info_resume_details), scan.getText().toString());
    }
}
