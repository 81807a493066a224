/*
 * Runs video downloads for bound clients and mirrors each download's progress in the local
 * database and on the event bus. A client calls DownloadBinder.startDownload, which gives the
 * request a new task id, inserts a database row, records the id against its task name in
 * taskFileNames and hands the request to HttpHelper with the shared downloadListener. Each
 * listener callback maps the id back to that name, updates the row and posts a sticky
 * DownloadEvent carrying a type string, the task map and a payload. Pausing, cancelling and
 * finishing remove the task by name from the queue helper got with getInstance(1), and onDestroy
 * cancels everything in it.
 */
package com.zalsaro.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.event.DownloadEvent;
import com.zalsaro.event.OnCancelEvent;
import com.zalsaro.event.OnDownloadErrorEvent;
import com.zalsaro.event.OnFinishEvent;
import com.zalsaro.event.OnProgressEvent;
import com.zalsaro.event.OnStartEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.HttpQueueHelper;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;
import com.orhanobut.logger.Logger;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {
    /**
     * Starts at -1 so that nextTaskId hands out 0 first, then 1, 2 and so on; ids only grow within
     * one service instance.
     */
    private int taskCounter = -1;
    private DownloadBinder binder;
    private DBHelperVideoDownload dbHelper = null;
    /**
     * Maps task id to task name and is filled by startDownload. Both branches put the entry before
     * downloadFile is called, so the listener callbacks can resolve the id to a name.
     */
    public Map<Integer, String> taskFileNames;

    /**
     * The last percentage stored for each task id (0 before the first). A progress callback is
     * dropped only when its percentage equals the last one stored for the same task.
     */
    private Map<Integer, Integer> lastProgress = new HashMap<>();

    /**
     * Shared by every download. Each callback receives only the task id and finds the database row
     * through taskFileNames.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onFinish(int taskId, String localVideoPath) {
            //下载完成、视频保存到本地的路径
            Logger.d("local video path  ==> " + localVideoPath);
            CustomToast.show("下载完成！");
            //数据库更新
            dbHelper.setFinished(taskFileNames.get(taskId));
            //从下载队列移除
            HttpQueueHelper.getInstance(1).remove(taskFileNames.get(taskId));

            //eventBus通知更新前台ui
            DownloadEvent<OnFinishEvent> event = new DownloadEvent<>();
            event.setType("on_finish");
            event.setTaskMap(taskFileNames);
            event.setData(new OnFinishEvent(taskId, localVideoPath));
            // Every event here is a DownloadEvent, so postSticky keeps only the newest one of any
            // type, and a subscriber that registers later sees just the last callback's event.
            EventBus.getDefault().postSticky(event);
        }

        @Override
        public void onDownloadError(int taskId, Exception exception) {
            Logger.e(exception.toString());
            String msg = getString(R.string.download_error);
            String errorReason = "";
            // The classes are checked in order and the first match wins; any other exception gets
            // the generic reason. For a TimeoutError, for example, the timeout text is put into
            // the download_error string by String.format.
            if (exception instanceof ServerError) {
                errorReason = getString(R.string.download_error_server);
            } else if (exception instanceof NetworkError) {
                errorReason = getString(R.string.download_error_network);
            } else if (exception instanceof StorageReadWriteError) {
                errorReason = getString(R.string.download_error_storage);
            } else if (exception instanceof StorageSpaceNotEnoughError) {
                errorReason = getString(R.string.download_error_space);
            } else if (exception instanceof TimeoutError) {
                errorReason = getString(R.string.download_error_timeout);
            } else if (exception instanceof UnKnownHostError) {
                errorReason = getString(R.string.download_error_un_know_host);
            } else if (exception instanceof URLError) {
                errorReason = getString(R.string.download_error_url);
            } else {
                errorReason  = getString(R.string.download_error_un);
            }
            CustomToast.show(String.format(Locale.getDefault(), msg, errorReason));

            //数据库更新
            dbHelper.updateState(taskFileNames.get(taskId), "1", "0");

            DownloadEvent<OnDownloadErrorEvent> event = new DownloadEvent<>();
            event.setType("on_error");
            event.setTaskMap(taskFileNames);
            event.setData(new OnDownloadErrorEvent(taskId, exception));
            EventBus.getDefault().postSticky(event);
        }

        @Override
        public void onCancel(int taskId) {

            //数据库更新
            dbHelper.updateState(taskFileNames.get(taskId), "1", "0");
            //从下载队列移除
            HttpQueueHelper.getInstance(1).remove(taskFileNames.get(taskId));

            DownloadEvent<OnCancelEvent> event = new DownloadEvent<>();
            event.setType("on_cancel");
            event.setTaskMap(taskFileNames);
            event.setData(new OnCancelEvent(taskId));
            EventBus.getDefault().postSticky(event);
        }

        @Override
        public void onProgress(int taskId, int progress, long downCount) {

            // A task with no stored value counts as 0. For callbacks 0, 0, 5, 5, 6, only 5 and 6
            // update the row and post an event.
            Integer last = lastProgress.get(taskId);
            if ((last == null ? 0 : last) != progress) {
                //数据库更新
                dbHelper.updateProgress(taskFileNames.get(taskId), String.valueOf(progress));
                lastProgress.put(taskId, progress);

                //eventBus通知更新前台ui
                DownloadEvent<OnProgressEvent> event = new DownloadEvent<>();
                event.setType("on_progress");
                event.setTaskMap(taskFileNames);
                event.setData(new OnProgressEvent(taskId, progress, downCount));
                EventBus.getDefault().postSticky(event);
            }
        }

        @Override
        public void onStart(int taskId, boolean isResume, long preProgress, Headers headers, long allCount) {
            // Runs for fresh and resumed starts alike and overwrites videoSize with allCount and
            // downloadState with 0 each time.
            ContentValues cv = new ContentValues();
            cv.put("videoSize", allCount);
            cv.put("downloadState", 0);
            dbHelper.update(cv, taskFileNames.get(taskId));

            DownloadEvent<OnStartEvent> event = new DownloadEvent<>();
            event.setType("on_start");
            event.setTaskMap(taskFileNames);
            event.setData(new OnStartEvent(taskId, isResume, preProgress, headers, allCount));
            EventBus.getDefault().postSticky(event);
        }
    };

    private int nextTaskId(){
        taskCounter++;
        return taskCounter;
    }

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onBind returns this binder, so it must exist before a client binds; the null check keeps
        // a single instance for the service's life.
        if (binder == null) {
            binder = new DownloadBinder();
        }
        dbHelper = DBHelperVideoDownload.getInstance();
        // Created fresh for each service instance, so names recorded by an earlier instance are
        // not in it.
        taskFileNames = new HashMap<>(10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request in the same queue helper instance that the listener and
        // pauseDownload remove from.
        HttpQueueHelper.getInstance(1).cancelAll();
    }

    public class DownloadBinder extends Binder {

        /**
         * Expects "value" to be a non-empty string array and "url" to give the source. A null
         * bundle does nothing. A missing or empty array shows a toast and returns before any task
         * id is used up.
         */
        public void startDownload (Bundle arguments) {
            if (arguments != null) {
                if (dbHelper == null) {
                    dbHelper = DBHelperVideoDownload.getInstance();
                }
                String [] values = arguments.getStringArray("value");
                if (values == null || values.length == 0) {
                    CustomToast.show("加载数据失败，请稍后刷新重试！");
                    return;
                }
                int taskId = nextTaskId();
                UrlHelper urlHelper = new UrlHelper(arguments.getString("url"));
                HttpHelper httpHelper = new HttpHelper(taskId, DownloadService.this);
                // Detail requests take the task name from index 6, write into index 13 and insert
                // with insertFromDetail; other requests use index 2, index 0 and insert.
                if (arguments.getBoolean("from_detail", false)) {
                    String task = values[6];
                    // When three or more entries are already in the downloading list, the toast
                    // reports a waiting task and "3" is written into index 13 before the insert.
                    // The download is still started below.
                    if (HSApplication.getDownloadingList().size() >= 3) {
                        CustomToast.show("可同时进行三个下载任务！已添加至下载等待区！");
                        values[13] = String.valueOf(3);
                    } else {
                        CustomToast.show("开始下载");
                    }
                    dbHelper.insertFromDetail(values);
                    taskFileNames.put(taskId, task);
                    // The local file name is the task name plus ".hs". pauseDownload and the
                    // listener remove it by the bare name, which HttpQueueHelper.remove matches.
                    httpHelper.downloadFile(urlHelper, task + ".hs", downloadListener);
                } else {
                    // Same flow as the detail branch, with the name at index 2 and the value "3"
                    // written into index 0.
                    String task = values[2];
                    if (HSApplication.getDownloadingList().size() >= 3) {
                        CustomToast.show("可同时进行三个下载任务！已添加至下载等待区！");
                        values[0] = String.valueOf(3);
                    } else {
                        CustomToast.show("开始下载");
                    }
                    dbHelper.insert(values);
                    taskFileNames.put(taskId, task);
                    httpHelper.downloadFile(urlHelper, task + ".hs", downloadListener);
                }
            }

        }

        /**
         * Takes the bare task name, which is the key the queue helper removes by, and then marks
         * the row paused. No task id is involved, so taskFileNames keeps its entry.
         */
        public void pauseDownload (String task) {
            HttpQueueHelper.getInstance(1).remove(task);
            dbHelper.setPaused(task);
            CustomToast.show("暂停下载");
        }

    }
}
