package app.crypto;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the app's keys (from SecurityUtils, via AppConfig / ChatConfig).
 * The key is the UTF-8 bytes of the key text; a length other than 16, 24 or 32 bytes is padded
 * with zeros or cut to 16. Text results are Base64 (no line breaks).
 */
public abstract class AesCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec keySpec(String key) {
        byte[] raw = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
            raw = Arrays.copyOf(raw, 16);
        }
        return new SecretKeySpec(raw, "AES");
    }

    public static byte[] encryptBytes(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return cipher.doFinal(data);
    }

    public static byte[] decryptBytes(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        return cipher.doFinal(data);
    }

    /** Base64 of the encrypted UTF-8 text; "" when it cannot be encrypted. */
    public static String encrypt(String text, String key) {
        if (text == null) {
            return "";
        }
        try {
            return Base64.getEncoder().encodeToString(encryptBytes(text.getBytes(StandardCharsets.UTF_8), key));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A stable, file-name-safe token for the text: its AES encryption with the base key, as hex.
     */
    public static String encrypt(String text) {
        try {
            byte[] data = encryptBytes((text == null ? "" : text).getBytes(StandardCharsets.UTF_8),
                    com.cyvirex.security.SecurityUtils.getBaseOneKey());
            StringBuilder sb = new StringBuilder(data.length * 2);
            for (byte b : data) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(text);
        }
    }

    public static String encryptString(String text, String key) {
        return encrypt(text, key);
    }

    /** Encrypts the object's JSON text. */
    public static String encryptJson(Object json, String key) {
        return encrypt(json instanceof String ? (String) json : JSON.toJSONString(json), key);
    }

    /** The text of Base64 data encrypted with the key; "" when it does not decrypt. */
    public static String decrypt(String base64, String key) {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64.trim());
            return new String(decryptBytes(data, key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
