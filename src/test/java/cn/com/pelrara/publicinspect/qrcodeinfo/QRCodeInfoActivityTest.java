/*
 * Tests the QR screen in the two modes chosen by SysConfig.setIsZY, and the scanner's handling of
 * one camera frame. With the flag on, the screen draws the code on the device and the test reads
 * its pixels back from the ImageView. With it off, the image is fetched from the backend and
 * cached under Directory.FILE_CONFIG; the test polls the main looper until a bitmap is shown and
 * then decodes the cached PNG. Both modes must encode the backend's download page address. The
 * scanner test feeds a synthetic preview frame that holds a QR code, and expects the address to be
 * opened and the scanner to finish.
 */
package cn.com.pelrara.publicinspect.qrcodeinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.scanner.QRCodeScanerActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's QR code: the download address of the app, made on the phone or fetched from the server;
 * and a scanned code that holds a web address opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeInfoActivityTest {
    /**
     * Started for each test; its URL is the base of the expected download address, so both code
     * tests depend on it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void generatedCodeHoldsTheDownloadPage() throws Exception {
        // true selects drawing the code on the device rather than fetching it from the server.
        SysConfig.setIsZY(true);
        QRCodeInfoActivity qr = Robolectric.buildActivity(QRCodeInfoActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeimg)).getDrawable()).getBitmap();
        int w = shown.getWidth(), h = shown.getHeight();
        // getPixels fills ARGB ints row by row with stride w, which is the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[w * h];
        shown.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals(server.getUrl() + "/city180/down/down.jsp", decode(w, h, pixels));
    }

    @Test
    public void serverCodeIsDownloadedAndShown() throws Exception {
        SysConfig.setIsZY(false);
        // Deleting the cached file first forces the screen to fetch from the server instead of
        // reusing a copy from an earlier run; delete simply returns false when the file is absent.
        File cached = new File(Directory.FILE_CONFIG + "180-qr.png");
        cached.delete();
        QRCodeInfoActivity qr = Robolectric.buildActivity(QRCodeInfoActivity.class).setup().get();
        ImageView image = (ImageView) qr.findViewById(R.id.qrcodeimg);
        // Polls for up to 15 seconds, idling the main looper so callbacks posted by the download
        // run, and sleeping 50 ms between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!(image.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The cached PNG is decoded instead of the shown bitmap, which proves that the file
        // written to disk holds the code.
        BufferedImage png = ImageIO.read(cached);
        int w = png.getWidth(), h = png.getHeight();
        // getRGB with scansize w returns the same row-major ARGB layout that getPixels gives
        // above.
        assertEquals(server.getUrl() + "/city180/down/down.jsp", decode(w, h, png.getRGB(0, 0, w, h, null, 0, w)));
    }

    @Test
    public void scannedWebAddressOpensInTheBrowser() throws Exception {
        // The camera permission is granted before the scanner activity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeScanerActivity scanner = Robolectric.buildActivity(QRCodeScanerActivity.class).setup().get();
        // The frame, the encoded code and the preview size below all use this side length.
        int size = 240;
        BitMatrix code = new QRCodeWriter().encode("http://example.org/fw", BarcodeFormat.QR_CODE, size, size);
        // This is a YUV 4:2:0 frame: a luminance plane of size*size bytes, followed by half as
        // many chroma bytes, so 240×240 gives 57600 + 28800 = 86400 bytes. Filling it with 128
        // leaves the chroma neutral.
        byte[] frame = new byte[size * size * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Only the luminance plane is overwritten: dark modules become 0 and light ones
                // 255, so the code has full contrast.
                frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // The preview size is set to match the buffer, so the camera handed to onPreviewFrame
        // reports the frame's real dimensions.
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(size, size);
        camera.setParameters(params);
        // a preview frame as the camera hands it over
        scanner.onPreviewFrame(frame, camera);
        Intent opened = null;
        long end = System.currentTimeMillis() + 15000;
        // The same polling as above, but on the scanner's own started activities, with a 15-second
        // limit.
        while (opened == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(scanner).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org/fw", opened.getDataString());
        assertTrue(scanner.isFinishing());
    }

    /**
     * Binarizes the ARGB pixels and decodes them with the PURE_BARCODE hint; when no code is
     * found, ZXing throws and the test fails.
     */
    private static String decode(int w, int h, int[] pixels) throws Exception {
        // the code as drawn, upright and clean: the finder search on such an image misses some
        // contents (addresses with some ports), reading it whole does not
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
