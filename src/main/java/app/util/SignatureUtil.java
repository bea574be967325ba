/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the digest as 32 lowercase hex
 * characters, two per byte. digest is the same call under another name.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功能: 请求签名(MD5十六进制摘要)
 */
public class SignatureUtil {

    /**
     * @Description: 字串的MD5摘要, 32位小写十六进制
     */
    public static String sign(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // Masking after the shift drops sign extension: byte 0xAB is -85, and -85 >> 4 is
                // -6, which & 0xf makes 0xa, printed as "a".
                sb.append(Integer.toHexString((bytes[i] >> 4) & 0xf));
                sb.append(Integer.toHexString(bytes[i] & 0xf));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions become unchecked, since MD5 and UTF-8 are required on every
            // Java platform.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String input) {
        return sign(input);
    }
}
