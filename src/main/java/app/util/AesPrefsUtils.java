/*
 * Encrypts strings with AES and keeps one such value in the default SharedPreferences under
 * "info". aesEncrypt and aesDecrypt derive key bytes through KeyUtils.fixLength, run one Cipher
 * doFinal, and carry ciphertext as uppercase hex via bytesToHex and hexToBytes. saveInfo stores
 * encrypted hex, getInfo returns it as stored, and clearInfo blanks it, so readers must pass the
 * value to aesDecrypt with the key string saveInfo used.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesPrefsUtils {

    public static String aesDecrypt(String key, String inputHex)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Uses the same fixLength call and length 32 as aesEncrypt, so both directions derive
        // identical key bytes; a different key fails inside doFinal with one of the declared
        // exceptions.
        byte[] keyBytes = KeyUtils.fixLength(key.getBytes(), 32);
        byte[] inputBytes = hexToBytes(inputHex);
        return new String(aesDecryptBytes(keyBytes, inputBytes));
    }

    private static byte[] aesDecryptBytes(byte[] keyBytes, byte[] inputBytes)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] encInput = inputBytes;
        byte[] keyInput = keyBytes;
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyInput, "AES");
        // Only the algorithm is named, so mode and padding are the provider defaults; the encrypt
        // side must request the same name for its output to decrypt here.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        encInput = cipher.doFinal(encInput);
        return encInput;
    }

    public static void clearInfo(Context context) {
        SharedPreferences prefs = AesPrefsUtils.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // Writes "" instead of removing the key, so getInfo afterwards returns "" rather than
            // null.
            editor.putString("info", "");
            editor.commit();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @SuppressWarnings("static-access")
    public static String aesEncrypt(String key, String input)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = KeyUtils.fixLength(key.getBytes(), 32);
        byte[] inputBytes = input.getBytes();
        return bytesToHex(aesEncryptBytes(keyBytes, inputBytes));
    }

    private static byte[] aesEncryptBytes(byte[] keyBytes, byte[] inputBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encInput = inputBytes;
        byte[] keyInput = keyBytes;
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyInput, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        encInput = cipher.doFinal(encInput);
        return encInput;
    }

    public static String getInfo(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Returns the hex ciphertext, not plaintext; null if saveInfo has never run.
        return prefs.getString("info", null);
    }

    public static void saveInfo(Context context, String account)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SharedPreferences prefs = AesPrefsUtils.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Encryption runs before putString and commit, so a cipher exception leaves the stored
        // value untouched.
        editor.putString("info", aesEncrypt("AES_KEY_PLACEHOLDER", account));
        //编辑的数据需要调用commit()方法来进行保存 
        editor.commit();
    }

    /**
     * 十六进制字串转字节数组
     */
    public static byte[] hexToBytes(String keyHex) {
        // Integer division drops a trailing odd character; each pair is parsed base 16, so "FF"
        // gives 255, which byteValue() narrows to -1.
        int len = keyHex.length() / 2;
        byte[] keyBytes = new byte[len];
        for (int i = 0; i < len; i++)
            keyBytes[i] = Integer.valueOf(keyHex.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return keyBytes;
    }

    public static String bytesToHex(byte bytes[]) {
        // Null input gives "" instead of throwing.
        if (bytes == null)
            return "";
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
            appendHexByte(sb, bytes[i]);

        return sb.toString();
    }

    private static void appendHexByte(StringBuffer sb, byte b) {
        // The mask matters because b >> 4 keeps the sign: for b = -1, b >> 4 is -1, masked to 15,
        // so the pair printed is "FF".
        sb.append("0123456789ABCDEF".charAt(b >> 4 & 0xf)).append(
                "0123456789ABCDEF".charAt(b & 0xf));
    }


    public static SharedPreferences getPrefs(Context context) {
        //使用默认的SharedPreferences配置文件
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
