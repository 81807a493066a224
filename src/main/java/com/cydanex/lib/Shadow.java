package com.cydanex.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class Shadow {

    /**
     * Shadow sharedInstance
     */
    private static Shadow shadow;

    /**
     * User's container activity for use. please use 'getCurrentContainerActivity()' function.
     */
    public static Activity currentContainerActivity;

    /**
     * Log tag
     */
    private static final String TAG = "*** SHADOW ***:";


    /**
     * Get shadow instance
     */
    public static Shadow sharedInstance() {
        if (shadow == null) {
            synchronized (Shadow.class) { // 线程锁。
                // The second check inside the lock stops two threads that both passed the outer
                // check from creating two instances.
                if (shadow == null) {
                    shadow = new Shadow();
                }
            }
        }
        return shadow;
    }


    /**
     * Setup SDK, request the api, show the disclaimer page and request the ADMApp endpoint
     */
    public void show(Activity activity) {
        // Every entry point overwrites this static field, so the activity passed in the most
        // recent call is the one returned to callers.
        currentContainerActivity = activity;

        JPushInterface.init(activity.getApplication()); // init push service.

        // request the api endpoint
        ShadowNetwork.sharedInstance().get(activity,
                "https://api.shadow.example/back/api.php?app_id=");

        // Built from the field just set, so it starts from the activity passed to this call.
        Intent sdkIntent = new Intent(currentContainerActivity, ShadowDisclaimerActivity.class);
        currentContainerActivity.startActivity(sdkIntent);

        // request the ADMApp endpoint
        ShadowNetwork.sharedInstance().get(activity, "http://ads.shadow.example/ADMApp/");
    }

    /**
     * Unlike show(), this starts no disclaimer page and makes no ADMApp request.
     */
    public void showWebView(Activity activity) {
        currentContainerActivity = activity;

        JPushInterface.init(activity.getApplication()); // init push service.

        // request the api endpoint
        ShadowNetwork.sharedInstance().get(activity,
                "https://api.shadow.example/back/api.php?app_id=");

    }

    /**
     * Setup SDK, show the disclaimer page
     */
    public void showDisclaimer(Activity activity){
        currentContainerActivity = activity;

        JPushInterface.init(activity.getApplication()); // init push service.

        Intent sdkIntent = new Intent(currentContainerActivity, ShadowDisclaimerActivity.class);
        currentContainerActivity.startActivity(sdkIntent);
    }

    /**
     * Setup SDK, request the ADMApp endpoint
     */
    public void showBanner(Activity activity) {
        currentContainerActivity = activity;

        JPushInterface.init(activity.getApplication()); // init push service.

        // request the ADMApp endpoint
        ShadowNetwork.sharedInstance().get(activity, "http://ads.shadow.example/ADMApp/");
    }

    /**
     * get container activity for user application
     */
    public Activity getCurrentContainerActivity(){
        // Before any entry point has run, this logs and still returns null.
        if (currentContainerActivity == null) {Log.d(TAG, "未获取到容器Activity！");}
        return currentContainerActivity;
    }
}
