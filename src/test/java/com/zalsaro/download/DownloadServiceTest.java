/*
 * Tests DownloadService through its binder against files served by the stub server, checking the
 * rows it writes to video_download, the files it saves, its toasts and the sticky DownloadEvent it
 * posts. bind() clears sticky events first so lastEvent() only sees this test's events, then gets
 * a binder from a freshly created service. row() reads a task's state, progress and size by name,
 * and waitForState() polls it until the state matches. The tests expect state 3 while a task waits
 * for a slot, state 1 after a pause or a failure, and state 2 with progress 100 once a task is
 * finished.
 */
package com.zalsaro.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.URLError;
import com.zalsaro.TestUtil;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.event.DownloadEvent;
import com.zalsaro.event.OnDownloadErrorEvent;
import com.zalsaro.event.OnFinishEvent;
import com.zalsaro.service.DownloadService;
import com.zalsaro.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** DownloadService: files from the stub server, their rows and sticky DownloadEvents. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * A fresh binder for each test, from a newly created service.
     */
    private DownloadService.DownloadBinder binder;

    @Before
    public void bind() {
        EventBus.getDefault().removeAllStickyEvents();
        binder = (DownloadService.DownloadBinder) Robolectric.buildService(DownloadService.class).create().get()
                .onBind(new Intent());
    }

    /**
     * Values is a positional array. Its layout differs between the from_detail form and the short
     * form, where the third value names the task and its row.
     */
    private static Bundle bundle(String url, String... values) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putStringArray("value", values);
        return bundle;
    }

    /** "downloadState,progress,videoSize" */
    private static String row(String task) {
        // Returns null when the task has no row yet.
        Cursor cursor = DBHelperVideoDownload.getInstance().getReadableDatabase().rawQuery(
                "SELECT downloadState, progress, videoSize FROM video_download WHERE name = ?", new String[]{task});
        String row = cursor.moveToFirst() ? cursor.getInt(0) + "," + cursor.getInt(1) + "," + cursor.getLong(2) : null;
        cursor.close();
        return row;
    }

    private static void waitForState(final String task, final int state) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing row into "null", which never matches, so polling
                // goes on. The trailing comma keeps state 1 from matching a row starting with 12.
                return String.valueOf(row(task)).startsWith(state + ",");
            }
        });
    }

    private static DownloadEvent<?> lastEvent() {
        // Being sticky, only the most recent DownloadEvent is kept, so this reads the last thing
        // the service posted.
        return EventBus.getDefault().getStickyEvent(DownloadEvent.class);
    }

    @Test
    public void downloadsFileFromDetailLayout() throws Exception {
        Bundle args = bundle("download/lesson1.mp4", "1", "课程", "2", "第一章", "3", "第一节", "detail_task",
                "download/lesson1.mp4", "", "600", "老师", "1", "1001", "0");
        args.putBoolean("from_detail", true);
        binder.startDownload(args);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        waitForState("detail_task", 2);

        // The finished row holds state 2, progress 100 and the file's 204800 bytes, which is
        // exactly 200 KiB.
        assertEquals("2,100,204800", row("detail_task"));
        File file = new File(Utils.getDownloadDir(), "detail_task.hs");
        assertEquals(204800, file.length());
        OnFinishEvent finish = (OnFinishEvent) lastEvent().getData();
        assertEquals(file.getAbsolutePath(), finish.localPath);
        // getTaskMap maps the event's task id back to the task name given in the bundle.
        assertEquals("detail_task", lastEvent().getTaskMap().get(finish.taskId));
    }

    @Test
    public void fourthTaskWaitsWhileThreeRun() throws Exception {
        for (int i = 1; i <= 3; i++) {
            binder.startDownload(bundle("download/lesson2.mp4", "0", "课" + i, "task" + i));
        }
        binder.startDownload(bundle("download/lesson2.mp4", "0", "课4", "task4"));
        // The service runs at most three tasks at once, so the fourth gets the waiting toast and a
        // state 3 row.
        assertEquals("可同时进行三个下载任务！已添加至下载等待区！", ShadowToast.getTextOfLatestToast());
        assertTrue(row("task4").startsWith("3,"));
        // it still downloads once a slot is free
        for (int i = 1; i <= 4; i++) {
            // Finishing the first three frees slots, and the fourth task must then finish too.
            waitForState("task" + i, 2);
        }
    }

    @Test
    public void pauseStopsTaskAndMarksItPaused() throws Exception {
        binder.startDownload(bundle("download/lesson3.mp4", "0", "慢课", "slow"));
        // Pausing right after the start catches the task before it completes.
        binder.pauseDownload("slow");
        assertEquals("暂停下载", ShadowToast.getTextOfLatestToast());
        assertTrue(row("slow").startsWith("1,"));
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastEvent() != null && "on_cancel".equals(lastEvent().getType());
            }
        });
        // The partial file is removed once the cancel event has arrived.
        assertFalse(new File(Utils.getDownloadDir(), "slow.hs").exists());
    }

    @Test
    public void badUrlEndsInErrorToastAndPausedRow() throws Exception {
        binder.startDownload(bundle("download/missing.mp4", "0", "缺失", "missing"));
        // A path the stub does not serve fails with a ServerError, while an empty URL fails with a
        // URLError; both leave the row paused at state 1.
        waitForState("missing", 1);
        assertEquals("下载失败：服务器错误", ShadowToast.getTextOfLatestToast());
        assertTrue(((OnDownloadErrorEvent) lastEvent().getData()).exception instanceof ServerError);

        binder.startDownload(bundle("", "0", "无地址", "no_url"));
        waitForState("no_url", 1);
        assertEquals("下载失败：下载地址错误", ShadowToast.getTextOfLatestToast());
        assertTrue(((OnDownloadErrorEvent) lastEvent().getData()).exception instanceof URLError);
    }
}
