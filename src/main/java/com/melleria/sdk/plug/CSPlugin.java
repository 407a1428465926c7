/*
 * A plug-in the game calls by name to reach customer service through the Unicorn library. init
 * keeps the host activity. showServiceCenter opens the service screen or a mail app, depending on
 * SdkConfigManager. setNoReadListener forwards unread counts as JSON, and changeLanguage passes a
 * language code on. showServiceCenter uses the activity from init, so init must run first.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.msg.MessageService;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer service: the service screen, the unread count and the service language; with customer service
 * switched off, a mail to the helper email instead.
 */
@APlug(name = "CSPlugin")
public class CSPlugin extends Plug {
    private Activity mActivity;
    /**
     * The game keeps one unread listener; a new one replaces it.
     */
    private static UnreadCountChangeListener sUnreadListener;

    @Override
    public void init(Context activity) {
        // A non-Activity context leaves mActivity unchanged, which is null on a fresh plug-in. In
        // that case showServiceCenter fails and its catch only logs the error.
        if (activity instanceof Activity) {
            mActivity = (Activity) activity;
        }
    }

    /**
     * The callback gets {"msgCount":n} each time the unread count changes.
     */
    @APlugFunc
    public void setNoReadListener(final OptCallBack callBack) {
        // Passing false takes the previous listener off, so only the newest callback receives
        // counts.
        if (sUnreadListener != null) {
            MessageService.addUnreadCountChangeListener(sUnreadListener, false);
        }
        sUnreadListener = new UnreadCountChangeListener() {
            @Override
            public void onUnreadCountChange(int count) {
                Map<String, Object> result = new HashMap<>();
                result.put("msgCount", count);
                // A null callback still registers the listener, but the counts are then dropped.
                // For example, a count of 3 is sent as {"msgCount":3}.
                if (callBack != null) {
                    callBack.onComplete(GsonUtil.toJson(result));
                }
            }
        };
        MessageService.addUnreadCountChangeListener(sUnreadListener, true);
    }

    @APlugFunc
    public void showServiceCenter() {
        try {
            if (SdkConfigManager.getInstance().isSupportCustomerService()) {
                Unicorn.openServiceActivity(mActivity, SeaResUtil.getString("lt_customer_common_contact"));
            } else {
                // The mailto URI holds only the helper address. If no app handles ACTION_SENDTO,
                // startActivity throws and the error is logged.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SdkConfigManager.getInstance().getHelperEmail()));
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * json: {"lan":"<language code>"}
     */
    @APlugFunc
    public void changeLanguage(String json) {
        try {
            Map map = GsonUtil.fromJson(json, Map.class);
            // A missing "lan" key becomes the text "null" through String.valueOf. Malformed JSON
            // throws and is logged.
            Unicorn.updateLanguage(String.valueOf(map.get("lan")));
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
