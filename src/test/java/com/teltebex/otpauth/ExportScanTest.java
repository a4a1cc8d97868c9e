/*
 * Drives the export and scan flows end to end through Host, which starts each activity the app
 * launches and runs the main looper. Export goes from the drawer to SelectAccountActivity and then
 * to ExportAccountQRcode, whose QR bitmap readQr decodes back to text. scan feeds text back
 * through the camera: openScanner reaches ScanActivity, then the test hands the barcode preview
 * its surface and pushes an NV21 frame holding the code into the camera's preview callback.
 * stored() reads accounts straight from PreferenceUtil, and Host.prompt reads the message shown
 * last. The host field is replaced in mid-test to model a fresh install after the preferences are
 * cleared.
 */
package com.teltebex.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.teltebex.otpauth.activity.ExportAccountQRcode;
import com.teltebex.otpauth.activity.MainActivity;
import com.teltebex.otpauth.activity.RemoveAccountExportActivity;
import com.teltebex.otpauth.activity.SelectAccountActivity;
import com.teltebex.otpauth.activity.add.ScanActivity;
import com.teltebex.otpauth.entity.Token;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;
import com.teltebex.otpauth.util.QRCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportScanTest {
    /**
     * Not final: the first test swaps in a new Host, and every helper reads this field, so they
     * act on the current host's stack.
     */
    private Host host = new Host();

    /** What the camera would see: the picture decoded by zxing core. */
    private static String readQr(Bitmap bitmap) throws Exception {
        // getPixels fills row-major ARGB ints with a stride equal to the width, which is the
        // layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // The code is drawn on a transparent ground; on screen the ground is white.
            pixels[i] = (pixels[i] >>> 24) == 0 ? 0xFFFFFFFF : pixels[i];
        }
        // HybridBinarizer thresholds the luminance into black and white; QRCodeReader throws when
        // it finds no code, which fails the calling test.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * loadAllToken fills the list it is given, so a fresh list each call reflects exactly what is
     * stored at that moment.
     */
    private List<Token> stored() {
        List<Token> tokens = new ArrayList<>();
        PreferenceUtil.loadAllToken(tokens);
        return tokens;
    }

    /**
     * Runs the menu item's action as a tap would, without opening the drawer; settle then starts
     * any activity the item launched and returns the one on top.
     */
    private Activity drawer(int item) {
        NavigationView nav = host.top().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        return host.settle();
    }

    /**
     * From the main screen: the scan button's popup, or with no account yet the add button's
     * menu, then the permission answered by the user.
     */
    private Activity openScanner(boolean grant) {
        // The cast holds only while the main screen is on top, so callers must be back on
        // MainActivity first.
        MainActivity main = (MainActivity) host.top();
        // The two entry paths differ only in how the scanner is chosen; both end in a camera
        // permission request, which the next line checks.
        if (main.findViewById(R.id.addAccountBtn).getVisibility() == View.VISIBLE) {
            host.click(R.id.addAccountBtn);
            host.clickInDialog(R.id.linearScan);
        } else {
            main.findViewById(R.id.btn_scan).performClick();
            host.choose(R.id.scan);
        }
        // The shadow records the request instead of showing a system dialog, so the test answers
        // it itself below.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // Granting in the shadow application makes later permission checks by the app see
            // CAMERA as granted, matching the result passed next.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The result is handed to the activity directly, as the system would after the dialog;
        // settle then starts whatever the activity launches in response.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return host.settle();
    }

    /**
     * The camera sees a QR code holding text, made by the app's own QRCodeUtil: Robolectric's
     * SurfaceView creates no surface, so the test hands the preview one as Android would, then
     * gives the camera's preview callback that picture as an NV21 frame.
     */
    private Activity scan(String text) throws Exception {
        // ShadowCamera reports no camera until one is registered; this adds a back-facing camera
        // at id 0 so the scanner has one to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        final Activity scanner = openScanner(true);
        assertEquals(ScanActivity.class, scanner.getClass());
        final BarcodeView preview = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // surfaceRect is set only once the preview has been laid out; its size is needed for
        // surfaceChanged below.
        host.waitUntil(() -> ReflectionHelpers.getField(preview, "surfaceRect") != null);
        Rect rect = ReflectionHelpers.getField(preview, "surfaceRect");
        SurfaceView surface = null;
        // Keeps the last SurfaceView child; if there were none, surface stays null and shadowOf
        // fails at once.
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof SurfaceView) {
                surface = (SurfaceView) preview.getChildAt(i);
            }
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Each registered callback gets created and then changed, the order Android uses, with the
        // size the preview computed.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, rect.width(), rect.height());
        }
        // Reaches the Camera through the library's private fields cameraManager and camera, so
        // these names must match the barcode library in use.
        Object cameraManager = ReflectionHelpers.getField(preview.getCameraInstance(), "cameraManager");
        final Camera camera = ReflectionHelpers.getField(cameraManager, "camera");
        // A preview callback appears once the preview is running; a frame pushed before that would
        // have no receiver.
        host.waitUntil(() -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);

        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes, then half as many interleaved chroma bytes; a
        // 640x480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 is neutral and luma 255 is white, so the frame starts as a plain white
        // picture.
        java.util.Arrays.fill(frame, (byte) 128);
        java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        // The code takes two thirds of the shorter side and is centred: for 640x480, side = 320,
        // left = 160, top = 80.
        int side = Math.min(size.width, size.height) * 2 / 3;
        Bitmap qr = QRCodeUtil.createQRCodeBitmap(text, side, side);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Opaque pixels of the code become black luma, and transparent ones stay white,
                // the same rule readQr applies.
                if ((qr.getPixel(x, y) >>> 24) != 0) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // Decoding runs away from the main thread, so the result shows up only after the looper
        // has been run for a while, hence the wait.
        shadowOf(camera).invokePreviewCallback(frame);
        // The scanner leaves the top when it finishes after a result, whether the code was
        // accepted or refused.
        host.waitUntil(() -> host.top() != scanner);
        return host.top();
    }

    @Test
    public void exportThenScanOnAFreshInstallRestoresTheAccounts() throws Exception {
        host.launchAccepted();
        PreferenceUtil.saveToken(new Token("alice", "JBFHX9CSUMMI2IFV", "Example"));
        PreferenceUtil.saveToken(new Token("bob", "GEZDGNBVGY3TQOJQ", ""));
        PreferenceUtil.saveToken(new Token("carol", "MZXW6YTBOI", ""));

        Activity select = drawer(R.id.export_account);
        assertEquals(SelectAccountActivity.class, select.getClass());
        ListView list = select.findViewById(R.id.listViewToken);
        View export = select.findViewById(R.id.exportBtn);
        List<View> rows = new ArrayList<>();
        // Rows are built straight from the adapter; every account starts selected.
        for (int i = 0; i < 3; i++) {
            rows.add(list.getAdapter().getView(i, null, list));
            assertTrue(((CheckBox) rows.get(i).findViewById(R.id.checkBox)).isChecked());
        }
        // Every row off: nothing to export. Then alice by her row, bob by his checkbox.
        for (View row : rows) {
            row.findViewById(R.id.linearLayout).performClick();
        }
        // With no row selected, the export button is disabled.
        assertFalse(export.isEnabled());
        rows.get(0).findViewById(R.id.linearLayout).performClick();
        rows.get(1).findViewById(R.id.checkBox).performClick();
        assertTrue(export.isEnabled());

        Activity qr = host.click(R.id.exportBtn);
        assertEquals(ExportAccountQRcode.class, qr.getClass());
        Bitmap picture = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrCode)).getDrawable()).getBitmap();
        String json = readQr(picture);
        // The JSON array follows the stored order, with the username, secret and issuer fields
        // first.
        assertTrue(json, json.startsWith("[{\"username\":\"alice\",\"secret\":\"JBFHX9CSUMMI2IFV\",\"issuer\":\"Example\""));
        assertTrue(json, json.contains("\"bob\"") && !json.contains("carol"));

        // From the removal screen, finishing without changing the choice removes the exported
        // accounts: alice and bob go, carol alone remains.
        Activity remove = host.click(R.id.next);
        assertEquals(RemoveAccountExportActivity.class, remove.getClass());
        Activity main = host.click(R.id.finish);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(1, stored().size());
        assertEquals(1, ((ListView) main.findViewById(R.id.listView_list)).getAdapter().getCount());

        // A new device: nothing stored, the privacy terms accepted, then the QR scanned.
        main.getSharedPreferences("APXRTT", Context.MODE_PRIVATE).edit().clear().commit();
        // A new Host, since the old one's stack still holds the previous run's activities; with
        // the preferences cleared, the privacy terms must be accepted again.
        host = new Host();
        host.launchAccepted();
        // The exported JSON, scanned, restores both accounts in their exported order, issuer
        // included.
        main = (MainActivity) scan(json);
        assertEquals(MainActivity.class, main.getClass());
        List<Token> tokens = stored();
        assertEquals(2, tokens.size());
        assertEquals("alice", tokens.get(0).getmUsername());
        assertEquals("Example", tokens.get(0).getmIssuer());
        assertEquals("GEZDGNBVGY3TQOJQ", tokens.get(1).getmBase64Secret());
        assertEquals(2, ((ListView) main.findViewById(R.id.listView_list)).getAdapter().getCount());
    }

    @Test
    public void keepLeavesTheExportedAccounts() throws Exception {
        host.launchAccepted();
        PreferenceUtil.saveToken(new Token("alice", "JBFHX9CSUMMI2IFV", ""));
        drawer(R.id.export_account);
        host.click(R.id.exportBtn);
        host.click(R.id.next);
        // This option keeps the exported account, so it is still stored after finish.
        host.click(R.id.lineLayout2);
        host.click(R.id.finish);
        assertEquals(1, stored().size());
    }

    @Test
    public void scannedUriIsAddedAndBadOrKnownOnesAreReported() throws Exception {
        Activity main = host.launchAccepted();
        scan("otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV&issuer=Example");
        assertEquals(1, stored().size());
        assertEquals("alice", stored().get(0).getmUsername());

        // The same secret under another name is refused; the prompt names the account that already
        // holds it.
        scan("otpauth://totp/Example:again?secret=JBFHX9CSUMMI2IFV");
        assertEquals(main.getString(R.string.same_key, "alice"), Host.prompt());
        // A link that asks for 8 digits is refused with the generic invalid-content message.
        scan("otpauth://totp/x?secret=JBFHX9CSUMMI2IFV&digits=8");
        assertEquals(main.getString(R.string.invalid_url_con), Host.prompt());
        // An hotp link is refused, and the prompt shows the link without its query, so the secret
        // stays out of the message.
        scan("otpauth://hotp/x?secret=JBFHX9CSUMMI2IFV");
        assertEquals(main.getString(R.string.invalid_url, "otpauth://hotp/x"), Host.prompt());
        // The refused links' secret is kept out of the log.
        String log = new String(Files.readAllBytes(new File(LogUtil.getLogName()).toPath()), StandardCharsets.UTF_8);
        // The refusals are logged at error level, but the secret appears nowhere in the log file.
        assertTrue(log.contains("[ERROR]") && !log.contains("JBFHX9CSUMMI2IFV"));
        // Text that is no otpauth link gets its own message; only the first account is stored, and
        // the main screen stays on top.
        scan("just some text");
        assertEquals(main.getString(R.string.invalid_qr_url), Host.prompt());
        assertEquals(1, stored().size());
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void deniedPermissionOrNoCameraIsReported() throws Exception {
        Activity main = host.launchAccepted();
        // With the permission denied, the scanner never opens, and the main screen reports it.
        assertEquals(MainActivity.class, openScanner(false).getClass());
        assertEquals(main.getString(R.string.error_permission_camera_open), Host.prompt());

        // No camera on this device: the scanner cannot open one and goes back.
        ShadowCamera.clearCameraInfo();
        // Permission is granted, but no camera is registered, so the scanner fails to open one and
        // finishes back to main.
        openScanner(true);
        host.waitUntil(() -> host.top().getClass() == MainActivity.class);
        assertEquals(main.getString(R.string.error_camera_open), Host.prompt());
    }
}
