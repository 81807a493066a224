/*
 * Adapts one page with a shared stem and several sub-questions; the fragment reports each answer
 * through onAnswer, which updates the matching entry in the shared answer list and then saves it.
 */
package com.zalsaro.adapter;

import android.app.Activity;

import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.question.QuestionShowActivity;
import com.zalsaro.ui.fragment.QuestionContentFragment;

import java.util.List;

/**
 * 一组题一页：共同的题干（parentTitle）和它的小题
 */
public class ComplexContentAdapter extends BaseComplexTextAdapter {

    private int mNumber;
    private List<QuestionShowActivity.QuestionInfo> mInfos;

    /** number 为第一个小题的题号（从 1 起），infos 为全部题目的答题信息 */
    public ComplexContentAdapter(Activity activity, QuestionShowActivity.OnClickItemToNext listener, int type,
                                 String parentTitle, List<JsonObject> questions, int number, int total, String tagTitle,
                                 List<QuestionShowActivity.QuestionInfo> infos, boolean exeMode, JsonObject ad,
                                 boolean isErrorMode) {
        mListener = listener;
        mNumber = number;
        mInfos = infos;
        mErrorMode = isErrorMode;
        mFragment = QuestionContentFragment.newInstance(parentTitle, questions, number, total, exeMode, this);
    }

    @Override
    public void onAnswer(int index, JsonObject question, String choice) {
        // Maps the sub-question index on this page to its place in the whole list: number 5 and
        // index 2 give position 6.
        int position = mNumber - 1 + index;
        mInfos.get(position).applyChoice(choice);
        // The next position is clamped to the last entry, so answering the final question points
        // back to itself.
        saveAnswer(question, choice, mInfos.get(Math.min(position + 1, mInfos.size() - 1)).positionKey);
    }
}
