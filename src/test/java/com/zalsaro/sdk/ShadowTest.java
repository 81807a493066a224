/*
 * Drives the SDK's Shadow singleton from bare Robolectric activities and checks what each entry
 * point does. show() must initialise push, open the disclaimer page and lead to requests on both
 * hosts, while showBanner() only records the container and asks for ads. Network answers are read
 * from ShadowLog rather than from the SDK: answer() polls through TestUtil.waitFor for a log line
 * of the form "url -> body" and parses the body as JSON.
 */
package com.zalsaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.cydanex.lib.Shadow;
import com.cydanex.lib.ShadowDisclaimerActivity;
import com.zalsaro.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/** The SDK's entry points; the stub server answers in place of the SDK's hosts. */
@RunWith(RobolectricTestRunner.class)
public class ShadowTest {

    private static final String API = "https://api.shadow.example/back/api.php?app_id=";
    private static final String ADS = "http://ads.shadow.example/ADMApp/";

    /** Waits for the answer to url that the SDK logs under its tag. */
    private static JSONObject answer(final String url) throws Exception {
        // A one-slot array lets the anonymous Callable, which can only capture final locals, hand
        // the matched body back out.
        final String[] body = new String[1];
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("*** SHADOW ***:")) {
                    if (item.msg.startsWith(url + " -> ")) {
                        body[0] = item.msg.substring(url.length() + 4);
                    }
                }
                return body[0] != null;
            }
        });
        return new JSONObject(body[0]);
    }

    @Test
    public void showOpensDisclaimerAndRequestsBothEndpoints() throws Exception {
        Activity container = Robolectric.buildActivity(Activity.class).setup().get();
        Shadow.sharedInstance().show(container);

        assertTrue(JPushInterface.isInited());
        Activity page = TestUtil.startNext(container);
        assertTrue(page instanceof ShadowDisclaimerActivity);
        assertTrue(TestUtil.visibleText(page.getWindow().getDecorView()).startsWith("免责声明"));
        ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(page.isFinishing());

        JSONObject apiAnswer = answer(API);
        assertEquals(1, apiAnswer.getInt("state"));
        assertEquals("缺少 app_id", apiAnswer.getString("msg"));
        assertEquals("新课上线", answer(ADS).getJSONArray("list").getJSONObject(0).getString("title"));
    }

    @Test
    public void showBannerRequestsAdsOnly() throws Exception {
        Activity container = Robolectric.buildActivity(Activity.class).setup().get();
        Shadow.sharedInstance().showBanner(container);

        assertSame(container, Shadow.sharedInstance().getCurrentContainerActivity());
        // Unlike show(), where startNext found the disclaimer page, a banner starts no activity.
        assertNull(shadowOf(container).getNextStartedActivity());
        assertEquals(0, answer(ADS).getInt("state"));
    }
}
