/*
 * Posts a topic through the comment posting screen. Before the parent's onCreate runs, it reads
 * the JSON text in the extra post_info and copies its post_url and refer_id onto the intent as url
 * and refer_id.
 */
package com.zalsaro.ui.activity.topic;

import android.content.Intent;
import android.os.Bundle;

import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.CommentPostActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表主题：即 CommentPostActivity，发到 post_info 的 post_url（没有 post_info 时用 "url"）
 */
public class TopicPostActivity extends CommentPostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String postInfo = intent.getStringExtra("post_info");
        if (postInfo != null) {
            try {
                JsonObject info = new JsonObject(new JSONObject(postInfo));
                intent.putExtra("url", info.get("post_url"));
                intent.putExtra("refer_id", info.get("refer_id"));
            } catch (JSONException e) {
                // If post_info is not valid JSON, the stack trace is printed and the intent keeps
                // whatever url extra it already had.
                e.printStackTrace();
            }
        }
        // This call comes after the extras are rewritten, so the parent's onCreate already sees
        // the new url and refer_id.
        super.onCreate(savedInstanceState);
    }
}
