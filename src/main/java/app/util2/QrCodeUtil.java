/*
 * Builds and reads QR payloads in a two-layer text format. Encoding puts "t=1:v=" plus an account
 * id, or "t=2:v=" plus a gid, through AesCipher under ChatConfig.CHAT_AES_KEY, prefixes "e=1:v="
 * and hands the result to a_2.b. Decoding first strips the outer e= layer in parseQrEnvelope,
 * decrypting when it is e=1, then reads the inner t= layer to extract the numeric id. Failures
 * show up as the valid flag in QrDecodeResult rather than as exceptions.
 */
package app.util2;

import android.graphics.Bitmap;

import app.crypto.AesCipher;

import com.google.zxing.activity.a_2;
import com.fenvirel.im.chat.ChatConfig;

/**
 * 二维码的生成与解析：正文为 t=1:v= 或 t=2:v=，经 AES 加密后以 e=1:v= 前缀写入二维码。
 */
public abstract class QrCodeUtil {

    /**
     * Returns null if encryption or a_2.b throws. The gid is written in decimal, which is the form
     * parseType2Id reads back.
     */
    public static Bitmap encodeType2QrCode(long gid, int qrCodeSizeW, int qrCodeSizeH, Bitmap logoBmp) {
        try {
            String content = "t=2:v=" + gid;
            String encryptStr = AesCipher.encrypt(content, ChatConfig.CHAT_AES_KEY);
            encryptStr = "e=1:v=" + encryptStr;
            return a_2.b(encryptStr, qrCodeSizeW, qrCodeSizeH, logoBmp);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Differs from encodeType2QrCode only in the inner "t=1:v=" marker, which decodeQrContent maps
     * to result type 1.
     */
    public static Bitmap encodeType1QrCode(long accountId, int qrCodeSizeW, int qrCodeSizeH, Bitmap logoBmp) {
        try {
            String content = "t=1:v=" + accountId;
            String encryptStr = AesCipher.encrypt(content, ChatConfig.CHAT_AES_KEY);
            encryptStr = "e=1:v=" + encryptStr;
            return a_2.b(encryptStr, qrCodeSizeW, qrCodeSizeH, logoBmp);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requires the "t=1:v=" prefix and at least one character after it; without them the result is
     * 0, which decodeQrContent treats as invalid.
     */
    private static long parseType1Id(String decryptedContent) {
        try {
            if (CommonUtils.isNotEmptyText(decryptedContent) && decryptedContent.length() > 6) {
                if (decryptedContent.startsWith("t=1:v=")) {
                    return CommonUtils.parseLongOr(decryptedContent.substring(6), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Mirror of parseType1Id for the "t=2:v=" marker.
     */
    private static long parseType2Id(String decryptedContent) {
        try {
            if (CommonUtils.isNotEmptyText(decryptedContent) && decryptedContent.length() > 6) {
                if (decryptedContent.startsWith("t=2:v=")) {
                    return CommonUtils.parseLongOr(decryptedContent.substring(6), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 扫码结果解析：识别 t=1 / t=2 内容，无前缀的内容按普通文本返回。
     */
    public static QrDecodeResult decodeQrContent(String qrContent) {
        // Outer type -1 means decryption failed, 1 means an e=0 or e=1 prefix was found, and 0
        // means plain text.
        QrParseResult r = parseQrEnvelope(qrContent);
        QrDecodeResult result = new QrDecodeResult();
        if (r.getType() == -1) {
            // This is the default result: valid 0, type 0, content null.
            return result;
        }

        if (r.getType() == 1) {
            // The inner type is read from the decrypted text, or from the unencrypted e=0 text. A
            // payload without a t= marker gets the default invalid result with null content.
            int innerType = getQrType(r.getContent());
            if (innerType == 1) {
                long id = parseType1Id(r.getContent());
                // Valid only for a positive id. The content still holds the parsed id as text, so
                // "0" appears when parsing gave 0.
                result.setValid(id > 0 ? 1 : 0);
                result.setType(1);
                result.setContent(id + "");
                return result;
            } else if (innerType == 2) {
                long gid = parseType2Id(r.getContent());
                result.setValid(gid > 0 ? 1 : 0);
                result.setType(2);
                result.setContent(gid + "");
                return result;
            }
            return result;
        }

        if (r.getType() == 0) {
            // Text without a recognised prefix is always reported as valid. This includes text of
            // six characters or fewer, such as a bare "e=1:v=", because the prefix checks need
            // more than six.
            result.setContent(r.getContent());
            result.setType(0);
            result.setValid(1);
            return result;
        }

        result.setContent(r.getContent());
        result.setValid(0);
        return result;
    }

    private static QrParseResult parseQrEnvelope(String qrCode) {
        QrParseResult map = new QrParseResult();

        // More than six characters are required so that something follows the six-character
        // prefix.
        if (CommonUtils.isNotEmptyText(qrCode) && qrCode.length() > 6) {
            if (qrCode.startsWith("e=0:v=")) {
                map.setType(1);
                map.setEncrypted(0);
                // e=0 content is used as it stands without decryption, but it still goes through
                // the inner t= parsing.
                map.setContent(qrCode.substring(6));
                return map;
            }

            if (qrCode.startsWith("e=1:v=")) {
                map.setType(1);
                map.setEncrypted(1);
                try {
                    String decryptStr = AesCipher.decrypt(qrCode.substring(6), ChatConfig.CHAT_AES_KEY);
                    map.setContent(decryptStr);
                    return map;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The raw text is kept as content, but decodeQrContent returns before reading
                    // it.
                    map.setType(-1);
                    map.setContent(qrCode);
                    return map;
                }
            }
        }

        map.setType(0);
        map.setEncrypted(0);
        map.setContent(qrCode);
        return map;
    }

    /**
     * Returns 1 or 2 for the two inner markers and 0 otherwise. Because of the length check, a
     * bare marker with no id counts as 0.
     */
    private static int getQrType(String decryptedContent) {
        if (CommonUtils.isNotEmptyText(decryptedContent) && decryptedContent.length() > 6) {
            try {
                if (decryptedContent.startsWith("t=1:v=")) {
                    return 1;
                } else if (decryptedContent.startsWith("t=2:v=")) {
                    return 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * type uses the -1, 0 and 1 outer meanings described in decodeQrContent.
     */
    private static class QrParseResult {
        private int type;
        private int encrypted;
        private String content;

        public String getContent() {
            return content;
        }

        public void setEncrypted(int encrypted) {
            this.encrypted = encrypted;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * valid is 1 or 0. type is 0 for plain text, or 1 and 2 for the inner markers. content carries
     * either the text or the id as a string.
     */
    public static class QrDecodeResult {
        private int valid;
        private String content;
        private int type = 0;

        public int getValid() {
            return valid;
        }

        public String getContent() {
            return content;
        }

        public void setValid(int valid) {
            this.valid = valid;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getType() {
            return type;
        }
    }
}
