/*
 * Static helpers used across the app: cache and download folders, joining URLs onto the
 * application's base URL, number and date parsing, Base64 storage encoding, dp conversion, network
 * and package checks, and third-party login through ShareSDK. The action router turns an action
 * name plus an action URL into a screen. The six public action methods all call runAction.
 * runAction handles sign_in itself, otherwise asks getActionIntent for an intent and starts it, or
 * shows a toast when there is none.
 */
package com.zalsaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zalsaro.HSApplication;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.MessageListActivity;
import com.zalsaro.ui.activity.general.CommentPostActivity;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.mine.AccountSecurityActivity;
import com.zalsaro.ui.activity.question.QuestionShowActivity;
import com.zalsaro.ui.activity.study.course.CourseDetailActivity;
import com.zalsaro.ui.activity.study.course.OrderChoiceActivity;
import com.zalsaro.ui.activity.study.course.PayCourseActivity;
import com.zalsaro.ui.activity.study.course.SearchListActivity;
import com.zalsaro.ui.activity.study.studycenter.SignCalendarActivity;
import com.zalsaro.widget.CustomToast;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common helpers, and the action router: every action opener goes through runAction.
 */
public class Utils {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static File getImageCacheDir() {
        // The folder is created on each call so callers can write into it directly; mkdirs does
        // nothing when it already exists.
        File dir = new File(HSApplication.getAppContext().getCacheDir(), "images");
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder that downloads are saved in.
     */
    public static String getDownloadDir() {
        Context context = HSApplication.getAppContext();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and downloads
        // then go under the internal files folder.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The app's cache folder, ending with "/".
     */
    public static String getCachePath() {
        return HSApplication.getAppContext().getCacheDir().getAbsolutePath() + "/";
    }

    /**
     * Absolute http(s) URLs stay as they are; relative ones are joined onto the base URL.
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return buildUrl(HSApplication.getBaseUrl(), url);
    }

    public static String getImageUrl(String url) {
        return formatUrl(url);
    }

    /**
     * Joins base and path with exactly one "/".
     */
    public static String buildUrl(String base, String path) {
        // If either side is empty, the other is returned as it is, with no slash handling.
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        if (TextUtils.isEmpty(path)) {
            return base;
        }
        // All trailing slashes on base and all leading slashes on path are stripped before exactly
        // one is inserted, so "a.com//" and "/x" give "a.com/x".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }

    /**
     * Millis to seconds, as text.
     */
    public static String formatStamp(long millis) {
        // Integer division drops the remainder, so 1999 gives "1".
        return String.valueOf(millis / 1000);
    }

    /**
     * Epoch seconds to "yyyy-MM-dd"; "" for text that is no number.
     */
    public static String formatDate(String epochSeconds) {
        try {
            // Surrounding whitespace is trimmed. Null, empty or non-numeric text ends in the catch
            // and returns "". The date is formatted in the device's default time zone.
            long seconds = Long.parseLong(epochSeconds.trim());
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 0 for text that is no number.
     */
    public static int toInt(String value) {
        try {
            // The input is trimmed the same way. Null, non-numeric or out-of-range text such as
            // "3000000000" returns 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String asString(int value) {
        return String.valueOf(value);
    }

    /**
     * "&lt;tag&gt;" when open, "&lt;/tag&gt;" otherwise.
     */
    public static String buildTag(String tag, boolean open) {
        return open ? "<" + tag + ">" : "</" + tag + ">";
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) HSApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service is missing, when no network is active, or when the active
        // one is not connected.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getColor(int colorRes) {
        return HSApplication.getAppContext().getResources().getColor(colorRes);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5px,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isQQInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when QQ_PACKAGE is not installed, and
            // that is the only case that returns false.
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Children are deleted first because File.delete does not remove a non-empty folder;
            // listFiles can return null, for example on an I/O error.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Base64 of the UTF-8 text: the storage form of cached JSON.
     */
    public static String encode(String text) {
        try {
            // NO_WRAP keeps the output on one line without newlines, and decode uses the same
            // flag.
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // The Java platform requires UTF-8 support, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses encode.
     */
    public static String decode(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Action router
    // ---------------------------------------------------------------------------------------

    /**
     * Maps an action name to the intent of its screen; null for an unknown action. The intent
     * carries "url" = actionUrl and every key of extra (so "title" when extra has one).
     */
    static Intent getActionIntent(Context context, String action, String actionUrl, Bundle extra) {
        // A null or empty action returns null, which runAction reports with a toast.
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        Intent intent;
        switch (action) {
            case "login":
                intent = new Intent(context, LoginActivity.class);
                break;
            case "account_security":
                intent = new Intent(context, AccountSecurityActivity.class);
                break;
            case "web":
                // web hands the formatted URL to whatever app handles ACTION_VIEW instead of
                // opening a screen of this app.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formatUrl(actionUrl)));
                break;
            case "course":
                intent = new Intent(context, CourseDetailActivity.class);
                // The course_id query parameter of the action URL, as read by UrlHelper, is passed
                // on as uid.
                intent.putExtra("uid", new UrlHelper(actionUrl).getParams().get("course_id"));
                break;
            case "meal_detail":
                // CourseDetailFragment sends the uid as meal_id to the url.
                intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("uid", new UrlHelper(actionUrl).getParams().get("meal_id"));
                intent.putExtra("type", "meal_detail");
                break;
            case "checkin":
                intent = new Intent(context, SignCalendarActivity.class);
                break;
            case "order":
                intent = new Intent(context, PayCourseActivity.class);
                break;
            case "address":
                // The order page adds extras type (36) and address_id.
                intent = new Intent(context, OrderChoiceActivity.class);
                break;
            case "stages":
                intent = new Intent(context, OrderChoiceActivity.class);
                intent.putExtra("type", 19);
                break;
            case "search":
                intent = new Intent(context, SearchListActivity.class);
                intent.putExtra("search", true);
                intent.putExtra("is_get_key_list", true);
                break;
            case "message":
                intent = new Intent(context, MessageListActivity.class);
                break;
            case "comment":
                intent = new Intent(context, CommentPostActivity.class);
                break;
            case "question":
                intent = new Intent(context, QuestionShowActivity.class);
                // The record key of the question set.
                intent.putExtra("uid", actionUrl);
                break;
            default:
                return null;
        }
        // url and extra are added after the switch, so a key of the same name in extra replaces
        // url, type or uid set above.
        intent.putExtra("url", actionUrl);
        if (extra != null) {
            intent.putExtras(extra);
        }
        return intent;
    }

    /**
     * Starts the screen of the action, or shows a toast when the action is unknown.
     */
    private static void runAction(Context context, String action, String actionUrl, Bundle extra, Bundle options) {
        // 签到不打开界面，只请求服务器
        if (SignAction.ACTION.equals(action)) {
            SignAction.signIn(context, actionUrl);
            return;
        }
        Intent intent = getActionIntent(context, action, actionUrl, extra);
        if (intent == null) {
            CustomToast.show("暂不支持该功能");
            return;
        }
        // Starting an activity from a context that is not an activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // options may be null; when present it carries activity options for the start, such as
        // transition settings.
        context.startActivity(intent, options);
    }

    /**
     * @param params  extras for the screen ("title" among them)
     * @param options activity options for startActivity; may be null
     */
    public static void handleAction(Context context, String action, String actionUrl, Bundle params, Bundle options) {
        runAction(context, action, actionUrl, params, options);
    }

    /**
     * 第三方授权登录，结果回调给 listener
     */
    public static void authorize(String platformName, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is attached before showUser so that it receives the callbacks of that call.
        platform.setPlatformActionListener(listener);
        platform.showUser(null);
    }

    public static void startActionWithBundle(Activity activity, String action, String actionUrl, Bundle extra, Bundle options) {
        runAction(activity, action, actionUrl, extra, options);
    }

    /**
     * openAction, startAction and doAction take the same route with no extras and no options.
     */
    public static void openAction(Context context, String action, String actionUrl) {
        runAction(context, action, actionUrl, null, null);
    }

    public static void startAction(Context context, String action, String actionUrl) {
        runAction(context, action, actionUrl, null, null);
    }

    public static void doAction(Activity activity, String action, String actionUrl) {
        runAction(activity, action, actionUrl, null, null);
    }

    /**
     * Like doAction, with the JSON text of data as extra "data".
     */
    public static void doActionWithData(Activity activity, String action, String actionUrl, JsonObject data) {
        Bundle extra = new Bundle();
        if (data != null) {
            // With null data the bundle stays empty, so the screen gets no data key.
            extra.putString("data", data.toString());
        }
        runAction(activity, action, actionUrl, extra, null);
    }
}
