/*
 * Returns a new array of exactly length bytes: the key's first bytes when it is longer, or the key
 * padded with zero bytes when it is shorter.
 */
package app.util;

/**
 * 功能: 密钥长度处理
 */
public class KeyUtils {

    /**
     * @Description: 把密钥截断或以0补足到指定长度
     */
    public static byte[] fixLength(byte[] key, int length) {
        byte[] fixed = new byte[length];
        System.arraycopy(key, 0, fixed, 0, Math.min(key.length, length));
        return fixed;
    }
}
