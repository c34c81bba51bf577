/*
 * Encodes a QR code, turns it into ARGB pixels and decodes it with a ViewfinderResultListener
 * passed as the point-callback hint. It then checks that the text comes back unchanged and that
 * the ViewfinderView's point list grew during the decode. That list is read by reflection from the
 * private possibleResultPoints field.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.view.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import qrcode.QRCodeReader;
import qrcode.QRCodeWriter;

/**
 * While a code is decoded, the finder points the reader finds reach the scanner's
 * viewfinder through the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewfinderResultListenerTest {

    @Test
    public void theFinderPointsOfADecodedCodeReachTheViewfinder() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("scan me", BarcodeFormat.QR_CODE, 300, 300, null);
        int w = code.getWidth();
        int h = code.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Set modules become opaque black and clear ones opaque white, stored row by row
                // at index y*w+x, the layout RGBLuminanceSource reads.
                pixels[y * w + x] = code.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        ViewfinderView viewfinder = new ViewfinderView(RuntimeEnvironment.getApplication(), null);

        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultListener(viewfinder))).getText();

        assertEquals("scan me", text);
        List<ResultPoint> seen = ReflectionHelpers.getField(viewfinder, "possibleResultPoints");
        // A QR code has three finder patterns, so at least three points are expected; the reader
        // may report more than three.
        assertTrue(seen.size() >= 3);
    }
}
