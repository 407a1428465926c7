package com.melleria.base.utils;

import android.util.Base64;

import com.pellarix.framework.log.MLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

    /**
     * DES of Base64 text, keyed by the first 8 bytes of the sign key. Returns "" when the text
     * cannot be decrypted.
     */
    public static String decrypt(String text) {
        try {
            DESKeySpec keySpec = new DESKeySpec(AesUtil.G1().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }
}
