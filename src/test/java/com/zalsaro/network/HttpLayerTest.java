/*
 * Robolectric tests for the network layer. UrlHelper parsing and cache keys are checked on their
 * own, and so is the expiry of LocalJsonCache. HttpHelper's branches are tested by first calling
 * request to register the shared listener and then calling onSucceed, onFailed and onFinish by
 * hand with built Response objects. The listener writes each callback into the instance lists, and
 * the assertions compare those lists in call order. Two tests send real requests to the stub
 * server and poll until a report, an upload failure or a cache file appears.
 */
package com.zalsaro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalsaro.TestUtil;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.Md5FileNameGenerator;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.general.ErrorDialogActivity;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.general.UpgradeActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.yolanda.nohttp.error.ParseError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The rules the HTTP layer rests on: UrlHelper's query and cache key, the cache's expiry,
 * HttpHelper's state branches and failure toasts, JsonObject's readers on absent keys.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    /**
     * The state of each onResult call, in call order.
     */
    private final List<Integer> results = new ArrayList<>();
    /**
     * The hasLocalCacheData flag of each onCacheResult call.
     */
    private final List<Boolean> cacheFlags = new ArrayList<>();
    private int finishCount;

    /**
     * Shared by every request in a test. Its callbacks only record what they receive, so the
     * assertions see the order in which HttpHelper calls them.
     */
    private final HttpHelper.HttpListener listener = new HttpHelper.HttpListener() {
        @Override
        public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
            cacheFlags.add(hasLocalCacheData);
            return false;
        }

        @Override
        public void onResult(JsonObject data, int requestId) {
            results.add(data.getInt("state"));
        }

        @Override
        public boolean onFinished(int requestId) {
            finishCount++;
            return false;
        }
    };

    @Test
    public void urlHelperMovesQueryIntoParamsAndKeysCacheByUserWithoutDataVer() {
        // "y=" has no value and is dropped. "z=2=3" keeps only "2", the text between the first and
        // the second '='.
        UrlHelper helper = new UrlHelper("a/b?x=1&y=&z=2=3");
        assertEquals("a/b", helper.getUrl());
        assertEquals("1", helper.getParams().get("x"));
        assertEquals("2", helper.getParams().get("z"));
        assertFalse(helper.getParams().containsKey("y"));
        // The stored user_id becomes part of the cache key, so two users never share a cached
        // answer.
        PrefHelper.putString("user_id", "7");
        helper.putParam("data_ver", 3);
        helper.putParam("c", "");
        // The key holds user_id, x and z. data_ver and the empty c are left out, even though
        // data_ver is still sent in the query URL below.
        assertEquals("a/b?user_id=7&x=1&z=2", helper.getCacheKey());
        assertTrue(helper.getQueryUrl().startsWith("http://127.0.0.1:8765/a/b?"));
        assertTrue(helper.getQueryUrl().contains("&data_ver=3&") && helper.getQueryUrl().contains("device=android"));
    }

    @Test
    public void cacheEntryLastsItsCacheSeconds() {
        UrlHelper helper = new UrlHelper("config/tabs");
        LocalJsonCache.putCache(helper.getCacheKey(), Utils.encode("{\"state\":0}"), 60);
        assertEquals(0, LocalJsonCache.getCache(helper).getJson().optInt("state", -1));
        // A lifetime of -1 seconds makes the entry already expired, so getCache returns null
        // instead of the old value.
        LocalJsonCache.putCache(helper.getCacheKey(), Utils.encode("{\"state\":0}"), -1);
        assertNull(LocalJsonCache.getCache(helper));
    }

    @Test
    public void stateBranches() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        HttpHelper helper = new HttpHelper(activity);
        // Registers the listener for the manual callbacks below. The next line takes the activity
        // start, if any, that this real request caused, so nextStarted only sees what each branch
        // starts.
        helper.request(new UrlHelper("none/such"), listener);
        shadowOf(activity).getNextStartedActivity();
        // Seeds a cache entry under the same key, which is why the state-1 branch reports true for
        // hasLocalCacheData.
        LocalJsonCache.putCache(new UrlHelper("none/such").getCacheKey(), Utils.encode("{\"state\":0}"), 60);

        // State 1 toasts msg and offers the cached data through onCacheResult instead of calling
        // onResult.
        helper.onSucceed(0, answer("{\"state\":1,\"msg\":\"出错了\"}"));
        assertEquals("出错了", ShadowToast.getTextOfLatestToast());
        assertEquals("[true]", cacheFlags.toString());
        helper.onSucceed(0, answer("{\"state\":2,\"msg\":\"请重新登录\"}"));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        helper.onSucceed(0, answer("{\"state\":4,\"msg\":\"请升级\"}"));
        assertEquals(UpgradeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // States 102 and 0 both reach onResult, giving [102, 0]; only states 1, 2, 4 and 5 are
        // routed elsewhere.
        helper.onSucceed(0, answer("{\"state\":102}"));
        helper.onSucceed(0, answer("{\"state\":0,\"cache_sec\":60}"));
        assertEquals("[102, 0]", results.toString());
        // State 5 sends the whole answer as the "json" extra of ErrorDialogActivity and finishes
        // the calling activity.
        helper.onSucceed(0, answer("{\"state\":5,\"msg\":\"系统维护\"}"));
        Intent error = nextStarted(activity);
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getStringExtra("json").contains("系统维护"));
        assertTrue(activity.isFinishing());

        // From a service or the application the dialog starts in a new task.
        new HttpHelper(RuntimeEnvironment.getApplication()).onSucceed(0, answer("{\"state\":5,\"msg\":\"系统维护\"}"));
        error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        assertTrue((error.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void failuresToastTheirTypeAndParseErrorsAreReported() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        HttpHelper helper = new HttpHelper(activity);
        helper.request(new UrlHelper("course/view?course_id=42"), listener);
        // A failure with no body; the toast text depends only on the error type.
        helper.onFailed(0, new Response<JSONObject>(null, new TimeoutError("timeout")));
        assertEquals("请求超时，请稍后重试", ShadowToast.getTextOfLatestToast());
        helper.onFailed(0, new Response<JSONObject>(null, new ParseError("html")));
        assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
        // A direct onFinish reaches onFinished once; finishCount is 1 here.
        helper.onFinish(0);
        assertEquals(1, finishCount);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The ParseError is reported with the request URL, so its course_id shows up in
                // the debug reports. The check polls until the report arrives.
                return TestUtil.get("debug/reports").contains("course_id");
            }
        });
    }

    @Test
    public void failedUploadReachesItsListenerAndAnUploadIsCachedUnderItsOwnKey() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        final List<String> failures = new ArrayList<>();
        // Request id 11 and a path with no file; the failure must reach onUploadFailure with that
        // same path.
        new HttpHelper(11, activity).upload(new UrlHelper("upload/image"), "/no/such.png", new HttpHelper.UploadListener() {
            @Override
            public void onUploaded(String filename, int requestId, String filePath) {
            }

            @Override
            public boolean onUploadFailure(int requestId, String filePath) {
                failures.add(filePath);
                return true;
            }
        });
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failures.contains("/no/such.png");
            }
        });

        // One helper: a request, then an upload.
        HttpHelper helper = new HttpHelper(activity);
        final UrlHelper questions = new UrlHelper("question/list?set_id=1");
        helper.request(questions, listener);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the real request has cached the question list, so the upload below
                // runs after it on the same helper.
                return LocalJsonCache.getCache(questions) != null;
            }
        });
        File picture = new File(activity.getCacheDir(), "pic.png");
        Files.write(picture.toPath(), "picture".getBytes("UTF-8"));
        // The upload's cache file is named by Md5FileNameGenerator from its own key, under the
        // json folder of the cache dir.
        final File uploadCache = new File(new File(activity.getCacheDir(), "json"),
                Md5FileNameGenerator.getInstance().generate(new UrlHelper("upload/image").getCacheKey()));
        helper.uploadFileWithListener(new UrlHelper("upload/image"), picture.getPath(), listener);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploadCache.exists();
            }
        });
        // The upload was cached under its own key and left the question list's entry with its
        // list.
        assertTrue(LocalJsonCache.getCache(questions).getJson().has("list"));
    }

    @Test
    public void jsonObjectReadersOnAbsentKeys() {
        // A JsonObject built on null: each reader returns its default instead of throwing.
        JsonObject empty = new JsonObject(null);
        assertEquals("", empty.get("a"));
        assertEquals(-1, empty.getInt("a"));
        assertTrue(empty.getList().isEmpty());
        assertTrue(empty.getList("a").isEmpty());
        assertNull(empty.getJsonObject("a"));
        assertFalse(empty.getBool("a"));
        assertTrue(empty.getBool("a", true));
        assertNotNull(empty.getHtml("a"));
    }

    private static Response<JSONObject> answer(String json) throws Exception {
        // A success answer: a body and no error.
        return new Response<JSONObject>(new JSONObject(json), null);
    }

    private static Intent nextStarted(MainActivity activity) {
        // Takes the next started intent off the shadow's queue, so each call sees a different
        // start. A branch that starts nothing fails here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
