/*
 * Supplies grid cells built in code for a list of version entries; each cell is a centred TextView
 * showing the entry's title in its own colour or the default one.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.entity.VersionBean;
import com.zalsaro.util.Utils;

import java.util.List;

/**
 * 课程版本按钮的网格：每项显示标题，有颜色时用该颜色
 */
public class VarsionGridAdapter extends BaseAdapter {

    private List<VersionBean.ListBean> mList;
    private Context mContext;

    public VarsionGridAdapter(List<VersionBean.ListBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Casts convertView, so the grid must only recycle views this adapter created.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            // Padding and background are set once, when a new TextView is made; recycled views
            // keep them.
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            int padding = Utils.dpToPx(mContext, 8);
            textView.setPadding(padding, padding, padding, padding);
            textView.setBackgroundResource(R.drawable.bg_gray_radius_px35);
        }
        VersionBean.ListBean bean = mList.get(position);
        textView.setText(bean.getTitle());
        // An empty or null colour falls back to the default text colour; otherwise the string goes
        // to Color.parseColor, which accepts forms such as "#FF0000" and throws
        // IllegalArgumentException on text it cannot parse.
        textView.setTextColor(TextUtils.isEmpty(bean.getColor()) ? mContext.getResources().getColor(R.color.text_color_333333) : Color.parseColor(bean.getColor()));
        return textView;
    }
}
