package com.melleria.encrypt;

/**
 * Stand-in for the product's native crypto library, which is not had. No decoder is written: the
 * config files ship as plain JSON, so the text is returned unchanged.
 */
public class MEncrypt {

    public static String EAesDecodeNative(String text) {
        return text;
    }
}
