/*
 * Robolectric tests that open StartActivity with a launcher intent and check where it routes.
 * launch lets three seconds of main-looper time pass, expects StartActivity to be finishing, and
 * takes the next started screen. For MainActivity it then waits for a known tab label before
 * printing the screen. The cases are: no saved user, a saved user, and a second launch after the
 * ads image is cached, where the ad is tapped and later skipped.
 */
package com.zalsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalsaro.common.wrapper.Md5FileNameGenerator;
import com.zalsaro.network.JsonObject;

import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.StartActivity;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.study.course.CourseDetailActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Start: the launcher opens StartActivity, which routes to login or to the main screen.
 * Run alone (README's start command) it prints the screen reached and its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void grantPermissions() {
        // Permissions are granted on the shadow application before each test, so the app's checks
        // for them report granted.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens StartActivity as Android's launcher does. */
    private static StartActivity open() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        // setup drives the activity through creation to a resumed, visible state before it is
        // returned.
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** Opens StartActivity as Android's launcher does and returns the screen it routes to. */
    public static Activity launch() throws Exception {
        StartActivity start = open();
        // Advances the main looper by three seconds, so anything StartActivity posts with a delay
        // up to that long runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(start.isFinishing());
        final Activity screen = TestUtil.startNext(start);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Screens other than MainActivity pass at once; MainActivity passes only once its
                // visible text includes that tab label.
                return !(screen instanceof MainActivity) || TestUtil.visibleText(screen.getWindow().getDecorView()).contains("题库练习");
            }
        });
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(TestUtil.visibleText(screen.getWindow().getDecorView()));
        return screen;
    }

    @Test
    public void startRoutesToLoginWithoutUser() throws Exception {
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void startRoutesToMainListingTabsForSavedUser() throws Exception {
        TestUtil.login("13800000001", "123456");
        Activity screen = launch();
        assertEquals(MainActivity.class, screen.getClass());
        String text = TestUtil.visibleText(screen.getWindow().getDecorView());
        // The logged-in user sees the tabs that need a login as well.
        assertTrue(text, text.contains("题库练习") && text.contains("签到日历"));
    }

    @Test
    public void launchAfterTheAdsWereFetchedShowsTheAdThenRoutesOn() throws Exception {
        TestUtil.login("13800000001", "123456");
        launch();
        // The main screen saved the ads; wait until their image is cached.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The prefs entry holds the ads JSON. The first item's image value, passed through
                // the file-name generator, names the file expected in the image cache.
                String ads = PrefHelper.getString("start_ad_image_datas");
                return !ads.isEmpty() && new File(Utils.getImageCacheDir(), Md5FileNameGenerator.getInstance().generate(
                        new JsonObject(new JSONObject(ads)).getList().get(0).get("image"))).exists();
            }
        });
        StartActivity start = open();
        // idle runs only tasks already due without advancing the clock, so the check sees the ad
        // screen before any delayed step.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_ad_bt_skip).getVisibility());
        // A tap opens the ad's screen over the main screen.
        start.findViewById(R.id.start_ad_imageView).performClick();
        assertEquals(CourseDetailActivity.class, TestUtil.startNext(start).getClass());
        assertEquals(MainActivity.class, TestUtil.startNext(start).getClass());
        // A fresh StartActivity tests the skip path apart from the tap path.
        start = open();
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.start_ad_bt_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the skip tap and another idle, StartActivity must be finishing and the next
        // started screen must be the main screen.
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class, TestUtil.startNext(start).getClass());
    }
}
