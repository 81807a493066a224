/*
 * Holds the values for one settings row until attachTo builds it. attachTo inflates item_setting
 * into the given container, fills the title, icon, value and arrow, sets the click listener and
 * appends the row. Each call inflates and adds a new view, so calling it twice gives two rows.
 */
package com.zalsaro.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;

/**
 * 设置项：图标、标题、右侧文字和箭头，点击执行 listener；attachTo 加到列表容器末尾
 */
public class SettingItem {

    private int mIconRes;
    private String mTitle;
    private String mValue;
    private boolean mShowArrow;
    private View.OnClickListener mListener;

    /**
     * @param iconRes 0 为无图标；value 为 null 时不显示右侧文字
     */
    public SettingItem(int iconRes, String title, String value, boolean showArrow, View.OnClickListener listener) {
        mIconRes = iconRes;
        mTitle = title;
        mValue = value;
        mShowArrow = showArrow;
        mListener = listener;
    }

    public View attachTo(LinearLayout container) {
        // attachToRoot is false so the container supplies layout params without adding the view;
        // the single explicit addView below adds it.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_setting, container, false);
        TextView title = (TextView) view.findViewById(R.id.tv_setting_title);
        title.setText(mTitle);
        // The icon goes on the left of the title; resource 0 leaves no icon.
        title.setCompoundDrawablesWithIntrinsicBounds(mIconRes, 0, 0, 0);
        ((TextView) view.findViewById(R.id.tv_setting_value)).setText(mValue);
        view.findViewById(R.id.tv_setting_arrow).setVisibility(mShowArrow ? View.VISIBLE : View.GONE);
        view.setOnClickListener(mListener);
        container.addView(view);
        return view;
    }
}
