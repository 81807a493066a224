/*
 * A started service that sends a logged-in user's saved answers to the server, then stops itself.
 * onStartCommand reads every row from the answer database into a JSON array of uid/answer objects.
 * If the array is empty it stops at once; otherwise it posts the array as the answers parameter.
 * With this service as the listener, onFinished stops the service when the request ends.
 */
package com.zalsaro.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.zalsaro.HSApplication;
import com.zalsaro.database.QuestionAnswerDBHelper;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答题界面关闭后启动：登录用户把保存的答案提交到 question/submitAnswers，之后停止
 */
public class QuestionService extends Service implements HttpHelper.HttpListener {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JSONArray answers = new JSONArray();
        // A logged-out user skips the query, which leaves the array empty, so the service stops
        // below.
        if (HSApplication.isLogin()) {
            Cursor cursor = QuestionAnswerDBHelper.getInstance(HSApplication.getAppContext()).queryAnswers(null);
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is read as the uid and column 1 as the answer text.
                    answers.put(new JSONObject().put("uid", cursor.getString(0)).put("answer", cursor.getString(1)));
                }
            } catch (Exception e) {
                // A failure during reading ends the loop early; rows read so far are still sent.
                e.printStackTrace();
            }
            // The cursor is closed on both the normal path and the exception path.
            cursor.close();
        }
        if (answers.length() == 0) {
            // Nothing to send, so this start request is stopped at once.
            stopSelf(startId);
        } else {
            UrlHelper urlHelper = new UrlHelper("question/submitAnswers");
            urlHelper.putParam("answers", answers.toString());
            new HttpHelper(this).request(urlHelper, this);
        }
        // If the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onResult(JsonObject data, int requestId) {
    }

    @Override
    public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
        return false;
    }

    @Override
    public boolean onFinished(int requestId) {
        // Stops the service once the submit request reports finished.
        stopSelf();
        return false;
    }
}
