/*
 * Base for one page of the question pager: it holds the page fragment, the answer listener and the
 * error-mode flag that subclasses set, forwards zoom and refresh to the fragment, and gives
 * subclasses saveAnswer to record a choice.
 */
package com.zalsaro.adapter;

import com.zalsaro.HSApplication;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.database.QuestionAnswerDBHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.question.QuestionShowActivity;
import com.zalsaro.ui.fragment.QuestionContentFragment;

/**
 * 题目分页中一页的适配：字号、刷新和作答。本类自身用于说明页，没有可刷新的内容
 */
public class BaseComplexTextAdapter implements QuestionContentFragment.OnAnswerListener {

    protected QuestionContentFragment mFragment;
    protected QuestionShowActivity.OnClickItemToNext mListener;
    protected boolean mErrorMode;

    /**
     * Does nothing until a subclass has created mFragment.
     */
    public void setZoomLevel(int level) {
        if (mFragment != null) {
            mFragment.setZoomLevel(level);
        }
    }

    public void refresh() {
        if (mFragment != null) {
            mFragment.refreshView();
        }
    }

    public CommonFragment getFragment() {
        return mFragment;
    }

    @Override
    public void onAnswer(int index, JsonObject question, String choice) {
    }

    /**
     * 记下答案（错题模式只记在页面数据中，不存数据库），并通知界面跳到 nextPosition（"页||小题"）
     */
    protected void saveAnswer(JsonObject question, String choice, String nextPosition) {
        // The choice goes into the question object first, so the page shows it even when the
        // database is skipped; mListener must already be set by the subclass.
        question.put("DBAnswer_id", choice);
        if (!mErrorMode) {
            QuestionAnswerDBHelper.getInstance(HSApplication.getAppContext()).saveAnswer(question.get("uid"), choice);
        }
        mListener.onItemToNext(question.get("uid"), choice, true, nextPosition);
    }
}
