/*
 * Stores one answer per question id in question_answer.db and reads or deletes answers for a list
 * of ids. inClause builds the IN placeholders that queryAnswers and deleteAnswers bind the ids to,
 * and saveAnswer overwrites any earlier answer for the same id. One helper is shared until a
 * different context is passed.
 */
package com.zalsaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * 用户答案：按题目 uid（questionId）保存 userAnswer
 */
public class QuestionAnswerDBHelper extends SQLiteOpenHelper {

    private static final String TABLE = "question_answer";

    private static QuestionAnswerDBHelper sInstance;

    private Context mContext;

    private QuestionAnswerDBHelper(Context context) {
        super(context, "question_answer.db", null, 1);
        mContext = context;
    }

    /** 上下文变化时（如重新创建 Application）重新打开 */
    public static synchronized QuestionAnswerDBHelper getInstance(Context context) {
        // Compared by identity: alternating an activity and the application as the argument builds
        // a new helper each time.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new QuestionAnswerDBHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (questionId TEXT PRIMARY KEY, userAnswer TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String inClause(String[] uids) {
        // One placeholder per id, so 3 ids give "questionId IN (?,?,?)" and the ids themselves are
        // bound as arguments.
        String[] marks = new String[uids.length];
        Arrays.fill(marks, "?");
        return "questionId IN (" + TextUtils.join(",", marks) + ")";
    }

    /** 列 questionId、userAnswer；uids 为 null 时查全部 */
    public Cursor queryAnswers(String[] uids) {
        // The returned Cursor belongs to the caller, who must close it.
        return getReadableDatabase().query(TABLE, new String[] { "questionId", "userAnswer" },
                uids == null ? null : inClause(uids), uids, null, null, null);
    }

    public void deleteAnswers(String[] uids) {
        // A null or empty array deletes nothing rather than building an empty IN list.
        if (uids != null && uids.length > 0) {
            getWritableDatabase().delete(TABLE, inClause(uids), uids);
        }
    }

    public void saveAnswer(String uid, String answer) {
        ContentValues values = new ContentValues();
        values.put("questionId", uid);
        values.put("userAnswer", answer);
        // questionId is the primary key, so replacing keeps a single answer per question.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
