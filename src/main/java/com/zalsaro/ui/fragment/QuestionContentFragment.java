/*
 * Builds one page of a question set in code: an optional stem, then one block per sub-question
 * with its numbered title, body, lettered choices, and either a confirm button or the answer line.
 * All views sit in a ScrollView holding one vertical LinearLayout. render rebuilds that layout
 * from scratch whenever state changes, whether through a zoom change, a tap on a multiple-choice
 * letter or an answer. Single-choice taps and confirmed multiple-choice picks go to the
 * OnAnswerListener and then re-render, while mPending keeps unconfirmed letters across renders.
 * The fields are filled by newInstance itself, not through Bundle arguments.
 */
package com.zalsaro.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一页题目：可选的题干和若干小题。小题的 choices 依次为 A、B、C…；answer 多于一个字母为多选题（选好后点"确定"）。
 * 背题模式（偏好 show_answer 或 exe_mode 为假）和已作答（DBAnswer_id）的小题显示正确答案，不能再作答。
 */
public class QuestionContentFragment extends CommonFragment {

    /** 字号变化回调 */
    public interface FontSizeSetting {
        void onFontSizeChanged(int level);
    }

    /** 本页第 index 个小题作答 */
    public interface OnAnswerListener {
        /**
         * index counts from 0 within this page. choice is the tapped letter, or for multiple
         * choice the confirmed letters sorted alphabetically, e.g. "AC".
         */
        void onAnswer(int index, JsonObject question, String choice);
    }

    private String mStem;
    private List<JsonObject> mQuestions = new ArrayList<JsonObject>();
    private int mNumber;
    private int mTotal;
    private boolean mExeMode;
    private OnAnswerListener mListener;
    /**
     * Zoom step used by addText for every text size; it is set from the key_question_zoom_level
     * preference or by setZoomLevel.
     */
    private int mZoomLevel;
    /** 多选题已选未提交的字母，按小题序号 */
    private Map<Integer, String> mPending = new HashMap<Integer, String>();

    /**
     * @param number 第一个小题的题号
     * @param total  题目总数，-1 时不显示
     */
    public static QuestionContentFragment newInstance(String stem, List<JsonObject> questions, int number, int total,
                                                      boolean exeMode, OnAnswerListener listener) {
        QuestionContentFragment fragment = new QuestionContentFragment();
        fragment.mStem = stem;
        fragment.mQuestions = questions;
        fragment.mNumber = number;
        fragment.mTotal = total;
        fragment.mExeMode = exeMode;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The step is reread from the preference on each view creation, so a level passed to
        // setZoomLevel but never stored is replaced here.
        mZoomLevel = PrefHelper.getInt("key_question_zoom_level", 0);
        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.dpToPx(getActivity(), 16);
        // There is no top padding because every text view adds its own 10dp above itself.
        content.setPadding(padding, 0, padding, padding);
        scrollView.addView(content);
        // The layout is passed in because getView() is still null inside onCreateView; later
        // renders find it through getView().
        render(content);
        return scrollView;
    }

    public void setZoomLevel(int level) {
        mZoomLevel = level;
        refreshView();
    }

    @Override
    public void refreshView() {
        // Before onCreateView or after the view is destroyed, there is nothing to rebuild, and
        // render(null) depends on getView().
        if (getView() != null) {
            render(null);
        }
    }

    /** 滚动到第 index 个小题 */
    @Override
    public void selectItem(int index) {
        // render tags each sub-question block with its Integer index, so findViewWithTag finds it.
        // With no view, or an index with no block, nothing scrolls.
        View item = getView() == null ? null : getView().findViewWithTag(index);
        if (item != null) {
            ((ScrollView) getView()).smoothScrollTo(0, item.getTop());
        }
    }

    /** 重建本页的题目视图，content 为 null 时取当前视图中的 */
    private void render(LinearLayout content) {
        if (content == null) {
            content = (LinearLayout) ((ScrollView) getView()).getChildAt(0);
        }
        // Rebuilding everything keeps the views in step with mPending and each question's answer
        // fields without tracking single views.
        content.removeAllViews();
        // Answers are revealed and input is disabled for the whole page outside exercise mode, or
        // in exercise mode when the show_answer preference is on.
        boolean showAnswer = !mExeMode || PrefHelper.getBoolean("show_answer", false);
        if (!TextUtils.isEmpty(mStem)) {
            // One leading # is stripped from the stem before it is parsed as HTML.
            addText(content, Html.fromHtml(mStem.replaceFirst("^#", "")), 0);
        }
        for (int i = 0; i < mQuestions.size(); i++) {
            final int index = i;
            final JsonObject question = mQuestions.get(i);
            String answer = question.get("answer");
            String userAnswer = question.get("DBAnswer_id");
            // An answer of more than one letter, e.g. "AC", makes this a multiple-choice
            // sub-question.
            final boolean multi = answer.length() > 1;
            // A sub-question takes input only while answers are hidden and it has no stored
            // DBAnswer_id; a non-empty DBAnswer_id shows it as answered and locked.
            boolean answerable = !showAnswer && TextUtils.isEmpty(userAnswer);
            // Letters tapped but not yet confirmed keep their highlight across renders through
            // mPending.
            String pending = mPending.containsKey(i) ? mPending.get(i) : "";

            LinearLayout item = new LinearLayout(getActivity());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setTag(i);
            // Example: with mNumber 5, i 1, total 40 and multi true, the title line starts "6/40
            // [多选] ". A total of 0 or -1 leaves out the "/total" part.
            addText(item, (mNumber + i) + (mTotal > 0 ? "/" + mTotal : "") + (multi ? " [多选] " : " ")
                    + question.get("title"), 0);
            addText(item, Html.fromHtml(question.get("question")), 0);
            List<String> choices = question.getStringList("choices");
            for (int k = 0; k < choices.size(); k++) {
                // Choice k gets the k-th capital letter, so 0 is A and 2 is C.
                final String letter = String.valueOf((char) ('A' + k));
                int colorRes = 0;
                // The order of checks matters. On a locked item a correct letter is green even if
                // the user also picked it, a wrong pick is red, pending picks are blue, and 0
                // keeps the default color.
                if (!answerable && answer.contains(letter)) {
                    colorRes = android.R.color.holo_green_dark;
                } else if (!answerable && userAnswer.contains(letter)) {
                    colorRes = android.R.color.holo_red_dark;
                } else if (pending.contains(letter)) {
                    colorRes = R.color.tab_talk_blue;
                }
                TextView choiceView = addText(item, letter + ". " + choices.get(k), colorRes);
                if (answerable) {
                    choiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (multi) {
                                String selected = mPending.containsKey(index) ? mPending.get(index) : "";
                                // A tap toggles the letter: it is removed if already pending,
                                // otherwise appended, so letters stay in tap order until submit
                                // sorts them.
                                mPending.put(index, selected.contains(letter) ? selected.replace(letter, "") : selected + letter);
                                // Only the highlight changes here, so the page is rebuilt without
                                // telling the listener.
                                render(null);
                            } else {
                                answer(index, question, letter);
                            }
                        }
                    });
                }
            }
            if (answerable && multi) {
                Button submit = new Button(getActivity());
                submit.setText("确定");
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming with nothing pending does nothing.
                        if (!TextUtils.isEmpty(mPending.get(index))) {
                            // The pending entry is removed before answering, so the rebuilt view
                            // shows no leftover blue. Sorting turns a tap order of "CA" into "AC".
                            char[] letters = mPending.remove(index).toCharArray();
                            Arrays.sort(letters);
                            answer(index, question, new String(letters));
                        }
                    }
                });
                item.addView(submit);
            } else if (!answerable) {
                // Locked items show the correct answer, plus the user's answer when one is stored.
                addText(item, "正确答案：" + answer + (TextUtils.isEmpty(userAnswer) ? "" : "  你的答案：" + userAnswer), 0);
            }
            content.addView(item);
        }
    }

    private void answer(int index, JsonObject question, String choice) {
        // The listener runs before the re-render, so any change it makes to the question object
        // shows up in the rebuilt view.
        mListener.onAnswer(index, question, choice);
        render(null);
    }

    private TextView addText(LinearLayout parent, CharSequence text, int colorRes) {
        TextView textView = new TextView(getActivity());
        // Each zoom step adds 2sp to a 16sp base: level 0 gives 16sp and level 2 gives 20sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + 2 * mZoomLevel);
        textView.setPadding(0, Utils.dpToPx(getActivity(), 10), 0, 0);
        if (colorRes != 0) {
            // A colorRes of 0 keeps the theme's default text color.
            textView.setTextColor(getResources().getColor(colorRes));
        }
        textView.setText(text);
        parent.addView(textView);
        return textView;
    }
}
