/*
 * Shows short toasts on the application context, optionally at a given gravity. Every public entry
 * point ends in showAtGravity. showAtGravity drops null or empty text, then either builds the
 * toast directly on the main thread or posts that work to a handler bound to the main looper.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalsaro.HSApplication;

/**
 * Short toasts with the app context. Calls from other threads are moved to the main thread.
 * Empty text shows nothing.
 */
public class CustomToast {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        showAtGravity(text, -1);
    }

    public static void show(int stringRes) {
        show(HSApplication.getAppContext().getString(stringRes));
    }

    public static void showRes(int stringRes) {
        show(stringRes);
    }

    public static void showText(String text) {
        show(text);
    }

    /**
     * The given context only resolves the string; the toast itself still uses the application
     * context.
     */
    public static void showTextRes(Context context, int stringRes) {
        show(context.getString(stringRes));
    }

    /**
     * @param gravity a Gravity value, or -1 for the default position
     */
    public static void showAtGravity(final String text, final int gravity) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Comparing loopers tells whether the caller is on the main thread; any other thread posts
        // instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(text, gravity);
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    makeToast(text, gravity);
                }
            });
        }
    }

    private static void makeToast(String text, int gravity) {
        Toast toast = Toast.makeText(HSApplication.getAppContext(), text, Toast.LENGTH_SHORT);
        // -1 keeps the system's default position. Any other value is applied with zero x and y
        // offsets.
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
