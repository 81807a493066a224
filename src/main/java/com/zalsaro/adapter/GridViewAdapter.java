/*
 * Feeds answer-card cells to a grid: each cell's label comes from the item's name, its background
 * from the item's type, and its hidden position view carries the item's value.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.JsonObject;

import java.util.ArrayList;

/**
 * 答题卡的格子：name 为题号或标题，type "1" 对、"-1" 错、其他未答；隐藏的 position 视图保存 value（"页||小题"）
 */
public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<JsonObject> mData;

    public GridViewAdapter(Context context, ArrayList<JsonObject> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is given; the lines below reset text and
            // background every time, so a reused cell shows no stale state.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_answer_card, parent, false);
        }
        JsonObject item = mData.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_card_name);
        name.setText(item.get("name"));
        String type = item.get("type");
        // For example type "-1" gives dark red, while a missing or unknown type gives the gray
        // colour.
        name.setBackgroundResource("1".equals(type) ? android.R.color.holo_green_dark
                : "-1".equals(type) ? android.R.color.holo_red_dark : R.color.color_e6e6e6);
        ((TextView) convertView.findViewById(R.id.position)).setText(item.get("value"));
        return convertView;
    }
}
