/*
 * Reads a script file line by line, skipping blank lines and lines starting with #, and splits
 * each line at | into a step name and its fields. step runs the line. The looper and background
 * threads then get 200 ms, and report prints what the step caused. Steps can tap views, answer the
 * Google sign-in, deliver FCM pushes and tokens, wait, or dump the screen. Any other name becomes
 * a reflective call on MainActivity. State carried between steps is top, the activity that taps
 * search; signIn, the last sign-in intent seen; and the counts that let report print only new
 * toasts and notifications.
 */
package com.fenrilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as the launcher does and plays the game's and the player's part from a script:
 * mvn -q test -Dtest=AppRun -Dapp.script=FILE (the script language is in README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Notifications already printed; report skips any notification already in this list, so each
     * is printed only once across steps.
     */
    private final List<Notification> printed = new ArrayList<>();
    private MainActivity main;
    /**
     * The activity whose window tap and screen search when no dialog is showing. report moves it
     * to this package's newly started activities and back to main once they finish.
     */
    private Activity top;
    /**
     * The last Google sign-in intent report recorded; the signin step answers this intent, so it
     * needs a sign-in started by an earlier step.
     */
    private Intent signIn;
    /**
     * Toasts already counted. When the shown count grows, one line is printed with the latest
     * text, so two toasts in one step print once.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("app.script");
        // Without the property the test is skipped rather than failed, so an ordinary test run
        // passes over it.
        Assume.assumeTrue("no -Dapp.script", script != null);
        top = main = Boot.start();
        report();
        for (String line : Files.readAllLines(Paths.get(script))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits at | and drops the spaces around it. The limit -1 keeps trailing empty
            // fields, so "signin | tok | " gives ["signin", "tok", ""].
            String[] f = line.trim().split("\\s*\\|\\s*", -1);
            step(f);
            // Gives the step's background work and main-looper messages 200 ms, so that most of
            // its effects appear in this step's report rather than a later one.
            Boot.run(200);
            report();
        }
    }

    private void step(String[] f) throws Exception {
        switch (f[0]) {
            case "tap":
                View view = Boot.find(root(), f[1]);
                // The matching text is often on a label that is not clickable, so this climbs to
                // the nearest clickable ancestor. It stops at the root if none is clickable.
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                System.out.println(view == null ? "no view shows " + f[1] : "tapped " + f[1]);
                if (view != null) {
                    view.performClick();
                }
                break;
            case "signin":
                Intent result = null;
                // "cancel" answers RESULT_CANCELED with no data. Otherwise the field is the ID
                // token and the optional next field is the display name, empty if absent.
                if (!"cancel".equals(f[1])) {
                    result = new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, f[1])
                            .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, f.length > 2 ? f[2] : "");
                }
                shadowOf(main).receiveResult(signIn, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
                break;
            case "push":
                Bundle bundle = new Bundle();
                bundle.putString(RemoteMessage.KEY_TITLE, f[1]);
                bundle.putString(RemoteMessage.KEY_BODY, f.length > 2 ? f[2] : null);
                // Each push or newtoken step creates a fresh FCMService through Robolectric's
                // service setup before calling it.
                Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(bundle));
                break;
            case "newtoken":
                Robolectric.setupService(FCMService.class).onNewToken(f[1]);
                break;
            case "wait":
                Boot.run(Long.parseLong(f[1]));
                break;
            case "screen":
                System.out.println("screen " + Boot.texts(root()));
                break;
            // Any other name is taken as a MainActivity method and its arguments.
            default:
                call(f);
        }
    }

    /**
     * Calls MainActivity's public method as Unity's scripts would, converting each argument.
     */
    private void call(String[] f) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // rest marks a method whose last parameter is String[], which takes every remaining
            // field. Such a method needs at least its fixed fields; any other method needs exactly
            // one field per parameter.
            boolean rest = types.length > 0 && types[types.length - 1] == String[].class;
            if (!method.getName().equals(f[0]) || (rest ? f.length - 1 < types.length - 1 : f.length - 1 != types.length)) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (rest && i == types.length - 1) {
                    // For example, a method (String, String[]) called as "m | a | b | c" gets "a"
                    // and ["b", "c"].
                    args[i] = Arrays.copyOfRange(f, i + 1, f.length);
                } else {
                    // boolean and int parameters are parsed from the text; Boolean.valueOf gives
                    // false for anything but "true" in any case, and Integer.valueOf throws on
                    // non-numbers. Every other parameter gets the field string itself.
                    args[i] = types[i] == boolean.class ? Boolean.valueOf(f[i + 1])
                            : types[i] == int.class ? Integer.valueOf(f[i + 1]) : f[i + 1];
                }
            }
            Object value = method.invoke(main, args);
            if (method.getReturnType() != void.class) {
                System.out.println(f[0] + " returned " + value);
            }
            // Stops at the first public method that fits by name and field count.
            return;
        }
        System.out.println("no such step or MainActivity method: " + f[0]);
    }

    /**
     * A dialog that is showing covers the activity, so its window is searched; otherwise the top
     * activity's window is.
     */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
    }

    /**
     * Prints the started activities, toasts and posted notifications since the last step.
     */
    private void report() throws Exception {
        Intent intent;
        // Drains every activity start recorded since the last report.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                    + " " + (intent.getExtras() == null ? "{}" : intent.getExtras()) + (intent.getData() != null ? " " + intent.getData() : ""));
            // A Google sign-in is kept for the signin step instead of being started. This
            // package's own activities are built and set up so later taps reach them; starts of
            // other apps are only printed.
            if (GoogleSignInApi.ACTION_SIGN_IN.equals(intent.getAction())) {
                signIn = intent;
            } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
            }
        }
        // Once a started activity finishes, taps go back to main.
        if (top != main && top.isFinishing()) {
            top = main;
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (!printed.contains(notification)) {
                printed.add(notification);
                System.out.println("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
