/*
 * Opens app.db at version 1 with one table, search_history, and hands out a shared helper.
 */
package com.zalsaro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsaro.HSApplication;

/**
 * 应用数据库：搜索历史 search_history(_id, type, value)
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper sInstance;
    private static Context sContext;

    private DBHelper(Context context) {
        super(context, "app.db", null, 1);
    }

    /**
     * 随应用上下文变化重新创建
     */
    public static synchronized DBHelper getInstance() {
        // A new helper is built whenever the application context differs from the one last used;
        // otherwise the cached helper is returned. Synchronized, so concurrent callers get the
        // same helper for the same context.
        Context context = HSApplication.getAppContext();
        if (sInstance == null || sContext != context) {
            sInstance = new DBHelper(context);
            sContext = context;
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
