/*
 * Encodes user id 12345 as a type-1 code with QrCodeUtil and reads the Bitmap's pixels back
 * through QRCodeReader. It then checks that decodeQrContent yields type 1, valid 1 and the id as
 * text.
 */
package qrcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util2.QrCodeUtil;

/**
 * A user's QR code made by QrCodeUtil is read back by the app's QR reader and
 * resolves to that user.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilScanTest {

    @Test
    public void aUserCodeMadeByQrCodeUtilIsReadBack() throws Exception {
        Bitmap code = QrCodeUtil.encodeType1QrCode(12345L, 400, 400, null);
        int w = code.getWidth();
        int h = code.getHeight();
        int[] pixels = new int[w * h];
        // getPixels with a stride of w copies the whole bitmap row by row, the layout
        // RGBLuminanceSource expects.
        code.getPixels(pixels, 0, w, 0, 0, w, h);

        String text = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        QrCodeUtil.QrDecodeResult result = QrCodeUtil.decodeQrContent(text);

        assertEquals(1, result.getType());
        assertEquals(1, result.getValid());
        assertEquals("12345", result.getContent());
    }
}
