/*
 * Ends the given activity by calling its finish method directly.
 */
package com.zalsaro.common;

import android.app.Activity;

/**
 * Closes screens.
 */
public class ActivityStack {

    public static void finish(Activity activity) {
        activity.finish();
    }
}
