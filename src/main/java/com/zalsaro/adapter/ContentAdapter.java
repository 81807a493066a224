/*
 * Adapts one page holding a single question: the fragment gets a one-element list and no shared
 * stem, and each answer is stored in the host activity and then saved.
 */
package com.zalsaro.adapter;

import android.app.Activity;

import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.question.QuestionShowActivity;
import com.zalsaro.ui.fragment.QuestionContentFragment;

import java.util.Collections;

/**
 * 一道单题一页
 */
public class ContentAdapter extends BaseComplexTextAdapter {

    private Activity mActivity;
    private int mNumber;
    private String mNextPosition;

    /** number 为题号（从 1 起），nextPosition 为下一题的位置 "页||小题" */
    public ContentAdapter(Activity activity, QuestionShowActivity.OnClickItemToNext listener, JsonObject question,
                          int number, int total, int count, String nextPosition, boolean exeMode, JsonObject ad,
                          boolean isErrorMode) {
        mActivity = activity;
        mListener = listener;
        mNumber = number;
        mNextPosition = nextPosition;
        mErrorMode = isErrorMode;
        mFragment = QuestionContentFragment.newInstance(null, Collections.singletonList(question), number, total,
                exeMode, this);
    }

    /**
     * Ignores index since the page has one question; mActivity must be a QuestionShowActivity, and
     * question number 1 maps to slot 0.
     */
    @Override
    public void onAnswer(int index, JsonObject question, String choice) {
        ((QuestionShowActivity) mActivity).setAnswerAt(mNumber - 1, choice);
        // Jumps to the next-position key fixed at construction.
        saveAnswer(question, choice, mNextPosition);
    }
}
