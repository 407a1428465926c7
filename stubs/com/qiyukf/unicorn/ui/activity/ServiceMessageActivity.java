// Stand-in for the customer-service SDK's service screen (com.qiyukf.unicorn.ui.activity): the session's messages
// under a header with the title and language (extras EXTRA_TITLE, EXTRA_LANGUAGE).
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.api.msg.UnicornMessage;

/**
 * Lays out the screen once, in onCreate: a centred header line from the two extras, then each
 * stored message, with service lines at the start side and customer lines at the end.
 */
public class ServiceMessageActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_LANGUAGE = "language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        addLine(list, getIntent().getStringExtra(EXTRA_TITLE) + " (" + getIntent().getStringExtra(EXTRA_LANGUAGE) + ")", Gravity.CENTER);
        for (UnicornMessage message : MessageService.getMessages()) {
            addLine(list, message.getContent(), message.isFromService() ? Gravity.START : Gravity.END);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    private void addLine(LinearLayout list, String text, int gravity) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setGravity(gravity);
        list.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
