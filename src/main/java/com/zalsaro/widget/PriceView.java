/*
 * A TextView that puts a ￥ drawn at 0.6 of the text size in front of any non-empty text not
 * already starting with ￥. Text that starts with ￥, or is empty or null, is shown unchanged.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 价格文字：不带"￥"的价格前面补一个小号的"￥"，带"￥"的原样显示
 */
public class PriceView extends TextView {

    public PriceView(Context context) {
        super(context);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only the first character is checked, e.g. "12.5" is shown as "￥12.5" with a smaller ￥,
        // while "￥12.5" is kept as given.
        if (!TextUtils.isEmpty(text) && text.charAt(0) != '￥') {
            SpannableString price = new SpannableString("￥" + text);
            price.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = price;
        }
        super.setText(text, type);
    }
}
