/*
 * Robolectric tests that drive the account-security screens against the server reached through
 * TestUtil.post. Each test either logs in a fixed account or creates a fresh one with newUser,
 * which asks for a phone code, reads it back from the debug endpoint and stores the returned token
 * and user id in HSApplication. The tests then click through the UI and poll with the waitFor
 * helpers until a text, toast or finish appears. Results are checked both on screen and by calling
 * the server directly. The WeChat account a bind click gets is set through a system property,
 * which is cleared after every test.
 */
package com.zalsaro.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.TestUtil;
import com.zalsaro.entity.User;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.mine.AccountPwdSetActivity;
import com.zalsaro.ui.activity.mine.AccountSecurityActivity;
import com.zalsaro.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    /**
     * The first test leaves this unset to get the failing bind, then sets it to a JSON account so
     * the next bind succeeds.
     */
    private static final String WECHAT_ACCOUNT_PROPERTY = "sharesdk.wechat.account";

    @After
    public void clearWechatAccount() {
        // Runs after each test, so an account set by one test never makes a later test's first
        // bind succeed.
        System.clearProperty(WECHAT_ACCOUNT_PROPERTY);
    }

    /** Logs in a new user (phone code login creates it, unbound, without password). */
    private static String newUser() throws Exception {
        // 10000000 + nextInt(89999999) lies in 10000000..99999998, so the suffix always has eight
        // digits and the phone eleven; for example nextInt returning 5 gives "13910000005". The
        // random part gives each test its own new user.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        TestUtil.post("user/phoneCode", "phone=" + phone);
        // The code is read only after phoneCode has created it; quickLogin then answers with the
        // token and user_id used below.
        JSONObject answer = new JSONObject(TestUtil.post("user/quickLogin", "phone=" + phone + "&code=" + code(phone)));
        // Later screens and the token= posts read this user, so it must be set before any activity
        // is built.
        HSApplication.setUser(new User(answer.getString("token"), answer.getString("user_id")));
        return phone;
    }

    private static String code(String phone) throws Exception {
        // The debug endpoint answers one JSON object keyed by phone, so only this phone's code is
        // taken.
        return new JSONObject(TestUtil.post("debug/codes", "")).optString(phone);
    }

    private static void waitForText(final Activity activity, final String text) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches the whole window's visible text, so the match may come from any view on
                // the screen.
                return TestUtil.visibleText(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares only the latest toast, so a matching toast that is replaced before the
                // poll will not satisfy it.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void unboundUserBindsWechatFromTab() throws Exception {
        newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab labels load after setup, so the scan below would find nothing if it ran earlier.
        waitForText(main, "账号安全");
        TextView tab = null;
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.ll_tabs);
        // Keeps the last child whose text matches. Every child is cast to TextView, and if none
        // matches, tab stays null and the click throws.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("账号安全".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tab = (TextView) tabs.getChildAt(i);
            }
        }
        tab.performClick();
        Activity screen = TestUtil.startNext(main);
        waitForText(screen, "绑定");
        TextView bind = (TextView) screen.findViewById(R.id.tv_wx_bind);

        // No WeChat account: the authorization fails, nothing is bound.
        bind.performClick();
        // The failed authorization leaves the row enabled, so the same button can be clicked again
        // below.
        waitForToast("no Wechat account");
        assertTrue(bind.isEnabled());

        // nanoTime makes the union id new on each run, so bindLogin below can only resolve to this
        // test's user.
        String unionId = "u_test_" + System.nanoTime();
        System.setProperty(WECHAT_ACCOUNT_PROPERTY, "{\"openid\":\"o_" + unionId + "\",\"unionid\":\"" + unionId + "\",\"nickname\":\"n\",\"headimgurl\":\"\"}");
        bind.performClick();
        waitForText(screen, "已绑定");
        // A bound row is disabled; the server check that follows confirms the bind was stored, not
        // only shown.
        assertFalse(bind.isEnabled());
        JSONObject info = new JSONObject(TestUtil.post("user/accountManager", "token=" + HSApplication.getUser().getToken()));
        assertTrue(info.getJSONObject("wx").getBoolean("status"));
        // WeChat login now finds this user.
        assertEquals(HSApplication.getUser().getUserId(),
                new JSONObject(TestUtil.post("user/bindLogin", "union_id=" + unionId)).getString("user_id"));
    }

    @Test
    public void boundUserRowShowsBound() throws Exception {
        // A fixed account that the screen shows as already bound.
        TestUtil.login("13800000001", "123456");
        Activity screen = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        waitForText(screen, "已绑定");
        assertFalse(screen.findViewById(R.id.tv_wx_bind).isEnabled());
        // Only the row turns grey; the shared background stays blue.
        assertEquals(Utils.getColor(R.color.color_05c0fd),
                ((GradientDrawable) screen.getResources().getDrawable(R.drawable.blue_bg_normal)).getColor().getDefaultColor());
    }

    /** Opens the password screen through the "修改登录密码" row and the chosen way. */
    private static Activity openPwdScreen(Activity security, int way) {
        ((LinearLayout) security.findViewById(R.id.ll_account_container)).getChildAt(0).performClick();
        // The latest dialog is the chooser the row click opened; way is the id of the option to
        // take.
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
        Activity screen = TestUtil.startNext(security);
        assertEquals(AccountPwdSetActivity.class, screen.getClass());
        return screen;
    }

    private static void submit(Activity screen, int field, String value, String newPwd) {
        ((EditText) screen.findViewById(field)).setText(value);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(newPwd);
        // Both fields are filled before the click, so each call replaces what an earlier failed
        // submit left.
        screen.findViewById(R.id.btn_pwd_submit).performClick();
    }

    private static boolean canLogin(String phone, String pwd) throws Exception {
        // State 0 marks a successful login; any other state means the password was refused.
        return new JSONObject(TestUtil.post("user/login", "phone=" + phone + "&password=" + pwd)).getInt("state") == 0;
    }

    @Test
    public void passwordPathsRejectWrongCodeOrOldPassword() throws Exception {
        final String phone = newUser();
        Activity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        waitForText(security, "修改登录密码");

        Activity byPhone = openPwdScreen(security, R.id.tv_edit_pwd_by_phone);
        ((EditText) byPhone.findViewById(R.id.et_pwd_phone)).setText(phone);
        // The code is read from the debug endpoint only after the toast confirms it was sent.
        byPhone.findViewById(R.id.tv_pwd_get_code).performClick();
        waitForToast("验证码已发送");
        String code = code(phone);
        // Chooses a code that surely differs from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        submit(byPhone, R.id.et_pwd_code, code.equals("000000") ? "111111" : "000000", "pwd1");
        waitForToast("验证码错误");
        // A refused submit keeps the screen open, so the same screen is used for the correct
        // retry.
        assertFalse(byPhone.isFinishing());
        submit(byPhone, R.id.et_pwd_code, code, "pwd1");
        waitForFinish(byPhone);
        assertTrue(canLogin(phone, "pwd1"));

        Activity byPwd = openPwdScreen(security, R.id.tv_edit_pwd_by_pwd);
        submit(byPwd, R.id.et_old_pwd, "wrong", "pwd2");
        waitForToast("原密码错误");
        assertFalse(byPwd.isFinishing());
        // The refused change left pwd1 in force, so pwd2 must not log in yet.
        assertFalse(canLogin(phone, "pwd2"));
        submit(byPwd, R.id.et_old_pwd, "pwd1", "pwd2");
        waitForFinish(byPwd);
        assertTrue(canLogin(phone, "pwd2"));
    }
}
