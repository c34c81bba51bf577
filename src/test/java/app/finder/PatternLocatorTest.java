/*
 * Renders a PDF417 symbol with ZXing's writer, converts its modules to ARGB pixels and binarizes
 * them with HybridBinarizer. It then checks that PatternLocator.locate finds exactly one symbol,
 * with its start and stop corners present and in left-to-right order.
 */
package app.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Test;

/**
 * The finder locates the start and stop patterns of a PDF417 code.
 */
public class PatternLocatorTest {

    @Test
    public void findsTheStartAndStopPatternsOfAPdf417Code() throws Exception {
        BitMatrix code = new PDF417Writer().encode("pattern locator", BarcodeFormat.PDF_417, 400, 150);
        int w = code.getWidth();
        int h = code.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Set modules become opaque black and clear ones opaque white, giving the
                // binarizer full contrast.
                pixels[y * w + x] = code.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        DetectionResult result = PatternLocator.locate(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), null, false);

        assertEquals(1, result.getPoints().size());
        ResultPoint[] corners = (ResultPoint[]) result.getPoints().get(0);
        assertNotNull(corners[0]);
        assertNotNull(corners[6]);
        // Corner 6 must lie to the right of corner 0, since the writer draws the stop pattern
        // after the start pattern, left to right.
        assertTrue(corners[6].getX() > corners[0].getX());
    }
}
