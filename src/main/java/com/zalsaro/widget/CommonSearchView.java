/*
 * A search bar inflated from layout_common_search_view that forwards user actions to three
 * optional listeners. The back button reports onBackClick, and so does the right-hand button when
 * the view's tag is the Integer 1. Otherwise that button, and any editor action from the keyboard,
 * reports onSearch with the current text. The clear button empties the field and then reports
 * onDelete. Text edits reach the text-change listener, except while setKeyword is writing, which
 * mMuted guards.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;

/**
 * 搜索栏：返回、输入框、清除和搜索按钮。本控件的 tag 为 1 时，搜索按钮表示"取消"，点击即返回
 */
public class CommonSearchView extends LinearLayout {

    public interface OnSearchListener {
        void onBackClick();

        void onSearch(String keyword);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public interface OnTextChangeListener {
        void onTextChanged(String text);
    }

    private EditText mInput;
    private TextView mSearchButton;
    private OnSearchListener mSearchListener;
    private OnDeleteListener mDeleteListener;
    private OnTextChangeListener mTextChangeListener;
    // setKeyword 设置文字时不通知输入监听
    private boolean mMuted;

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_common_search_view, this);
        mInput = (EditText) findViewById(R.id.et_search);
        mSearchButton = (TextView) findViewById(R.id.tv_search_btn);
        findViewById(R.id.iv_search_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchListener != null) {
                    mSearchListener.onBackClick();
                }
            }
        });
        findViewById(R.id.iv_search_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also fires afterTextChanged, so the text-change listener receives ""
                // before onDelete runs.
                mInput.setText("");
                if (mDeleteListener != null) {
                    mDeleteListener.onDelete();
                }
            }
        });
        mSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Integer tag equal to 1 counts; a String tag "1" still searches.
                if (Integer.valueOf(1).equals(getTag())) {
                    mSearchListener.onBackClick();
                } else {
                    search();
                }
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action runs a search whatever its id, and returning true consumes
                // it.
                search();
                return true;
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs once per edit with the final text, which is what the
                // listener receives.
                if (!mMuted && mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged(s.toString());
                }
            }
        });
    }

    private void search() {
        if (mSearchListener != null) {
            // The raw text is sent untrimmed and may be empty.
            mSearchListener.onSearch(getKeyword());
        }
    }

    public void setKeyword(String keyword) {
        // The watcher runs synchronously inside setText, so mMuted must be true around it; without
        // the guard, a keyword set in code would reach the listener like typing.
        mMuted = true;
        mInput.setText(keyword);
        // This moves the cursor to the end of the new text.
        mInput.setSelection(mInput.length());
        mMuted = false;
    }

    public String getKeyword() {
        return mInput.getText().toString();
    }

    public void setHint(int hintRes) {
        mInput.setHint(hintRes);
    }

    public void setSearchText(String text) {
        mSearchButton.setText(text);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mSearchListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }
}
