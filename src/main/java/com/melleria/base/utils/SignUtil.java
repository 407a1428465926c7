/*
 * Builds request signatures by joining values and key and hashing the result with MD5Util.
 */
package com.melleria.base.utils;

/**
 * Request signs: MD5 of the values joined in order, followed by the key.
 */
public class SignUtil {

    public static String getLoginAuthSign(String key, String area, String channelNo, String game, String secret, String token) {
        return sign(key, area, channelNo, game, secret, token);
    }

    public static String getOrderSign(String key, String money, String channel, String currency, String game, String gameArea,
                                      String orderId, String notifyUri, String productId, String roleId, String userId, String token) {
        // This argument order fixes the signed text, and reordering it changes every sign.
        return sign(key, money, channel, currency, game, gameArea, orderId, notifyUri, productId, roleId, userId, token);
    }

    /**
     * A null value counts as "".
     */
    private static String sign(String key, String... values) {
        // Values are joined with no separator. For example, values "1" and "x" with key "k" hash
        // the text "1xk".
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value == null ? "" : value);
        }
        sb.append(key == null ? "" : key);
        return MD5Util.getMd5(sb.toString());
    }
}
