/*
 * Packs several strings into one token. The values are joined with '$', encrypted with Triple DES
 * in ECB mode with PKCS5 padding, Base64 encoded and then URL encoded; decode reverses those steps
 * and splits on '$'. Encode and decode pass the same key string, so their tokens round-trip.
 */
package cn.com.pelrara.publicinspect.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 3DES 加密工具类
 *
 */

public class DES3 {

    public final static String KEY = "";//加密密钥



    private DES3() {
    }

    /**
     * Copies the key's UTF-8 bytes into a fixed 24-byte array. A 10-byte key fills bytes 0 to 9
     * and leaves 10 to 23 zero, and a 30-byte key is cut to its first 24 bytes; a key of exactly
     * 24 bytes takes the else branch and is copied whole.
     */
    private static SecretKey buildSecretKey(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] to = new byte[24];
        byte[] bytesKey = key.getBytes("UTF-8");
        if (to.length > bytesKey.length) {
            System.arraycopy(bytesKey, 0, to, 0, bytesKey.length);
        } else {
            System.arraycopy(bytesKey, 0, to, 0, to.length);
        }
        return new SecretKeySpec(to, "DESede");
    }

    private static String encryptValue(String key, String value) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, buildSecretKey(key));
        byte[] cipherbytes = cipher.doFinal(value.getBytes("UTF-8"));
        Base64 base64 = new Base64();
        byte[] buf = base64.encode(cipherbytes);
        return new String(buf, "UTF-8");
    }

    private static String decryptValue(String key, String valueEncrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, buildSecretKey(key));
        Base64 base64 = new Base64();
        byte[] src = base64.decode(valueEncrypted.getBytes());
        byte[] descrypted = cipher.doFinal(src);
        return new String(descrypted, "UTF-8");
    }

    /**
     * Puts '$' only between values, so join("a","b") gives "a$b" and a single argument comes back
     * unchanged. A value that itself contains '$' splits into extra fields on decode.
     */
    private static String join(String... args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0 ; i < args.length; i++) {
            sb.append(args[i]);
            if (i < args.length - 1) {
                sb.append("$");
            }

        }

        return sb.toString();
    }

    /**
     * Gives the same result as the varargs form called with two values.
     */
    public static String encode(String first, String second) throws Exception {
        return URLEncoder.encode(encryptValue("", join(new String[]{first, second})), "UTF-8");
    }

    /**
     * Base64 output can contain '+', '/' and '=', which URLEncoder escapes.
     */
    public static String encode(String... args) throws Exception {
        return URLEncoder.encode(encryptValue("", join(args)), "UTF-8");
    }

    /**
     * Pattern.quote is needed because '$' is a regex anchor. split also drops trailing empty
     * strings, so encode("a","") decodes to one element.
     */
    public static String[] decode(String data) throws Exception {
        data = URLDecoder.decode(data, "UTF-8");
        return decryptValue("", data).split(Pattern.quote("$"));
    }

    /**
     * For tokens that are already URL-decoded.
     */
    public static String[] decodeNoURLDecode(String data) throws Exception {
        return decryptValue("", data).split(Pattern.quote("$"));
    }

    /**
     * Round-trips a sample query string and prints the token and the decoded fields.
     */
    public static void main(String[] args) throws Exception {

        StringBuffer sb = new StringBuffer();
        sb.append("src_id=");
        sb.append("chengguan");
        sb.append("&app_id=");
        sb.append("YOUR_APP_ID");
        sb.append("&mobile=");
        sb.append("");
        sb.append("&timestamp=");
        sb.append("");
        String  data = encode(sb.toString());
        System.out.println("" + data);
        String[] values = decode(data);
        System.out.println("" + Arrays.toString(values));
        System.out.println("解密出来的用户名:" + values[0]);
        System.out.println("解密出来的时间戳:" + values[1]);
    }
}
