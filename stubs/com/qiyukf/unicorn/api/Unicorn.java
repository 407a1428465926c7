// Stand-in for the customer-service SDK's entry class Unicorn (com.qiyukf.unicorn.api): opens the service screen
// (ServiceMessageActivity, declared in the manifest) in the language last given; opening it marks all messages read.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.content.Intent;

import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

public class Unicorn {
    private static String sLanguage = "";

    public static void updateLanguage(String language) {
        sLanguage = language;
    }

    public static void openServiceActivity(Context context, String title) {
        MessageService.clearUnreadCount();
        Intent intent = new Intent(context, ServiceMessageActivity.class);
        intent.putExtra(ServiceMessageActivity.EXTRA_TITLE, title);
        intent.putExtra(ServiceMessageActivity.EXTRA_LANGUAGE, sLanguage);
        context.startActivity(intent);
    }
}
