/*
 * Sends POST requests built from UrlHelper through NoHttp queues and turns each JSON reply into
 * callbacks on the caller's HttpListener or UploadListener. One instance serves one call: request,
 * uploadFileWithListener or upload stores the helper, the cache key and the listener in fields,
 * then queues the request with this object as the NoHttp response listener. On success, state 0
 * writes the reply to LocalJsonCache and passes it to the listener. Any other state goes through
 * processResponse, which first offers the reply to onCacheResult and, if that does not claim it,
 * reacts by state code. Failures show an error toast unless a listener or a cache entry covers
 * them, and onFinish ends each request with onFinished.
 */
package com.zalsaro.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.ActivityStack;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.ui.activity.general.ErrorDialogActivity;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.general.UpgradeActivity;
import com.zalsaro.util.MyLog;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.NotFoundCacheError;
import com.yolanda.nohttp.error.ParseError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.ProtocolException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HttpHelper implements OnResponseListener<JSONObject> {

    /**
     * Callbacks for one request. A true return from onCacheResult makes HttpHelper skip its own
     * handling of the state or failure. HttpHelper does not read the return value of onFinished.
     */
    public interface HttpListener {

        /**
         * 是否处理成功，如果返回true 则表示caller自行处理，反之未处理
         */
        boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData);

        /**
         * 请求结果回调
         */
        void onResult(JsonObject data, int requestId);

        /**
         * 请求结束时回调
         */
        boolean onFinished(int requestId);
    }

    /**
     * onUploaded fires for a state-0 reply when the request id is 11. A true return from
     * onUploadFailure suppresses the error toast for a failed request.
     */
    public interface UploadListener {
        void onUploaded(String filename, int requestId, String filePath);

        boolean onUploadFailure(int requestId, String filePath);
    }

    /**
     * The strong reference used for every dispatch through getHttpListener. Each call to request
     * or uploadFileWithListener replaces it, so overlapping requests on one instance share
     * whichever listener was set last.
     */
    private HttpListener httpListener;

    private WeakReference<HttpListener> httpListenerRef;

    private Context context;

    private UploadListener uploadListener;

    /**
     * Read only in onFailed, where a live upload listener takes over the decision to show an
     * error.
     */
    private WeakReference<UploadListener> uploadListenerRef;

    /**
     * The key under which a successful reply is cached, taken from UrlHelper.getCacheKey when the
     * request starts.
     */
    private String cacheKey;

    /**
     * Kept so that processResponse and onFailed can read the local cache for this URL; upload does
     * not set it.
     */
    private UrlHelper urlHelper;

    /**
     * Passed to the queue and returned by NoHttp as "what" in every callback. The value 11 sends a
     * successful reply to the upload listener instead of the HttpListener.
     */
    private int requestId;

    private String filePath;

    /**
     * Read timeout in milliseconds. Zero leaves the library default, and only request() applies
     * it; the two upload methods ignore it.
     */
    private int timeout;

    public HttpHelper(Context context) {
        this(0, context);
    }

    public HttpHelper(int requestId, Context context) {
        this.requestId = requestId;
        this.context = context;
    }

    public HttpListener getHttpListener() {
        return httpListener;
    }

    /**
     * 设置超时时间，未设置时使用默认配置 {@link NoHttp#createJsonObjectRequest(String, RequestMethod)}
     *
     * @param timeout 单位: 毫秒
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addRequest(int requestId, Request<JSONObject> request, OnResponseListener<JSONObject> listener) {
        // Ordinary requests go to queue 0, while addDownloadRequest uses queue 1.
        HttpQueueHelper.getQueue(0).add(requestId, request, listener);
    }

    /**
     * Runs only for replies whose state is non-zero. The listener first sees the reply through
     * onCacheResult, along with whether a non-empty cache entry exists. If it returns false, the
     * state code selects a default reaction, and states not listed here are ignored.
     */
    protected void processResponse(int what, Response<JSONObject> response) {
        JsonObject jsonObject = new JsonObject(response.get());
        // 本地缓存是否有数据
        final boolean[] hasLocalCacheData = {false};
        boolean handled = false;

        if (getHttpListener() != null) {
            if (urlHelper != null) {
                Observable.create(new Observable.OnSubscribe<LocalJsonCache.CacheData>() {
                    @Override
                    public void call(Subscriber<? super LocalJsonCache.CacheData> subscriber) {
                        subscriber.onNext(LocalJsonCache.getCache(urlHelper));
                    }
                }).subscribe(new Action1<LocalJsonCache.CacheData>() {
                    @Override
                    public void call(LocalJsonCache.CacheData cacheData) {
                        if (cacheData != null) {
                            JSONObject cachedJson = cacheData.getJson();
                            if (cachedJson != null) {
                                hasLocalCacheData[0] = cachedJson.length() > 0;
                            }
                        }

                    }
                });
            }
            handled = getHttpListener().onCacheResult(jsonObject, what, hasLocalCacheData[0]);
        }
        if (!handled) {
            // For example, state 1 with msg "x" only shows the toast "x". State 102 is passed to
            // onResult like a success, but it is not cached.
            int resultCode = jsonObject.getInt("state");
            String resultMsg = jsonObject.get("msg");
            switch (resultCode) {
                case 1:
                    /** 提示错误 */
                    CustomToast.showText(resultMsg);
                    break;
                // Every queued request is cancelled before the login screen opens with NEW_TASK
                // and CLEAR_TASK, which replaces the current task. The screen opens only when the
                // context is an Activity.
                case 2:
                    /** 要求重新登陆 */
                    HttpQueueHelper.getInstance().cancelAll();
                    CustomToast.showText(resultMsg);
                    if (context != null) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).startActivity(intent);
                        }
                    }
                    HSApplication.getInstance();
                    break;
                // The server's reply body is discarded, and the listener receives only the cached
                // copy for urlHelper.
                case 3:
                    /** 使用本地数据 */
                    if (getHttpListener() != null) {
                        JSONObject localJsonObject = null;
                        if (urlHelper != null) {
                            LocalJsonCache.CacheData cacheData = LocalJsonCache.getCache(urlHelper);
                            if (cacheData != null) {
                                localJsonObject = cacheData.getJson();
                                if (localJsonObject != null) {
                                    hasLocalCacheData[0] = localJsonObject.length() > 0;
                                }
                            }
                        }
                        // The listener receives the cached JSON in place of the response. With no
                        // cache, it gets an empty object.
                        getHttpListener().onResult(new JsonObject(localJsonObject), what);
                    }
                    break;
                case 4:
                    /** 要求更新 */
                    CustomToast.showText(resultMsg);
                    if (context != null) {
                        // Started for result with request code 101, so the calling Activity
                        // receives the outcome in onActivityResult. A context that is not an
                        // Activity opens nothing.
                        Intent intent = new Intent(getContext(), UpgradeActivity.class);
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).startActivityForResult(intent, 101);
                        }
                    }
                    break;
                case 5:
                    /** 弹出错误 */
                    if (context != null) {
                        // For request ids 10 and 1001, the stored last request time is reset to 0
                        // before the dialog opens.
                        if (what == 10 || what == 1001) {
                            HSApplication.setLastRequestTime(0L);
                        }

                        // The error dialog carries the whole response as "json". When the context
                        // is an Activity, that Activity is then finished; otherwise the dialog
                        // starts in a new task.
                        Intent intent = new Intent(getContext(), ErrorDialogActivity.class);
                        intent.putExtra("json", jsonObject.toString());
                        if (!(getContext() instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        getContext().startActivity(intent);
                        if (getContext() instanceof Activity) {
                            ActivityStack.finish((Activity) getContext());
                        }
                    }
                    break;
                case 102:
                    if (getHttpListener() != null) {
                        getHttpListener().onResult(jsonObject, what);
                    }
                    break;
            }
        }
    }

    public void addDownloadRequest(int requestId, String fileName, DownloadRequest request,
                                   DownloadListener listener) {
        HttpQueueHelper.getQueue(1).addDownload(requestId, fileName, request, listener);
    }

    /**
     * Stores this call's helper, cache key and listener first, because the response callbacks read
     * them from fields. If either JVM proxy property is non-empty, a dialog that cannot be
     * cancelled and points to Wi-Fi settings is shown, and the method returns without queuing
     * anything, so no listener callback runs.
     */
    public void request(UrlHelper helper, HttpListener httpListener) {
        this.urlHelper = helper;
        this.cacheKey = helper.getCacheKey();
        HttpHelper.this.httpListenerRef = new WeakReference<HttpHelper.HttpListener>(httpListener);
        this.httpListener = httpListener;
        final String proxyHost = System.getProperty("http.proxyHost");
        final String proxyPort = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(proxyHost) || !TextUtils.isEmpty(proxyPort)) {
            new CustomDialog.Builder(context).setCancelable(false).setMessage("请检查网络状况").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    HttpHelper.this.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }).create().show();
            return;
        }

        // Parameters come from getRequestParams, so every request also carries the device, version
        // and session fields. Using the URL as the cancel sign groups all requests to the same
        // URL.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(helper.getRequestUrl(), RequestMethod.POST);
        request.add(helper.getRequestParams());
        if (timeout > 0) {
            request.setReadTimeout(timeout);
        }
        request.setCancelSign(helper.getRequestUrl());

        addRequest(this.requestId, request, this);
    }

    /**
     * Same flow as request, but it adds the file as the "file" part and uses the context as the
     * cancel sign. It also skips the proxy check and the timeout. Results go to httpListener
     * unless the request id is 11.
     */
    public void uploadFileWithListener(UrlHelper helper, String filePath, HttpListener httpListener) {
        this.urlHelper = helper;
        this.cacheKey = helper.getCacheKey();
        this.httpListener = httpListener;
        this.httpListenerRef = new WeakReference<HttpHelper.HttpListener>(httpListener);
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(helper.getRequestUrl(), RequestMethod.POST);
        request.add(helper.getRequestParams());

        request.add("file", new FileBinary(new File(filePath)));
        if (getContext() != null) {
            request.setCancelSign(getContext());
        }
        addRequest(this.requestId, request, this);
    }

    /**
     * Upload path for UploadListener callers. It sets neither urlHelper nor httpListener, so on a
     * new instance a failure skips the cache lookup and the upload listener alone decides on the
     * toast. The file_name of a state-0 reply reaches onUploaded when the request id is 11.
     */
    public void upload(UrlHelper helper, String filePath, UploadListener uploadListener) {
        this.cacheKey = helper.getCacheKey();
        this.uploadListener = uploadListener;
        this.uploadListenerRef = new WeakReference<UploadListener>(uploadListener);
        this.filePath = filePath;

        Request<JSONObject> request = NoHttp.createJsonObjectRequest(helper.getRequestUrl(), RequestMethod.POST);
        request.add(helper.getRequestParams());

        request.add("file", new FileBinary(new File(filePath)));
        if (getContext() != null) {
            request.setCancelSign(getContext());
        }

        addRequest(this.requestId, request, this);
    }

    public void downloadFile(UrlHelper helper, String fileName, DownloadListener downloadListener) {
        // The referer header is the helper's raw url, not the resolved request URL, so a relative
        // path stays relative there.
        DownloadRequest request = NoHttp.createDownloadRequest(helper.getRequestUrl(), Utils.getDownloadDir(), fileName, true,
                false);
        request.setHeader("referer", helper.getUrl());
        addDownloadRequest(this.requestId, fileName, request, downloadListener);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JsonObject jsonObject = new JsonObject(response.get());
        MyLog.d("http", jsonObject.toString());
        // Replies are dropped when the context is null, or when it is an Activity that is
        // finishing or destroyed. isDestroyed exists only from API 17, so older devices check
        // isFinishing alone.
        if (this.context != null && (!(this.context instanceof Activity) || (!((Activity) this.context)
                .isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) this.context).isDestroyed())))) {
            if (jsonObject.getInt("state") != 0) {
                processResponse(what, response);
            } else {
                // The server's cache lifetime is capped at one day: a cache_sec of 172800 becomes
                // 86400, while 600 stays 600.
                int cacheSec = jsonObject.getInt("cache_sec");
                if (cacheSec > 24 * 60 * 60) {
                    cacheSec = 24 * 60 * 60;
                }
                //更新缓存
                final Response<JSONObject> finalResponse = response;
                final int maxCacheSec = cacheSec;
                // The encoded reply is written on the io scheduler, and both the result and any
                // error are ignored. A failed cache write therefore never reaches the caller, and
                // the listener below is called without waiting for the write.
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        LocalJsonCache.putCache(cacheKey, Utils.encode(finalResponse.get().toString()), maxCacheSec);
                    }
                }).subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                //未处理
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                //未处理
                            }
                        });

                if (what == 11) {
                    if (this.uploadListener != null) {
                        String filename = jsonObject.get("file_name");
                        this.uploadListener.onUploaded(filename, what, this.filePath);
                    }
                } else {
                    if (getHttpListener() != null) {
                        getHttpListener().onResult(jsonObject, what);
                    }
                }
            }
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // Uses the same lifecycle check as onSucceed. The return of onCacheResult replaces the
        // cache flag, so a listener that returns true hides the error toast even when no cache
        // entry exists.
        if (this.context != null && (!(this.context instanceof Activity) || (!((Activity) this.context).isFinishing() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) this.context).isDestroyed())))) {
            boolean hasLocalCacheData = false;

            if (getHttpListener() != null) {
                if (urlHelper != null) {
                    LocalJsonCache.CacheData cacheData = LocalJsonCache.getCache(urlHelper);
                    if (cacheData != null) {
                        JSONObject cachedJson = cacheData.getJson();
                        if (cachedJson != null) {
                            hasLocalCacheData = cachedJson.length() > 0;
                        }
                    }
                }
                JsonObject jsonObject = new JsonObject(response.get());
                hasLocalCacheData = getHttpListener().onCacheResult(jsonObject, what, hasLocalCacheData);
            }
            boolean showError;
            // A live upload listener overrides that decision: the toast is shown unless
            // onUploadFailure returns true.
            if (uploadListenerRef != null && uploadListenerRef.get() != null) {
                showError = !uploadListenerRef.get().onUploadFailure(what, this.filePath);
            } else {
                showError = !hasLocalCacheData;
            }

            if (showError) {
                // Each NoHttp error type maps to its own string resource, shown through the
                // application context. Types not listed fall to the unknown-error text.
                Exception exception = response.getException();
                String errStr = exception.getMessage();
                if (exception instanceof NetworkError) {
                    CustomToast.showTextRes(HSApplication.getAppContext(), R.string.error_please_check_network);
                } else if (exception instanceof TimeoutError) {
                    CustomToast.showTextRes(HSApplication.getAppContext(), R.string.error_timeout);
                } else if (exception instanceof UnKnownHostError) {
                    CustomToast.showTextRes(HSApplication.getAppContext(), R.string.error_not_found_server);
                } else if (exception instanceof URLError) {
                    CustomToast.showTextRes(HSApplication.getAppContext(), R.string.error_url_error);
                } else if (exception instanceof NotFoundCacheError) {
                    CustomToast.showTextRes(HSApplication.getAppContext(), R.string.error_not_found_cache);
                } else if (exception instanceof ProtocolException) {
                    CustomToast.showTextRes(HSApplication.getAppContext(), R.string.error_system_unsupport_method);
                } else if (exception instanceof ParseError) { // Json error
                    CustomToast.showTextRes(HSApplication.getAppContext(), R.string.error_parse_data_error);
                    /** 上报log */
                    if (urlHelper != null) {
                        String url = urlHelper.getRequestUrl();
                        UrlHelper reportUrlHelper = new UrlHelper("system/report");
                        if (!url.equalsIgnoreCase(reportUrlHelper.getRequestUrl())) {
                            Map<String, String> map = urlHelper.getRequestParams();
                            Iterator<String> iterator = map.keySet().iterator();
                            // Builds JSON-like text from the parameters by hand. The map from
                            // getRequestParams always holds the fixed fields, so there is a
                            // trailing comma for deleteCharAt to remove; for example, the output
                            // ends in "...":"android"}" with no final comma.
                            StringBuilder sb = new StringBuilder();
                            sb.append("{");
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                sb.append("\"");
                                sb.append(key);
                                sb.append("\":");
                                sb.append("\"");
                                sb.append(map.get(key));
                                sb.append("\",");
                            }
                            sb.deleteCharAt(sb.lastIndexOf(","));
                            sb.append("}");
                            reportUrlHelper.putParam("url", url);
                            reportUrlHelper.putParam("param", sb.toString());
                            reportUrlHelper.putParam("html", PrefHelper.getString("jsonStr"));
                            // The report goes through its own helper with a null listener, so its
                            // result reaches no callback and this request's listener still gets
                            // onFinished.
                            new HttpHelper(context).request(reportUrlHelper, null);
                            // 参数中含有token,只记录参数名
                            MyLog.info("HttpHelper", "map:" + "\n" + map.keySet());
                        }
                    }

                } else {
                    CustomToast.showTextRes(HSApplication.getAppContext(), R.string.error_unknow);
                }
            }
        }
    }

    @Override
    public void onFinish(int what) {
        // onFinished runs after both success and failure, but only while the context passes the
        // same lifecycle check, so a finishing Activity gets no call.
        if (this.context != null && (!(this.context instanceof Activity) || (!((Activity) this.context).isFinishing() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) this.context).isDestroyed())))) {
            if (getHttpListener() != null) {
                getHttpListener().onFinished(what);
            }
        }
    }
}
