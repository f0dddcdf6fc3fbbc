/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding. The key and IV are read
 * once, when the class loads, from the system properties pelrara.des.key and pelrara.des.iv, and
 * the IV falls back to the key property. Each call builds a fresh cipher, so an instance holds
 * only its ciphertext text mode.
 */
package cn.com.pelrara.publicinspect.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {
    public DES(){}

    /**
     * 通过这个重载的方法，外界可以设置密文的编码方式
     */
    public DES(int mode){
        // Mode 0 keeps ciphertext as ISO-8859-1 characters and mode 1 as Base64 through CLSBase64.
        // Any other value uses the platform default charset in both directions.
        this.mode = mode;
    }

    //加解密统一使用的编码方式
    private final static String encoding = "utf-8";

    //密文字符串编码方式
    private final static int ENCODEMODE_ISO88591 = 0;
    private final static int ENCODEMODE_BASE64 = 1;
    private int mode = ENCODEMODE_ISO88591;

    //密钥与向量由设置给出(pelrara.des.key / pelrara.des.iv)，与服务端一致
    private final static byte[] keyBytes = System.getProperty("pelrara.des.key", "").getBytes();
    private final static byte[] ivBytes = System.getProperty("pelrara.des.iv", System.getProperty("pelrara.des.key", "")).getBytes();

    public String encrypt(String plainText) throws Exception {
        String encryptedText = null;
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(keySpec);
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        String Algorithm = "DES/CBC/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(Algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // The plain text is encoded with the platform default charset, while decrypt decodes as
        // UTF-8, which Android uses as its default.
        byte[] encryptedData = cipher.doFinal(plainText.getBytes());

        // ISO-8859-1 maps each byte 0 to 255 to one character, so decrypt's getBytes("ISO-8859-1")
        // gets back the exact bytes.
        if(mode == ENCODEMODE_ISO88591) {
            encryptedText = new String(encryptedData, "ISO-8859-1");
        } else if(mode == ENCODEMODE_BASE64) {
            encryptedText = CLSBase64.encode(encryptedData);
        } else {
            encryptedText = new String(encryptedData);
        }

        return encryptedText;
    }

    public String decrypt(String encryptedText) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(keySpec);
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        String Algorithm = "DES/CBC/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(Algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        byte[] data = null;
        if(mode == ENCODEMODE_ISO88591) {
            data = encryptedText.getBytes("ISO-8859-1");
        } else if(mode == ENCODEMODE_BASE64) {
            data = CLSBase64.decode(encryptedText);
        } else {
            data = encryptedText.getBytes();
        }
        // Throws if the data is not a multiple of 8 bytes or the padding does not check out, for
        // example when decrypting with a different mode from the one used to encrypt.
        byte[] decryptedData = cipher.doFinal(data);
        return new String(decryptedData,encoding);
    }
}
