/*
 * Records video download tasks in video_download.db, one row per task name. Rows are written from
 * string arrays paired with column names by position, then changed by name through update and its
 * shortcuts for state, progress, finishing and pausing; getDownloadingList reads back names still
 * in state 0. One helper is shared and rebuilt when the application context changes.
 */
package com.zalsaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsaro.HSApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频下载记录，一行一个任务，以任务名 name 为键。
 * downloadState：0 下载中，1 已暂停（暂停、出错或取消），2 已完成，3 等待中；progress 为百分比。
 */
public class DBHelperVideoDownload extends SQLiteOpenHelper {

    private static final String TABLE = "video_download";

    /** 课程详情页传来的数组：任务名在 [6]，状态在 [13] */
    private static final String[] DETAIL_COLUMNS = {"courseId", "courseTitle", "chapterId", "chapterTitle",
            "videoId", "title", "name", "url", "image", "duration", "teacher", "sort", "userId", "downloadState"};

    /** 其他地方传来的数组：状态在 [0]，任务名在 [2] */
    private static final String[] COLUMNS = {"downloadState", "title", "name"};

    /**
     * Together with sContext, decides in getInstance whether the helper can be reused.
     */
    private static DBHelperVideoDownload sInstance;

    private static Context sContext;

    private DBHelperVideoDownload(Context context) {
        super(context, "video_download.db", null, 1);
    }

    /**
     * 绑定当前的应用上下文，上下文变化时关闭旧库并重建
     */
    public static synchronized DBHelperVideoDownload getInstance() {
        Context context = HSApplication.getAppContext();
        if (sInstance == null || sContext != context) {
            // The old helper is closed before being replaced, so its open database does not stay
            // behind.
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new DBHelperVideoDownload(context);
            sContext = context;
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is UNIQUE, which is what lets insert replace a task's earlier row; unset columns
        // take their defaults, such as state 0 and progress 0.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE,"
                + " title TEXT, courseId TEXT, courseTitle TEXT, chapterId TEXT, chapterTitle TEXT, videoId TEXT,"
                + " url TEXT, image TEXT, duration TEXT, teacher TEXT, sort TEXT, userId TEXT,"
                + " downloadState INTEGER DEFAULT 0, isFinish INTEGER DEFAULT 0, videoSize INTEGER DEFAULT 0,"
                + " progress INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertFromDetail(String[] values) {
        insert(DETAIL_COLUMNS, values);
    }

    public void insert(String[] values) {
        insert(COLUMNS, values);
    }

    /** 同名任务的旧记录被替换 */
    private void insert(String[] columns, String[] values) {
        ContentValues cv = new ContentValues();
        // Pairs by position and stops at the shorter array: values {"1","Intro"} with COLUMNS set
        // downloadState and title but leave name unset; extra values are dropped.
        for (int i = 0; i < columns.length && i < values.length; i++) {
            cv.put(columns[i], values[i]);
        }
        // With CONFLICT_REPLACE a row with the same name is deleted and this one inserted, so
        // columns not in cv go back to their defaults.
        getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(ContentValues cv, String task) {
        // Changes every row whose name equals task; an unknown name changes nothing.
        getWritableDatabase().update(TABLE, cv, "name = ?", new String[]{task});
    }

    /**
     * Values arrive as strings; the INTEGER columns store numeric text as integers.
     */
    public void updateState(String task, String downloadState, String isFinish) {
        ContentValues cv = new ContentValues();
        cv.put("downloadState", downloadState);
        cv.put("isFinish", isFinish);
        update(cv, task);
    }

    public void updateProgress(String task, String percent) {
        ContentValues cv = new ContentValues();
        cv.put("progress", percent);
        update(cv, task);
    }

    /**
     * Marks the task complete in one update: state 2, isFinish 1 and progress 100.
     */
    public void setFinished(String task) {
        ContentValues cv = new ContentValues();
        cv.put("downloadState", 2);
        cv.put("isFinish", 1);
        cv.put("progress", 100);
        update(cv, task);
    }

    /**
     * Only the state changes; progress and isFinish keep their values.
     */
    public void setPaused(String task) {
        ContentValues cv = new ContentValues();
        cv.put("downloadState", 1);
        update(cv, task);
    }

    /**
     * 正在下载（downloadState 0）的任务名
     */
    public List<String> getDownloadingList() {
        List<String> names = new ArrayList<>();
        // The bound "0" matches state 0 because the column's integer affinity converts the text
        // for the comparison.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name"}, "downloadState = ?",
                new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
