package com.melleria.sdk.constant;

/**
 * Process-wide switches the game sets at run time.
 */
public class GlobalVariableHolder {
    private static final GlobalVariableHolder INSTANCE = new GlobalVariableHolder();

    /**
     * Silent login switch of the game: "1" open, "0" closed, "2" never set.
     */
    private volatile String mSilentLoginStatus = OverseaBaseConstant.SILENT_LOGIN_GAME_NOT_SET;

    private GlobalVariableHolder() {
    }

    public static GlobalVariableHolder getInstance() {
        return INSTANCE;
    }

    public String getSilentLoginStatus() {
        return mSilentLoginStatus;
    }

    public void setSilentLoginStatus(String silentLoginStatus) {
        mSilentLoginStatus = silentLoginStatus;
    }
}
