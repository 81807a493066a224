/*
 * Loads one teaching team by the team_id extra. The response's name becomes the title. The
 * description and each teacher in the "list" array become one block of text.
 */
package com.zalsaro.ui.activity.study;

import android.os.Bundle;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

/**
 * 教师团队：按 team_id 加载团队，标题为团队名，正文为介绍和每位老师
 */
public class TeamTeacherActivity extends CommonActivity implements HttpHelper.HttpListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UrlHelper urlHelper = new UrlHelper("team/view");
        // A missing extra is passed on as null.
        urlHelper.putParam("team_id", getIntent().getStringExtra("team_id"));
        showLoading();
        new HttpHelper(this).request(urlHelper, this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_team_teacher;
    }

    @Override
    public void onResult(JsonObject data, int requestId) {
        setTitle(data.get("name"));
        // The description comes first, or "" when missing.
        StringBuilder text = new StringBuilder(data.get("description"));
        for (JsonObject teacher : data.getList()) {
            // Each teacher adds a blank line, then "name：intro". For example, description D and
            // two teachers give "D\n\nA：x\n\nB：y".
            text.append("\n\n").append(teacher.get("name")).append("：").append(teacher.get("intro"));
        }
        ((TextView) findViewById(R.id.tv_team_info)).setText(text);
    }
}
