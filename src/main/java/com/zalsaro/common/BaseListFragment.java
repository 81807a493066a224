/*
 * Shows a pull-to-refresh list of JSON rows and pages through them. A first-page load replaces the
 * rows, while scrolling down to the last row asks for the next page with parameters that
 * subclasses derive from the last loaded row. Requests go through CommonFragment.loadData, results
 * come back in onDataLoaded, and onFinished clears the in-flight flag and the refresh spinner. The
 * view must exist before any load, since loadList reads the adapter and swipe layout built in
 * onCreateView.
 */
package com.zalsaro.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.itemDecoration.ColorDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.util.List;
import java.util.Map;

/**
 * 下拉刷新的列表页：加载 getUrl() 的第一页，滑到底部时用最后一行 putExtraParams 加载下一页
 */
public abstract class BaseListFragment extends CommonFragment {

    protected String mUrl;
    protected BaseQuickAdapter<JsonObject, BaseViewHolder> mAdapter;
    protected LinearLayout llFootContainer;
    protected ImageView mIvBaseFloat;
    protected SwipeRefreshLayout mSwipeLayout;
    /**
     * Set from outside before onActivityCreated; decides whether the first page loads on its own.
     */
    private boolean mAutoLoad;
    private boolean mLoading;
    /**
     * Starts true and turns false after an empty page, which stops next-page loads until a later
     * result has rows.
     */
    private boolean mHasMore = true;
    /**
     * Tells onDataLoaded whether the result belongs to a next-page request and should be appended.
     */
    private boolean mNextPage;

    protected String getUrl() {
        return mUrl;
    }

    public void setAutoLoad(boolean autoLoad) {
        mAutoLoad = autoLoad;
    }

    protected boolean shouldLoadFirstPage() {
        return mAutoLoad;
    }

    protected void loadFirstPage() {
        loadList(true);
    }

    /**
     * 下一页的参数，lastItem 为已加载的最后一行
     */
    protected void putExtraParams(Map<String, String> map, JsonObject lastItem) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The list address comes from the "url" argument; without arguments mUrl stays null
            // unless getUrl is overridden.
            mUrl = getArguments().getString("url");
        }
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // 没有 @Subscribe 方法的子类不注册
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks first because registration in onCreate may have been skipped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        llFootContainer = (LinearLayout) view.findViewById(R.id.ll_foot_container);
        mIvBaseFloat = (ImageView) view.findViewById(R.id.iv_base_float);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList(true);
            }
        });
        final RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_base_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new ColorDividerItemDecoration());
        mAdapter = new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_base_list, null) {
            @Override
            protected void convert(BaseViewHolder holder, final JsonObject item) {
                holder.setText(R.id.tv_item_title, item.get("title"));
                holder.setText(R.id.tv_item_desc, item.get("desc"));
                CheckBox check = holder.getView(R.id.cb_item_check);
                check.setVisibility(item.getBool("extend") ? View.VISIBLE : View.GONE);
                // Removes the old listener before setting the state, since a recycled holder's
                // listener would otherwise write this item's value into the previous item.
                check.setOnCheckedChangeListener(null);
                check.setChecked(item.getBool("isCheck"));
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // Keeps the checked state in the row object so it survives scrolling and
                        // rebinding.
                        item.put("isCheck", checked);
                    }
                });
            }
        };
        list.setAdapter(mAdapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls that reveal the last row trigger a next-page load;
                // loadList itself drops the call while a request is running.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    loadList(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter and swipe layout already exist.
        if (shouldLoadFirstPage()) {
            loadFirstPage();
        }
    }

    /**
     * firstPage 为 false 时加载下一页；正在加载或已无更多时不请求
     */
    public void loadList(boolean firstPage) {
        List<JsonObject> data = mAdapter.getData();
        // A next page needs no request in flight, a non-empty last page and at least one row to
        // build parameters from; a first-page request is never blocked, even while another is
        // running.
        if (!firstPage && (mLoading || !mHasMore || data.isEmpty())) {
            return;
        }
        UrlHelper helper = new UrlHelper(getUrl());
        if (!firstPage) {
            putExtraParams(helper.getParams(), data.get(data.size() - 1));
        }
        mNextPage = !firstPage;
        mLoading = true;
        // Shows the activity's loading indicator only for a first load into an empty list when the
        // swipe spinner is not already showing.
        loadData(helper, firstPage && data.isEmpty() && !mSwipeLayout.isRefreshing());
    }

    @Override
    public void refresh(boolean showProgress) {
        if (showProgress) {
            mSwipeLayout.setRefreshing(true);
        }
        loadList(true);
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        List<JsonObject> items = data.getList();
        // Any non-empty page allows another next-page request, so paging only stops after the
        // server returns an empty list.
        mHasMore = items.size() > 0;
        if (mNextPage) {
            mAdapter.getData().addAll(items);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setNewData(items);
        }
    }

    @Override
    public boolean onFinished(int requestId) {
        mLoading = false;
        // Resets the in-flight flag and spinner before the base class hides the loading indicator.
        mSwipeLayout.setRefreshing(false);
        return super.onFinished(requestId);
    }
}
