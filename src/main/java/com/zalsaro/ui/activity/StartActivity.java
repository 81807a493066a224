/*
 * Splash screen that shows cached start-up ads and then sends the user on. onCreate hides the
 * system bars, parses the ad data saved in preferences and keeps only ads whose image file already
 * exists in the image cache, then requests permissions. Once all are granted, showAdRunnable shows
 * the images one at a time on PosterHandler, each for its time span, and then posts skipRunnable;
 * with no images, skipRunnable runs after 2000 ms. skipRunnable either just finishes or opens the
 * main or login screen and finishes. The skip button, a tap on an ad and onDestroy remove pending
 * runnables.
 */
package com.zalsaro.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.common.wrapper.Md5FileNameGenerator;
import com.zalsaro.entity.Image;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.router.HsRouter;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.util.MyLog;
import com.zalsaro.util.PermissionUtils;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.PosterHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 启动页，显示广告后跳转主界面或登录界面
 */

public class StartActivity extends CommonActivity {

    private RxPermissions rxPermissions;
    private ImageView adImageView;
    private Button skipButton;
    private List<Image> images;
    private int imageIndex;// 下一张要显示的广告图片下标
    /**
     * 检查权限，然后再检查图片
     */
    private void requestPermissions() {
        // request emits true only when every listed permission is granted. On a denial a dialog
        // appears whose cancel button finishes the activity.
        rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (images != null && images.size() > 0) {
                                // 有图片就去显示广告
                                PosterHandler.getInstance().post(showAdRunnable);
                            } else {
                                // 没有图片，延迟后跳转
                                PosterHandler.getInstance().postDelayed(skipRunnable, 2000);
                            }
                        } else {
                            // When showRationale is false, as after a denial with "don't ask
                            // again", the positive button finishes and opens the system permission
                            // settings. When it is true, the positive button asks again by calling
                            // requestPermissions.
                            rxPermissions
                                    .shouldShowRequestPermissionRationale(StartActivity.this.getHostActivity(),
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.ACCESS_FINE_LOCATION)
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean showRationale) {
                                            if (!showRationale) {
                                                new CustomDialog.Builder(getActivity())
                                                        .setCancelable(false)
                                                        .setMessage("使用该应用必须开启对应权限").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        StartActivity.this.finish();
                                                    }
                                                }).setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        StartActivity.this.finish();
                                                        PermissionUtils.openPermissionSettings(getActivity());
                                                    }
                                                }).create().show();
                                            } else {
                                                new CustomDialog.Builder(getActivity())
                                                        .setCancelable(false)
                                                        .setMessage("使用该应用必须开启对应权限").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        StartActivity.this.finish();
                                                    }
                                                }).setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        StartActivity.this.requestPermissions();
                                                    }
                                                }).create().show();
                                            }
                                        }
                                    });
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors from the permission request are ignored, and nothing is posted.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        adImageView = (ImageView) findViewById(R.id.start_ad_imageView);
        skipButton = (Button) findViewById(R.id.start_ad_bt_skip);

        // 设置按钮监听
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳过。直接执行跳转的Runnable
                PosterHandler.getInstance().removeCallbacks(showAdRunnable);
                PosterHandler.getInstance().removeCallbacks(skipRunnable);
                PosterHandler.getInstance().post(skipRunnable);
            }
        });
    }

    /**
     * 显示广告的Runnable
     */
    Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            // 显示广告
            if (imageIndex < images.size()) {
                final Image image = images.get(imageIndex ++);
                // Loads the cached file whose name Md5FileNameGenerator makes from the image's
                // URL.
                File file = new File(Utils.getImageCacheDir(), Md5FileNameGenerator.getInstance().generate(image.getImageUrl()));
                AppImageLoader.loadImage(getContext(), adImageView, file);
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String action = image.getAction();
                        String actionUrl = image.getActionUrl();
                        String title = image.getTitle();
                        // A tap does nothing unless both action and actionUrl are set. Otherwise
                        // MainActivity is started first for a logged-in user, the action is
                        // handled with the ad's title, pending ad frames are removed and the
                        // screen finishes.
                        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(actionUrl)) {
                            //已登录，将MainActivity启动
                            if (HSApplication.isLogin()) {
                                startActivity(new Intent(StartActivity.this, MainActivity.class));
                            }

                            Bundle params = new Bundle();
                            params.putString("title", title);
                            Utils.handleAction(getContext(), action, actionUrl, params, null);

                            PosterHandler.getInstance().removeCallbacks(showAdRunnable);
                            StartActivity.this.finish();
                        }
                    }
                });
                PosterHandler.getInstance().postDelayed(showAdRunnable, image.getTimeSpan());
            } else {
                PosterHandler.getInstance().post(skipRunnable);
            }
        }
    };

    /**
     * 跳转并关闭本界面的Runnable
     */
    Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intentFrom = getIntent();
            // 从外部跳转，返回也不会跳到主界面
            if (intentFrom != null) {
                // A launch_type of "splash_ad_from_back" only finishes. Any other value, or none,
                // routes to MainActivity when logged in and to LoginActivity otherwise, then
                // finishes.
                String launchType = intentFrom.getStringExtra("launch_type");
                if (!TextUtils.isEmpty(launchType) && TextUtils.equals(launchType, "splash_ad_from_back")) {
                    StartActivity.this.finish();
                } else {
                    // 如果该设备的用户登录了,跳主界面
                    // 否则让用户登录
                    HsRouter.from(StartActivity.this)
                            .to(HSApplication.isLogin() ? MainActivity.class : LoginActivity.class)
                            .start();
                    StartActivity.this.finish();
                }
            }
        }
    };

    /**
     * 获取当前的Activity
     *
     * @return 当前Activity
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 隐藏系统栏，让界面全屏
     */
    protected void hideSystemUi() {

        // API 12 to 18 get the fullscreen and hide-navigation flags, 19 and up get sticky
        // immersive mode, and below 12 nothing is hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 新建界面之后操作
     *
     * @param savedInstanceState 1.关闭手机顶部电池等信息 2.初始化rxPermissions 用于之后的权限申请
     *                           3.解析json数据，获取图片信息对象
     *                           4.根据图片本地存储路径创建相应的File对象 （验证文件存在）
     *                           5.立刻检查权限，权限被授予后才去加载图片
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏系统栏，让界面全屏
        hideSystemUi();

        // 初始化RxPermissions
        rxPermissions = new RxPermissions(this);
        // Runs once, keyed on the support_tab_image preference. The first launch clears the cached
        // config/tabs JSON and sets the flag so later launches skip this. It comes before the
        // non-root check, so it runs even when the screen closes at once.
        boolean supportTabImage = PrefHelper.getBoolean("support_tab_image", false);
        if (!supportTabImage) {
            MyLog.log("StartActivity", "不支持，清除缓存");
            LocalJsonCache.remove(new UrlHelper("config/tabs"));
            PrefHelper.putBoolean("support_tab_image", true);
        }

        // 不是任务栈根且由桌面启动时，直接关闭本界面
        // A non-root instance started from the launcher with MAIN finishes at once. The return
        // skips views, ad loading and the permission request.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }

            }
        }
        // 初始化视图
        initViews();
        // 读取并解析广告数据
        String imageDatas = PrefHelper.getString("start_ad_image_datas");
        // A JSONException is printed, and images is left null if parsing failed before the list
        // was made, or holding the ads added so far.
        if (!TextUtils.isEmpty(imageDatas)) {
            try {
                JSONObject jsonObject = new JSONObject(imageDatas);
                final List<JsonObject> dataList = new JsonObject(jsonObject).getList();
                images = new ArrayList<>();

                for (JsonObject ad : dataList) {
                    String imageUrl = ad.get("image");
                    // time_span is later used as the postDelayed delay, so it is taken in
                    // milliseconds.
                    int timeSpan = ad.getInt("time_span");
                    Image img = new Image(ad.get("action_url"), ad.get("action"),
                            Utils.formatUrl(imageUrl), timeSpan, ad.get("color"));
                    // 如果该图片已缓存到本地，将该图片加入列表内
                    if(!TextUtils.isEmpty(imageUrl) &&
                            new File(Utils.getImageCacheDir(), Md5FileNameGenerator.getInstance().generate(imageUrl)).exists()){
                        images.add(img);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // 如果没有广告的话，就设置默认图片
        if (images == null || images.size() <= 0) {
            // With no usable ads, the bundled startup drawable is shown and the skip button is
            // hidden. The permission result then schedules skipRunnable after 2000 ms.
            adImageView.setImageResource(R.drawable.startup);
            skipButton.setVisibility(View.GONE);// 没有启动广告时不显示跳过按钮
        }
        // 立刻检测权限，权限被授予了才去显示，没被授予就弹出提示框。
        requestPermissions();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_start;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PosterHandler is a shared instance that is not tied to this activity, so pending
        // runnables are removed here and can't run after the activity is destroyed.
        PosterHandler.getInstance().removeCallbacks(showAdRunnable);
        PosterHandler.getInstance().removeCallbacks(skipRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, because automatic activity duration tracking is
        // turned off during app setup.
        MobclickAgent.onPageEnd("StartActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StartActivity");
        MobclickAgent.onResume(this);
    }

}
