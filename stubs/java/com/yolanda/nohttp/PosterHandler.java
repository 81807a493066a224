// Stand-in for the NoHttp library: PosterHandler, the shared Handler on the main looper.
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

public class PosterHandler extends Handler {

    private static PosterHandler instance;

    public static synchronized PosterHandler getInstance() {
        if (instance == null) {
            instance = new PosterHandler();
        }
        return instance;
    }

    private PosterHandler() {
        super(Looper.getMainLooper());
    }
}
