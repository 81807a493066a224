/*
 * Shows a paged search list from the endpoint given in the arguments and adds extra UI to each
 * loaded page. onDataLoaded lets the base class handle the page first. It then may set an empty
 * view with a hint button, may turn the list into an all-selected picker with an add button, and
 * shows a floating post button when the response has post_info. The add button gathers the checked
 * items and posts them as event 53 on the default EventBus before closing the host activity.
 * onResult opens a post screen for call id 5 and otherwise tells the host SearchListActivity
 * whether to show its search bar; paging sends the uid of the last item as last_id.
 */
package com.zalsaro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalsaro.R;
import com.zalsaro.common.BaseListFragment;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.event.OrderEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.study.course.SearchListActivity;
import com.zalsaro.ui.activity.topic.TopicPostActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SearchContentFragment extends BaseListFragment {

    /**
     * feedback and type are read back in onDataLoaded; type add_material turns on the picker mode.
     */
    public static SearchContentFragment newInstance(String url, boolean feedback, String type) {
        SearchContentFragment contentFragment = new SearchContentFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("search_feedback", feedback);
        args.putString("type", type);
        contentFragment.setArguments(args);
        return contentFragment;
    }


    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        // The base class handles the page first; everything below adds to what it set up.
        super.onDataLoaded(data);
        Bundle arguments = getArguments();
        // Without arguments, feedback stays false and type stays empty, so only a barcode request
        // parameter can bring up the hint empty view.
        boolean feedback = false;
        String type = "";
        if (arguments != null) {
            feedback = arguments.getBoolean("search_feedback");
            type = arguments.getString("type");
        }
        Map map = mUrlHelper.getParams();
        // The hint empty view is set when the request has a barcode parameter or feedback is on,
        // and only when this page has no items.
        if ((map.containsKey("barcode") || feedback) && data.getList().size() <= 0) {
            View emptyView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_mine_exam_empty, null);
            this.mAdapter.setEmptyView(emptyView);
            Button btnAction = (Button) emptyView.findViewById(R.id.btn_action_empty);
            if (btnAction != null) {
                btnAction.setVisibility(View.VISIBLE);
                // The button shows hint.title and runs its action; without a hint object the
                // button is hidden.
                final JsonObject hint = data.getJsonObject("hint");
                if (hint != null) {
                    btnAction.setText(hint.get("title"));
                    btnAction.setVisibility(View.VISIBLE);
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.doAction(getHostActivity(), hint.get("action"), hint.get("action_url"));
                        }
                    });
                } else {
                    btnAction.setVisibility(View.GONE);
                }
            }
        }
        final List<JsonObject> items = data.getList();

        // Picker mode applies to each non-empty page: every item on it is expanded and checked, so
        // all items start selected. The footer is cleared before the button is added, so later
        // pages still leave a single button.
        if (TextUtils.equals(type, "add_material") && items.size() > 0) {
            for (JsonObject item : items) {
                item.put("extend",true);
                item.put("isCheck",true);
            }
            mAdapter.notifyDataSetChanged();
            llFootContainer.removeAllViews();
            Button bt = new Button(getHostActivity());
            bt.setBackground(getResources().getDrawable(R.drawable.blue_bg_shape_radius));
            // Full width, 48dp tall, 20dp side margins and 10dp above and below.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,Utils.dpToPx(getHostActivity(),48));
            param.leftMargin = Utils.dpToPx(getHostActivity(),20);
            param.rightMargin = Utils.dpToPx(getHostActivity(),20);
            param.topMargin = Utils.dpToPx(getHostActivity(),10);
            param.bottomMargin = Utils.dpToPx(getHostActivity(),10);
            bt.setTextColor(Utils.getColor(R.color.white));
            bt.setGravity(Gravity.CENTER);
            bt.setText("添加资料");
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is built at tap time from the current isCheck flags of every
                    // loaded page. Each chosen item becomes a SelectResult of uid, title and an
                    // empty extra value.
                    Observable.from(mAdapter.getData()).filter(new Func1<JsonObject, Boolean>() {
                        @Override
                        public Boolean call(JsonObject jsonObject) {
                            return jsonObject.getBool("isCheck");
                        }

                    }).map(new Func1<JsonObject, SelectResult> () {
                        @Override
                        public SelectResult call(JsonObject jsonObject) {
                            return new SelectResult(jsonObject.get("uid"), jsonObject.get("title"), "");
                        }
                    }).toList().subscribe(new Action1<List<SelectResult>>() {
                        @Override
                        public void call(List<SelectResult> selectResults) {
                            // With nothing checked only a toast shows and the screen stays open;
                            // otherwise event 53 carries the list and the host activity closes.
                            if (selectResults.size() <= 0) {
                                CustomToast.show("请选择添加的资料");
                            } else {
                                EventBus.getDefault().post(new CommenEvent(53, selectResults));

                                getHostActivity().finish();
                            }

                        }
                    });
                }
            });
            llFootContainer.setVisibility(View.VISIBLE);
            llFootContainer.addView(bt, param);
        }
        final JsonObject postInfo = data.getJsonObject("post_info");

        // The floating button follows each response: it is shown with a listener that passes
        // post_info as a JSON string when present, and hidden otherwise.
        if (mIvBaseFloat != null) {
            if (postInfo != null) {
                mIvBaseFloat.setVisibility(View.VISIBLE);
                mIvBaseFloat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), TopicPostActivity.class);
                        intent.putExtra("post_info", postInfo.toString());
                        startActivity(intent);
                    }
                });
            } else {
                mIvBaseFloat.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResult(JsonObject result, int callId) {
        // Call id 5 opens the post screen at post_url without reaching the base handler.
        if (callId == 5) {
            Intent intent = new Intent(getActivity(), TopicPostActivity.class);
            intent.putExtra("url", result.get("post_url"));
            startActivity(intent);
        } else {
            super.onResult(result, callId);
            if (result != null) {
                // The host must be a SearchListActivity, since the cast throws for any other
                // activity; show_search decides whether the search bar appears.
                SearchListActivity activity = (SearchListActivity) getHostActivity();
                if (activity != null) {
                    activity.setupSearchBar(result.getBool("show_search"));
                }
            }
        }

    }

    @Override
    protected boolean shouldLoadFirstPage() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefresh(OrderEvent event) {
        refresh(false);
    }

    @Override
    protected void putExtraParams(Map map, JsonObject lastItem) {
        super.putExtraParams(map, lastItem);
        // last_id is the uid of the last loaded item, so the next page continues after it; it
        // replaces any last_id the base class put.
        map.put("last_id", lastItem.get("uid"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd and onPageStart use the same page name, so each visit is tracked as one span.
        MobclickAgent.onPageEnd("SearchListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchListFragment");
    }

    @Override
    protected void loadFirstPage() {
        // The first page goes through loadList with true.
        loadList(true);
    }

}
