/*
 * Tests the login screen with password, SMS-code and WeChat logins against stub users. It also
 * tests PhoneUtils.parsePhones. open() builds a fresh LoginActivity into the activity field. The
 * helpers type into fields and click by id. waitForMain() treats a finishing activity that started
 * MainActivity as a successful login, and the saved user is then read from HSApplication. The
 * WeChat account comes from a system property that clearWechatAccount() removes after each test.
 */
package com.zalsaro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.TestUtil;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.util.PhoneUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Logging in by password, by SMS code and through WeChat, against the stub server's users.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    /**
     * Removes the WeChat account property so a later test does not log in with this one.
     */
    @After
    public void clearWechatAccount() {
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * Replaces the activity field, so the helpers always act on the screen opened last.
     */
    private void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // ButterKnife's click listeners ignore a second click until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    /**
     * On success the screen finishes itself, and the last intent it started must target
     * MainActivity.
     */
    private void waitForMain() throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void passwordLoginSavesUserAndOpensMain() throws Exception {
        open();
        // Stub user 1002 has this password.
        type(R.id.et_login_phone, "13800000002");
        type(R.id.et_login_pwd, "654321");
        click(R.id.btn_login_action);
        waitForMain();
        assertTrue(HSApplication.isLogin());
        assertEquals("1002", HSApplication.getUser().getUserId());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        open();
        type(R.id.et_login_phone, "13800000002");
        type(R.id.et_login_pwd, "000000");
        click(R.id.btn_login_action);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A wrong password leaves the screen open, shows the server's message as a toast, and
        // saves no user.
        assertFalse(activity.isFinishing());
        assertFalse(HSApplication.isLogin());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        open();
        // Switching to code mode shows the get-code button that the password mode hides.
        click(R.id.tv_switch_login_mode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_get_code).getVisibility());
        type(R.id.et_login_phone, "13800000003");
        click(R.id.tv_get_code);
        // The button disables itself once a code has been requested, so its disabled state means
        // the request went out.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.findViewById(R.id.tv_get_code).isEnabled();
            }
        });
        // Reads the code that the stub sent to this phone from its debug/codes answer, keyed by
        // phone number.
        type(R.id.et_login_pwd, new JSONObject(TestUtil.get("debug/codes")).getString("13800000003"));
        click(R.id.btn_login_action);
        waitForMain();
        assertEquals("1003", HSApplication.getUser().getUserId());
    }

    @Test
    public void wechatLoginForBoundAndUnboundAccounts() throws Exception {
        // The openid wx_openid_1001 is bound to user 1001, so the login goes straight to the main
        // screen.
        System.setProperty("sharesdk.wechat.account", "{\"openid\":\"wx_openid_1001\",\"nickname\":\"张三\"}");
        open();
        click(R.id.iv_wx_login);
        waitForMain();
        assertEquals("1001", HSApplication.getUser().getUserId());

        System.setProperty("sharesdk.wechat.account", "{\"openid\":\"wx_new\",\"nickname\":\"新用户\"}");
        open();
        click(R.id.iv_wx_login);
        // An unbound openid keeps the login screen open and shows the code field, so the user can
        // log in by phone instead.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.tv_get_code).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(activity.isFinishing());
    }

    @Test
    public void parsePhonesFindsEachNumberInOrder() {
        // Numbers are returned in the order they appear in the text. A text without numbers gives
        // an empty list, and null gives null.
        assertEquals(Arrays.asList("400-600-7000", "010-88886666"),
                PhoneUtils.parsePhones("客服电话：400-600-7000，010-88886666"));
        assertTrue(PhoneUtils.parsePhones("工作日 9 点到 18 点").isEmpty());
        assertNull(PhoneUtils.parsePhones(null));
    }
}
