/*
 * Reads a whole stream into a String.
 */
package com.melleria.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * Reads the whole stream as UTF-8 text, unchanged, and closes it.
     */
    public static String readTxt(InputStream inputStream) throws IOException {
        // The caller's stream is placed in try-with-resources, so it is closed here even when
        // reading fails.
        try (InputStream in = inputStream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once at the end means a UTF-8 character split across two 8192-byte reads is
            // still decoded correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
