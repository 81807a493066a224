// Stand-in for the JPush push service (cn.jpush): JPushInterface, records that push was
// initialised; nothing is sent or received.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static boolean sInited;

    public static void init(Context context) {
        sInited = true;
        Log.i("JPush", "push initialised for " + context.getPackageName());
    }

    public static boolean isInited() {
        return sInited;
    }
}
