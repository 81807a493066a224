/*
 * Holds app-wide state in static fields that the nested App fills when the process starts: the
 * application context, the logged-in user and an HSApplication instance. Every getter that goes
 * through getAppContext() relies on App.onCreate having run first. The user is cached in memory
 * and mirrored to preferences, so after a restart getUser() rebuilds it from the stored token and
 * user id. The other static methods read device facts and return them as strings.
 */
package com.zalsaro;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.entity.User;
import com.zalsaro.service.InitializeService;
import com.zalsaro.util.PrefHelper;

/**
 * 全局状态：应用上下文、登录用户和设备信息。
 * getUser() and getDeviceId() are static here, and the platform's ContextWrapper declares
 * instance methods of the same names, so the Application itself is the nested {@link App}.
 */
public class HSApplication {

    /**
     * Set only in App.onCreate; null before that.
     */
    private static HSApplication instance;

    private static Context appContext;

    private static User user;

    private static long lastRequestTime;

    /**
     * 清单中声明的 Application：保存上下文并启动初始化服务
     */
    public static class App extends Application {

        @Override
        public void onCreate() {
            super.onCreate();
            instance = new HSApplication();
            appContext = getApplicationContext();
            // 登录用户在首次使用时从偏好设置读取
            user = null;
            // Runs after the context is stored, so getAppContext() is already non-null when the
            // service starts.
            InitializeService.start(this);
        }
    }

    public static HSApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 保存登录用户，token 和 user_id 存入偏好设置
     */
    public static void setUser(User newUser) {
        // newUser must not be null, because its token and user id are read at once; the in-memory
        // copy is replaced before the preferences are written.
        user = newUser;
        PrefHelper.putString("token", newUser.getToken());
        PrefHelper.putString("user_id", newUser.getUserId());
    }

    public static User getUser() {
        // With no cached user, builds one from the stored token and user id, so a login survives a
        // process restart.
        if (user == null) {
            user = new User(PrefHelper.getString("token"), PrefHelper.getString("user_id"));
        }
        return user;
    }

    public static boolean isLogin() {
        // Logged in means a non-empty token; a null or empty token counts as logged out.
        return !TextUtils.isEmpty(getUser().getToken());
    }

    public static int getScreenWidth() {
        return getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static void setLastRequestTime(long time) {
        lastRequestTime = time;
    }

    public static String getBaseUrl() {
        return getAppContext().getString(R.string.base_url);
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null: a missing ANDROID_ID becomes an empty string.
        return id == null ? "" : id;
    }

    public static String getAppVersion() {
        try {
            return getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getChannel() {
        return "official";
    }

    public static String getChip() {
        return Build.HARDWARE;
    }

    public static String getNetwork() {
        // A missing manager or no connected network gives "none"; any connected type other than
        // Wi-Fi is reported as "mobile".
        ConnectivityManager manager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getNoCall() {
        TelephonyManager manager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // "1" when there is no telephony service or the phone type is PHONE_TYPE_NONE, otherwise
        // "0".
        return manager == null || manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? "1" : "0";
    }

    public static String getSerialIsZero() {
        return "0".equals(Build.SERIAL) ? "1" : "0";
    }

    /**
     * 正在下载的任务（下载记录中 downloadState 为 0 的任务名）
     */
    public static List<String> getDownloadingList() {
        return DBHelperVideoDownload.getInstance().getDownloadingList();
    }
}
