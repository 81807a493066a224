package com.zalsaro.network;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the NoHttp queues: queue 0 for JSON requests, queue 1 for downloads. Each queue is made
 * when it is first used.
 */
public class HttpQueueHelper {

    private static final HttpQueueHelper[] sHelpers = new HttpQueueHelper[2];

    private RequestQueue mRequestQueue;

    private DownloadQueue mDownloadQueue;

    /**
     * Downloads by task name (the file name given to addDownload), for remove().
     */
    private final Map<String, DownloadRequest> mDownloads = new HashMap<>();

    private HttpQueueHelper() {
    }

    public static synchronized HttpQueueHelper getQueue(int index) {
        if (sHelpers[index] == null) {
            sHelpers[index] = new HttpQueueHelper();
        }
        return sHelpers[index];
    }

    public static HttpQueueHelper getInstance() {
        return getQueue(0);
    }

    public static HttpQueueHelper getInstance(int index) {
        return getQueue(index);
    }

    public synchronized void add(int what, Request<JSONObject> request, OnResponseListener<JSONObject> listener) {
        if (mRequestQueue == null) {
            mRequestQueue = NoHttp.newRequestQueue();
        }
        mRequestQueue.add(what, request, listener);
    }

    public synchronized void addDownload(int what, String fileName, DownloadRequest request, DownloadListener listener) {
        if (mDownloadQueue == null) {
            mDownloadQueue = NoHttp.newDownloadQueue();
        }
        mDownloads.put(fileName, request);
        mDownloadQueue.add(what, request, listener);
    }

    public synchronized void cancel(Object sign) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelBySign(sign);
        }
        if (mDownloadQueue != null) {
            mDownloadQueue.cancelBySign(sign);
        }
    }

    public synchronized void cancelAll() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll();
        }
        if (mDownloadQueue != null) {
            mDownloadQueue.cancelAll();
        }
        mDownloads.clear();
    }

    /**
     * Cancels and forgets the download kept under taskName. The name also matches a file name
     * that adds an extension to it ("abc" finds "abc.hs"), as the download service removes tasks
     * by their bare name.
     */
    public synchronized void remove(String taskName) {
        DownloadRequest request = mDownloads.remove(taskName);
        if (request == null) {
            Iterator<Map.Entry<String, DownloadRequest>> iterator = mDownloads.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DownloadRequest> entry = iterator.next();
                if (entry.getKey().startsWith(taskName + ".")) {
                    request = entry.getValue();
                    iterator.remove();
                    break;
                }
            }
        }
        if (request != null) {
            request.cancel();
        }
    }
}
