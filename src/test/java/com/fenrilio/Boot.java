package com.fenrilio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleria.overseas.activity.SdkFirstActivity;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.pellarix.framework.base.Singleton;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stubserver.StubServer;

/**
 * Starts the app as the launcher does, against the stub server, and lets its background work run.
 */
public final class Boot {

    private Boot() {
    }

    public static MainActivity start() {
        StubServer.start();
        freshLanguageUtil();
        UnityPlayer.messages.clear();
        SdkFirstActivity first = Robolectric.buildActivity(SdkFirstActivity.class).setup().get();
        Intent next = waitFor(() -> shadowOf(first).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Waits for the start's language update: the bundled en v1 loads, then the server's v2 is downloaded and loaded.
     * A switch made before it ends would be undone by its last load.
     */
    public static void waitForLanguageUpdate() {
        waitFor(() -> "2".equals(LocalLanguageUtil.getInstance().getCurrentVersion("en")));
    }

    /**
     * A new process starts with a new LocalLanguageUtil, which keeps a context; tests share one JVM, so each gets a new one.
     */
    public static void freshLanguageUtil() {
        try {
            Field holder = LocalLanguageUtil.class.getDeclaredField("LocalLanguageUtilSingleton");
            Field instance = Singleton.class.getDeclaredField("mInstance");
            holder.setAccessible(true);
            instance.setAccessible(true);
            instance.set(holder.get(null), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper and background threads until the supplier gives a non-null, non-false value.
     */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 15000;
        T value;
        while ((value = condition.get()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; Unity got " + UnityPlayer.messages);
            }
            run(20);
        }
        return value;
    }

    /**
     * Lets background threads and the main looper run for the given time.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown view whose text is this: the view itself or one inside it.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The shown, non-empty texts of the view and the views inside it, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Waits for the next Unity message to the given method and takes it off the list.
     */
    public static String unity(String method) {
        String prefix = "Unity SdkCenter." + method + " ";
        return waitFor(() -> {
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.startsWith(prefix)) {
                        UnityPlayer.messages.remove(message);
                        return message.substring(prefix.length());
                    }
                }
            }
            return null;
        });
    }
}
