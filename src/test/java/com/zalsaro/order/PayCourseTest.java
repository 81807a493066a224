/*
 * Robolectric tests for the order page, which is opened the way the app opens it:
 * Utils.startAction starts it from the application, and the test builds the activity from that
 * intent. Each test waits for the total-price label before clicking. Orders are checked through
 * the server's debug list, where the last entry is the newest. Totals there are in hundredths of
 * the price shown on screen: ￥19.90 on screen is 1990 in the order. click searches a view tree by
 * the end of its text, so entries in the coupon dialog can be picked.
 */
package com.zalsaro.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.TestUtil;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.study.course.PayCourseActivity;
import com.zalsaro.ui.activity.study.course.PaySuccessActivity;
import com.zalsaro.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The order page: free and paid submits, coupon and code re-pricing, quantity, URL params.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCourseTest {

    /** Opens the order page through the router, as a tab does, and waits for the order info. */
    private static PayCourseActivity open(String url) throws Exception {
        // startAction starts on the application context, so the intent is read from the
        // application's shadow, not from an activity.
        Application app = RuntimeEnvironment.getApplication();
        Utils.startAction(app, "order", url);
        final PayCourseActivity page = Robolectric.buildActivity(PayCourseActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The total label is filled only when the order info has loaded, so fields read before
        // this could be empty.
        waitFor(page, R.id.tv_goods_totalPrice, "应付金额");
        return page;
    }

    private static void waitFor(final PayCourseActivity page, final int id, final String text) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(page, id).contains(text);
            }
        });
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Submits and waits until the page closes. */
    private static void submit(final PayCourseActivity page) throws Exception {
        page.findViewById(R.id.btn_to_pay).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page finishes when the submit succeeds, so finishing marks a completed order
                // call.
                return page.isFinishing();
            }
        });
    }

    private static JSONObject lastOrder() throws Exception {
        JSONArray orders = new JSONArray(TestUtil.post("debug/orders", ""));
        // Takes the last array entry as the order just made; on an empty array getJSONObject(-1)
        // throws.
        return orders.getJSONObject(orders.length() - 1);
    }

    private static boolean click(View view, String text) {
        // Depth-first. A TextView whose text ends with the string is clicked, and its performClick
        // result is returned. If that is false, the search goes on to later siblings.
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void freeOrderOpensSuccessAndIsRecorded() throws Exception {
        TestUtil.login("13800000002", "654321");
        PayCourseActivity page = open("orders/info?goods_id=2");
        // Free goods show a different button label, and submitting them goes straight to the
        // success page.
        assertEquals("免费领取", text(page, R.id.btn_to_pay));
        submit(page);
        assertEquals(PaySuccessActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        JSONObject order = lastOrder();
        assertEquals("1002", order.getString("user_id"));
        assertEquals("2", order.getString("goods"));
        assertEquals("paid", order.getString("status"));
    }

    @Test
    public void paidOrderNeedsLoginThenFollowsThePayAction() throws Exception {
        PayCourseActivity page = open("orders/info?goods_id=1");
        page.findViewById(R.id.btn_to_pay).performClick();
        // Without a user, the pay button opens login for a result instead of creating an order.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Logs in behind the open page; the second submit then creates the order as this user.
        TestUtil.login("13800000003", "111111");
        submit(page);
        JSONObject order = lastOrder();
        // The pay action opens the stub server's payment page, which leaves the order unpaid.
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString()
                .endsWith("orders/pay?order_id=" + order.getString("order_id")));
        assertEquals("1003", order.getString("user_id"));
        // 1990 is the ￥19.90 full price, with no coupon.
        assertEquals(1990, order.getInt("total"));
        assertEquals("unpaid", order.getString("status"));
        // A free order after it shows its own success, not the unpaid order's hint.
        PayCourseActivity free = open("orders/info?goods_id=2");
        submit(free);
        // The success page shows the free order's result, not the hint left by the unpaid order.
        assertEquals("购买成功", text(TestUtil.startNext(free), R.id.tv_pay_result));
    }

    @Test
    public void couponAndCodeRepriceTheOrder() throws Exception {
        TestUtil.login("13800000001", "123456");
        PayCourseActivity page = open("orders/info?goods_id=1");
        // The best coupon is preselected.
        assertTrue(text(page, R.id.tv_goods_totalPrice).endsWith("￥14.90"));
        page.findViewById(R.id.ll_coupon_area).performClick();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立减2元"));
        // Choosing the 2-yuan coupon reprices to 19.90 - 2.00 = ￥17.90.
        waitFor(page, R.id.tv_goods_totalPrice, "￥17.90");
        assertEquals("立减2元", text(page, R.id.tv_coupon_content));

        EditText code = (EditText) page.findViewById(R.id.etInputCouponCode);
        page.findViewById(R.id.tvCodeVerify).performClick();
        // An empty code is refused with a toast, without a request.
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
        code.setText("NOPE");
        page.findViewById(R.id.tvCodeVerify).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "优惠码无效".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused code leaves the field editable for another try.
        assertTrue(code.isEnabled());
        code.setText("VIP300");
        page.findViewById(R.id.tvCodeVerify).performClick();
        // The code adds to the chosen coupon.
        waitFor(page, R.id.tv_goods_totalPrice, "￥14.90");
        assertFalse(code.isEnabled());
        assertEquals("立减2元", text(page, R.id.tv_coupon_content));
    }

    @Test
    public void quantityIsBoundedAndPricesTheOrder() throws Exception {
        TestUtil.login("13800000003", "111111");
        PayCourseActivity page = open("orders/info?goods_id=1&price_diff=1");
        View minus = page.findViewById(R.id.iv_num_minus);
        View plus = page.findViewById(R.id.iv_num_plus);
        EditText num = (EditText) page.findViewById(R.id.et_num_buy);
        // Minus starts disabled because the quantity starts at 1; two plus clicks make 3.
        assertFalse(minus.isEnabled());
        plus.performClick();
        plus.performClick();
        assertEquals("3", num.getText().toString());
        assertTrue(minus.isEnabled());
        // 3 × 19.90 = 59.70, shown as "59.7".
        assertEquals("应付金额：￥59.7", text(page, R.id.tv_goods_totalPrice));
        num.setText("99999");
        // 99999 is above the allowed maximum, so plus turns off.
        assertFalse(plus.isEnabled());
        num.setText("2");
        // 0 is no count: the last one stays.
        num.setText("0");
        submit(page);
        JSONObject order = lastOrder();
        assertEquals(2, order.getInt("num"));
        assertEquals(3980, order.getInt("total"));
    }

    @Test
    public void onlyTheFirstIdOfTheUrlIsKeptForLaterOrderUrls() throws Exception {
        TestUtil.login("13800000003", "111111");
        PayCourseActivity page = open("orders/info?goods_id=2&course_id=1");
        // A new order URL without ids: the order goes with the id kept from the first URL only.
        EventBus.getDefault().post(new CommenEvent<String>(19, "orders/info?is_stages=3"));
        submit(page);
        JSONObject order = lastOrder();
        assertEquals("1", order.getString("course_id"));
        assertEquals("", order.getString("goods_id"));
        // is_stages comes from the new URL, while goods_id=2 from the first URL is not sent.
        assertEquals("3", order.getString("is_stages"));
    }
}
