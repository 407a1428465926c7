package com.melleria.sdk.bean;

import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

/**
 * Share request of the game. type: "1" URL as text, "2" local image path, "4" description text,
 * "5" image URL.
 */
public class ShareBean {
    private String type;
    private String shareUrl;
    private String description;
    private String title;

    /**
     * Null when the text is not a JSON object.
     */
    public static ShareBean parseShareBean(String json) {
        try {
            return GsonUtil.fromJson(json, ShareBean.class);
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    public String getType() {
        return type;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
