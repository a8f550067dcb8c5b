package com.evrovex.library.common.utils.fresco;

import android.util.Base64;

public class EncryptUtils {
    // Drops the characters at positions 0, 9 and 21, then Base64-decodes the rest
    public static String getStr(String key) {
        // key needs at least 22 characters, or substring throws StringIndexOutOfBoundsException.
        String str = key.substring(1, 9) + key.substring(10, 21) + key.substring(22, key.length()) ;
        byte[] by = Base64.decode(str, Base64.DEFAULT);
        // Bytes are turned into text with the platform default charset.
        String decoded = new String(by);
        return decoded;
      }
}
