package com.melleria.base.constant;

/**
 * The constant values, not the names, are the actual key strings, so renaming a constant is
 * harmless but changing a value is not.
 */
public class KeyConstants {
    public static final String LEITING_NO = "leitingNo";
    public static final String GAME_ORDER = "gameOrder";
    public static final String COMMUNITY_NAME = "communityName";
    public static final String COMMUNITY_PARAM = "communityParam";
    public static final String GAME_ORDER_NO = "gameOrderNo";
    public static final String MONEY = "money";
    public static final String PRODUCT_ID = "productId";
    public static final String CURRENCY = "currency";

    public static final String PARAMS = "params";
    public static final String RESPONSE = "response";
    public static final String DATA = "data";
    public static final String CODE = "code";
}
