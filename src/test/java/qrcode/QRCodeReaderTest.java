package qrcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.util2.QrCodeUtil;

/**
 * P7-61: a user's QR code made by QrCodeUtil is read back by the app's QR reader and resolves to
 * the user; the writer's output decodes on the reader's pure-barcode path.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderTest {

    private static BinaryBitmap binary(int w, int h, int[] pixels) {
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void aUserCodeMadeByQrCodeUtilIsReadBack() throws Exception {
        Bitmap code = QrCodeUtil.encodeType1QrCode(12345L, 400, 400, null);
        int w = code.getWidth();
        int h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);

        String text = new QRCodeReader().decode(binary(w, h, pixels)).getText();
        QrCodeUtil.QrDecodeResult result = QrCodeUtil.decodeQrContent(text);

        assertEquals(1, result.getType());
        assertEquals(1, result.getValid());
        assertEquals("12345", result.getContent());
    }

    @Test
    public void writerOutputDecodesAsAPureBarcode() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 100, 100, null);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        String text = new QRCodeReader().decode(binary(w, h, pixels),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals("hello", text);
    }
}
