/*
 * Returns a string of the given length, each character drawn from a fixed alphabet with a shared
 * Random, or null when the length is below 1.
 */
package cn.com.im.socketlibrary.util;

import java.util.Random;

public class StringUtils {
    private static Random random = new Random();
    private static char[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();
    
    /** 获得一个随机的字符串 */
    public static String randomString(int length) {
        if (length < 1) {
            return null;
        }
        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            int pos = random.nextInt(alphabet.length);
            randBuffer[i] = alphabet[pos];
        }
        return new String(randBuffer);
    }
}
