/*
 * Stand-in for the API server's captcha picture (api/user/verify_code): the code's digits drawn as
 * seven-segment figures on a PNG, so the app's image request has a real picture to decode.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Captcha {

    /** Segments a..g lit for each digit, as bits 0..6. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
    /** Each segment's rectangle in a 20 x 36 cell: x, y, width, height. */
    private static final int[][] RECTS = {
            {4, 2, 12, 3}, {15, 4, 3, 14}, {15, 18, 3, 14}, {4, 31, 12, 3}, {2, 18, 3, 14}, {2, 4, 3, 14}, {4, 16, 12, 3}};

    private Captcha() {
    }

    static byte[] png(String code) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int lit = SEGMENTS[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((lit & (1 << s)) != 0) {
                    int[] r = RECTS[s];
                    g.fillRect(4 + 24 * i + r[0], 2 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
