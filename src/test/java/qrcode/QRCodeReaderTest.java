/*
 * Round-trips text through the app's QRCodeWriter and QRCodeReader using plain ZXing images. image
 * turns the writer's bit matrix into an ARGB pixel array read through HybridBinarizer. The text is
 * decoded once by normal detection and once with the PURE_BARCODE hint. An all-white image must
 * throw NotFoundException.
 */
package qrcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

import java.util.Collections;

/**
 * What the app's QR writer draws is read back by its QR reader, by detection and on the
 * pure-barcode path; an image without a code is reported as not found.
 */
public class QRCodeReaderTest {

    /**
     * Copies row by row: set modules become opaque black and unset ones opaque white. In a
     * 300-wide matrix, point (2, 1) lands at index 302.
     */
    private static BinaryBitmap image(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void writerOutputIsReadBackByDetectionAndAsAPureBarcode() throws Exception {
        // The code is 300 by 300 pixels with no hints. The same matrix is decoded twice, the
        // second time on the pure-barcode path.
        BitMatrix code = new QRCodeWriter().encode("e=1:v=abcdef==", BarcodeFormat.QR_CODE, 300, 300, null);
        assertEquals("e=1:v=abcdef==", new QRCodeReader().decode(image(code)).getText());
        assertEquals("e=1:v=abcdef==", new QRCodeReader().decode(image(code),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }

    @Test(expected = NotFoundException.class)
    public void aBlankImageHasNoCode() throws Exception {
        // A new BitMatrix has no bits set, so the image is all white.
        new QRCodeReader().decode(image(new BitMatrix(200, 200)));
    }
}
