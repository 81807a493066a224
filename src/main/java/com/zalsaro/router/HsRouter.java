/*
 * A chained builder around one Intent and the activity that will start it. from() or with()
 * creates the builder, to() aims the Intent at a screen class, and putExtra() adds int extras.
 * start() then launches the Intent from the stored activity.
 */
package com.zalsaro.router;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds and starts an intent: HsRouter.from(activity).to(Screen.class).putExtra(..).start().
 */
public class HsRouter {

    private Activity mActivity;

    private Intent mIntent;

    private HsRouter(Activity activity) {
        mActivity = activity;
        mIntent = new Intent();
    }

    public static HsRouter from(Activity activity) {
        return new HsRouter(activity);
    }

    /**
     * Same as from(); it returns a new builder each time.
     */
    public static HsRouter with(Activity activity) {
        return from(activity);
    }

    public HsRouter to(Class<?> target) {
        // The stored activity supplies the package for the explicit component.
        mIntent.setClass(mActivity, target);
        return this;
    }

    public HsRouter putExtra(String key, int value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public void start() {
        mActivity.startActivity(mIntent);
    }
}
