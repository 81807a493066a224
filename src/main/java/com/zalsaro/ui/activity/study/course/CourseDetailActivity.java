/*
 * Hosts CourseDetailFragment full screen, passing on the uid, type and url extras.
 */
package com.zalsaro.ui.activity.study.course;

import android.content.Intent;
import android.os.Bundle;

import com.zalsaro.common.CommonActivity;
import com.zalsaro.ui.fragment.CourseDetailFragment;

/**
 * 课程（或套餐，type 为 meal_detail）详情页：只承载 CourseDetailFragment，uid/type/url 来自动作路由
 */
public class CourseDetailActivity extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // create a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Replacing android.R.id.content makes the fragment fill the whole window with no
            // layout file.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, CourseDetailFragment.newInstance(
                    intent.getStringExtra("uid"), intent.getStringExtra("type"), intent.getStringExtra("url"))).commit();
        }
    }
}
