/*
 * Performs one-time app setup on IntentService's worker thread. start() sends an Intent with the
 * action "service.action.INIT", and onHandleIntent runs initializeAll only for that action.
 * initializeAll configures analytics, the GalleryFinal gallery, the crash handler and the logger,
 * in that order.
 */
package com.zalsaro.service;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.zalsaro.util.CrashHandler;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.picasso.gallery.CoreConfig;
import com.picasso.gallery.FunctionConfig;
import com.picasso.gallery.GalleryFinal;
import com.picasso.gallery.GlideImageLoader;
import com.picasso.gallery.ThemeConfig;
import com.umeng.analytics.MobclickAgent;

public class InitializeService extends IntentService {

    public InitializeService() {
        // The name passed to super names the worker thread that IntentService runs onHandleIntent
        // on.
        super("InitializeService");

    }

    private void initializeAll() {
        // 友盟统计
        initAnalytics();
        // gallery 图片选择控件初始化
        initGallery();
        installCrashHandler();
        // 初始化日志打印框架
        initLogger();
    }

    /**
     * start intent service
     * 程序初始化
     *
     * @param context at commonly application
     */
    public static void start(Application context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction("service.action.INIT");
        context.startService(intent);
    }

    /**
     * 初始化日志
     */
    private void initLogger() {
        // LogLevel.NONE turns Logger output off; methodCount(3) sets how many stack frames each
        // entry would show.
        Logger.init("APP_LOG")
                .logLevel(LogLevel.NONE)
                .methodCount(3);
    }


    /**
     * Init the crash handler
     */
    private void installCrashHandler() {
        // The handler installed before this call is passed to CrashHandler, and then the
        // CrashHandler replaces it as the default.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    /**
     * Init analytics support
     */
    private void initAnalytics() {
        // 初始化友盟统计分析
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Automatic activity duration tracking is off, so activities report pages themselves
        // through onPageStart and onPageEnd, as MessageListActivity and StartActivity do.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setDebugMode(true);
    }

    private void initGallery() {
        // Builds a theme config and a function config, combines them with a GlideImageLoader into
        // a core config and hands that to GalleryFinal.
        ThemeConfig theme = new ThemeConfig.Builder()
                .a();
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(false)
                .e(false)
                .f(false)
                .g(true)
                .a();
        GlideImageLoader imageLoader = new GlideImageLoader();
        CoreConfig coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, theme)
                .a(false)
                .a(functionConfig)
                .a();
        GalleryFinal.a(coreConfig);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored, so the setup runs only for intents that
        // carry the action set in start().
        if (intent != null && TextUtils.equals(intent.getAction(), "service.action.INIT")) {
            initializeAll();
        }
    }
}
