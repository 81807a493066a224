/*
 * Shows a section description page. newInstance joins the title, as an h3 heading, with the
 * description HTML into one string in the arguments. onCreateView renders that string as HTML in a
 * padded 16sp TextView inside a ScrollView.
 */
package com.zalsaro.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsaro.common.CommonFragment;
import com.zalsaro.util.Utils;

/**
 * 题库中的说明页：分部标题和说明文字
 */
public class QuestionDescirbeFragment extends CommonFragment {

    public static QuestionDescirbeFragment newInstance(String title, String question, int type) {
        QuestionDescirbeFragment fragment = new QuestionDescirbeFragment();
        Bundle args = new Bundle();
        // Because the text is kept in the arguments Bundle, it is still there when the system
        // recreates the fragment and calls onCreateView again.
        args.putString("text", "<h3>" + title + "</h3>" + question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        int padding = Utils.dpToPx(getActivity(), 16);
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(16);
        text.setText(Html.fromHtml(getArguments().getString("text")));
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(text);
        return scrollView;
    }
}
