/*
 * Shows a content list and, when the intent asks for search mode, a search screen with hot words,
 * a per-path search history kept in SQLite and live keyword suggestions. Each search rebuilds a
 * request URL from the intent's "url" extra plus keyword, subject and id params, and swaps a new
 * SearchContentFragment into the container. The history is scoped by type, the URL path cut before
 * any '?', in the search_history table. Typed text goes through a PublishSubject debounced for 400
 * ms, whose lookup answers with code 100. That answer, hot words (code 2) and move/copy results
 * (REQUEST_FILTER) all return through the single onResult callback.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.DBHelper;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.ijkplayer.utils.SoftInputUtils;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.HttpQueueHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.fragment.SearchContentFragment;
import com.zalsaro.ui.itemDecoration.ColorDividerItemDecoration;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CommonSearchView;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.FlowViewGroup;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.PosterHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class SearchListActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * Request code for the topic move/copy call. The same value is put on the search view as its
     * tag while the text is empty.
     */
    private static final int REQUEST_FILTER = 1;
    /**
     * Params are stored as single "name=value" strings and split apart again in onNewIntent. Only
     * keywordParam is ever reassigned, in performSearch.
     */
    private String idParam = "";
    private String subjectParam = "";
    private String keywordParam = "";
    private UrlHelper urlHelper;
    private FlowViewGroup hotWordsFlow;
    private RecyclerView historyView;
    private CommonSearchView searchView;
    /**
     * Trimmed keyword of the latest search. A hot-word click sets it before posting
     * searchRunnable, which reads it when it runs.
     */
    private String keyword;
    private LinearLayout.LayoutParams labelLayoutParams;
    private int labelPaddingHorizontal;
    private int labelPaddingVertical;
    private int labelMargin;
    private SearchContentFragment contentFragment;
    /**
     * Taken from the "search" extra. True shows hot words and history first; false loads content
     * straight away.
     */
    private boolean searchMode;
    private RecyclerView keywordList;
    private BaseQuickAdapter<JsonObject, BaseViewHolder> keywordAdapter;
    private PublishSubject<String> searchSubject;
    private String url;
    private String type;
    private Intent intent;
    private SQLiteDatabase database;
    /**
     * The trailing space matters: the single-row delete appends "AND value =?" to this clause.
     */
    private String historyWhereClause;
    /**
     * Holds newest-first history values, at most 50. loadHistory replaces the list each time it
     * runs.
     */
    private List<String> historyKeywords;
    private Drawable arrowDrawable;
    private HistoryAdapter historyAdapter;
    private View topBar;
    private boolean textChanged;//搜索框文本是否发生过改变
    private boolean searching;//是否已执行搜索
    private ScrollView hotWordsScroll;
    private TextView hotTitle;
    /**
     * A hot-word click runs the search through this runnable on PosterHandler. Pending posts are
     * removed before each new post, so rapid clicks end in one search with the last keyword.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            performSearch(keyword);
        }
    };
    /**
     * Hides the keyboard, asks HttpQueueHelper to cancel requests tied to this activity, and
     * clears the suggestion list. An empty keyword brings back hot words and history in search
     * mode. A non-empty keyword hides them and records it. Both paths then rebuild the content
     * through onNewIntent with the stored intent.
     */
    private void performSearch(String keyword) {
        searching = true;
        SoftInputUtils.hideSoftInput(SearchListActivity.this);
        HttpQueueHelper.getInstance().cancel(SearchListActivity.this);
        // Keyword must be non-null. For example " java " becomes "java", and "   " becomes "" and
        // takes the empty branch below.
        this.keyword = keyword.trim();
        searchView.setKeyword(this.keyword);
        // 清空关键字下拉列表
        keywordList.setVisibility(View.GONE);
        keywordAdapter.setNewData(null);
        // 重新构造搜索关键字
        keywordParam = "keyword=" + this.keyword;

        if (TextUtils.isEmpty(this.keyword)) {
            if (searchMode) {
                hotWordsScroll.setVisibility(View.VISIBLE);
                loadHistory();
            }
            // 重新显示内容（因为搜索关键字变化。所以内容需要重新显示）
            onNewIntent(intent);
        } else {
            // 隐藏热词和历史记录页面
            hotWordsScroll.setVisibility(View.GONE);
            saveHistory(this.keyword);
            // 重新显示内容（因为搜索关键字变化。所以内容需要重新显示）
            onNewIntent(intent);
        }
    }
    /**
     * Deletes any row with the same type and value before inserting. A repeated keyword is
     * therefore kept once and gets the newest _id, which loadHistory lists first.
     */
    private void saveHistory(String value) {
        SQLiteDatabase database = DBHelper.getInstance().getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("value", value);
        database.delete("search_history", "type = ? AND value = ?", new String[]{type, value});
        database.insert("search_history", null, values);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_list;
    }

    @Override
    public void onResult(JsonObject result, int requestCode) {
        // Code 2 is the request made by reload, REQUEST_FILTER the one made by moveOrCopyTopic,
        // and 100 the debounced suggestion lookup.
        if (requestCode == 2) {
            showHotWords(result);
        } else if (requestCode == REQUEST_FILTER) {
            // Once the move/copy call answers, move_id is cleared and the bar hidden before the
            // content fragment is rebuilt. Then the server's msg is shown.
            PrefHelper.putString("move_id", "");
            moveLayout.setVisibility(View.GONE);
            onNewIntent(intent);
            CustomToast.show(result.get("msg"));
        } else if (requestCode == 100) {
            List<JsonObject> jsonObjects = result.getList();
            // Non-empty suggestions hide the hot words. An empty list shows them again only if no
            // search has run since the text was last cleared, because searching is reset only on
            // empty text.
            if (jsonObjects.size() > 0) {
                hotWordsScroll.setVisibility(View.GONE);
            } else {
                if (!searching) {
                    hotWordsScroll.setVisibility(View.VISIBLE);
                }
            }
            keywordAdapter.setNewData(jsonObjects);
        }
    }
    /**
     * With showSearchBar false, only the plain top bar is shown. Nothing changes if searchView is
     * null.
     */
    public void setupSearchBar(boolean showSearchBar) {
        if (searchView != null) {
            if (!showSearchBar) {
                topBar.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
            } else {
                topBar.setVisibility(View.GONE);
                searchView.setHint(R.string.search_hint_topic_activity);
                searchView.setVisibility(View.VISIBLE);
                // 设置搜索相关监听
                searchView.setOnSearchListener(new CommonSearchView.OnSearchListener() {
                    @Override
                    public void onBackClick() {
                        // The back arrow closes the activity.
                        getActivity().finish();
                    }
                    @Override
                    public void onSearch(String keyword) {
                        // Submitting empty text only shows a toast; no search runs.
                        if (TextUtils.isEmpty(keyword)) {
                            CustomToast.show("请输入关键词");
                        } else {
                            performSearch(keyword);
                        }
                    }
                });
                // Clearing the text with the delete control shows hot words again and re-reads the
                // history from the database.
                searchView.setOnDeleteListener(new CommonSearchView.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        hotWordsScroll.setVisibility(View.VISIBLE);
                        loadHistory();
                    }
                });
            }
        }

    }
    @Override
    public boolean onFinished(int what) {
        // Hides the loading indicator whatever the request code.
        dismissLoading();
        return false;
    }
    @Override
    public boolean onCacheResult(JsonObject result, int what, boolean hasLocalCacheData) {
        return false;
    }
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showHotWords(JsonObject jsonObject) {
        showContent();
        String title = jsonObject.get("title");

        final List<JsonObject> items = jsonObject.getList();

        if (TextUtils.isEmpty(title) || items.size() <= 0) {
            hotTitle.setVisibility(View.GONE);
        } else {
            hotTitle.setVisibility(View.VISIBLE);
            hotTitle.setText(title);
        }
        hotWordsFlow.removeAllViews();
        for (final JsonObject item : items) {
            TextView label = new TextView(this);
            label.setPadding(labelPaddingHorizontal, labelPaddingVertical, labelPaddingHorizontal,
                    labelPaddingVertical);
            final String value = item.get("value");
            label.setText(value);
            label.setTextSize(14);
            // labelLayoutParams is built only in search mode; otherwise labels keep default layout
            // params.
            if (labelLayoutParams != null) {
                label.setLayoutParams(labelLayoutParams);
            }
            label.setBackgroundResource(R.drawable.show_type_labels_selector);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click sets the field instead of searching directly, because
                    // searchRunnable reads keyword when it runs.
                    searchView.setKeyword(value);
                    keyword = value;
                    PosterHandler.getInstance().removeCallbacks(searchRunnable);
                    PosterHandler.getInstance()
                            .post(searchRunnable);
                }
            });
            hotWordsFlow.addView(label);
        }
    }

    @Override
    public void reload(boolean first) {
        super.reload(first);
        HttpHelper helper = new HttpHelper(2, getCurrentActivity());
        urlHelper.putParam("data_ver", 0);
        helper.request(urlHelper, this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).transparentStatusBar().statusBarColor(R.color.color_05c0fd).
                fitsSystemWindows(true).init();
        intent = getIntent();
        String title = getIntent().getStringExtra("title");
        // Falls back to a fixed default title when the "title" extra is empty or missing.
        setTitle(TextUtils.isEmpty(title) ? "内容列表" : title);
        initViews();
        // 注册 event bus. After initViews, because a sticky event calls reload at once and reload
        // needs urlHelper.
        EventBus.getDefault().register(this);
    }
    /**
     * Binds the views, derives type and search mode from the intent, and starts either the
     * hot-word and history load or the content. It then wires the suggestion adapter and the
     * debounced text pipeline, and sets up the search bar last.
     */
    private void initViews() {
        hotWordsScroll = (ScrollView) findViewById(R.id.hot_words_history);
        hotTitle = (TextView) findViewById(R.id.hot_title);

        hotWordsFlow = (FlowViewGroup) findViewById(R.id.hotwords);
        historyView = (RecyclerView) findViewById(R.id.history);
        keywordList = (RecyclerView) findViewById(R.id.rv_keyword_list);
        topBar = findViewById(R.id.top_bar);

        historyAdapter = new HistoryAdapter();
        historyView.setAdapter(historyAdapter);
        historyView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) historyView.getItemAnimator()).setSupportsChangeAnimations(false);
        historyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchView = (CommonSearchView) findViewById(R.id.csv_search);
        arrowDrawable = getResources().getDrawable(R.drawable.arrow_open_blue);
        arrowDrawable.setBounds(0, 0, Utils.dp2px(this, 15.0F), Utils.dp2px(this, 15.0F));

        // The intent must carry a "url" extra, since contains is called on it directly.
        url = intent.getStringExtra("url");
        if (url.contains("topic/list") && !TextUtils.isEmpty(PrefHelper.getString("move_id"))) {
            showMoveBar();
        }
        urlHelper = new UrlHelper(url);
        // type is what urlHelper.getUrl returns, cut before the first '?': "topic/list?id=3" gives
        // "topic/list". Without a '?', split yields one part and type stays whole.
        type = urlHelper.getUrl();
        String[] typeParts = type.split("[?]");
        if (typeParts.length > 1) {
            type = typeParts[0];
        }
        // 是否为搜索模式
        searchMode = intent.getBooleanExtra("search", false);
        boolean isKeyListRequest = intent.getBooleanExtra("is_get_key_list", false);
        if (searchMode) {
            // Label sizes are converted from dp once here and reused by every label showHotWords
            // builds.
            labelPaddingHorizontal = Utils.dp2px(this, 10.0F);
            labelMargin = Utils.dp2px(this, 5.0F);
            labelPaddingVertical = Utils.dp2px(this, 6.0F);
            labelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelLayoutParams.rightMargin = labelMargin;
            labelLayoutParams.bottomMargin = labelMargin;

            hotWordsScroll.setVisibility(View.VISIBLE);
            // urlHelper is pointed at config/hotWords with the list path as its "url" param. Later
            // reload calls and the suggestion pipeline's keyword param go to this same helper.
            urlHelper.setUrl("config/hotWords");
            urlHelper.putParam("url", type);
            loadData(urlHelper);
            loadHistory();
        } else {
            hotWordsScroll.setVisibility(View.GONE);
            onNewIntent(intent);
        }
        keywordList.setLayoutManager(new LinearLayoutManager(this));
        keywordList.addItemDecoration(new ColorDividerItemDecoration());
        keywordAdapter = new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_keyword_layout, null) {
            @Override
            protected void convert(BaseViewHolder holder, JsonObject jsonObject) {
                bindKeyword(holder, jsonObject);
            }

            protected void bindKeyword(final BaseViewHolder holder, JsonObject item) {
                final String title = item.get("title");
                // Highlights the first case-insensitive match of the current text. Title "Java
                // Basics" with text "basics" gives start 5. "Java " and the empty tail are grey,
                // and "Basics" is dark.
                int start = title.toLowerCase().indexOf(searchView.getKeyword().toLowerCase());
                if (start >= 0) {
                    SpanUtils.with((TextView) holder.getView(R.id.tv_keyword_item))
                            .append(title.substring(0, start))
                            .setForegroundColor(Utils.getColor(R.color.color_999999))
                            .append(title.substring(start, searchView.getKeyword().length() + start))
                            .setForegroundColor(Utils.getColor(R.color.text_color_222222))
                            .append(title.substring(start + searchView.getKeyword().length()))
                            .setForegroundColor(Utils.getColor(R.color.color_999999)).create();
                } else {
                    holder.setText(R.id.tv_keyword_item, title);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchView.setKeyword(title);
                        // A suggestion click puts its title in the box and searches with that
                        // text.
                        performSearch(searchView.getKeyword());
                    }
                });
            }
        };
        keywordList.setAdapter(keywordAdapter);
        // 初始化搜索框的关键字联动
        searchSubject = PublishSubject.create();
        searchView.setOnTextChangeListener(new CommonSearchView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                // Empty text resets searching, shows hot words, clears suggestions, and switches
                // the tag and button text to the empty state.
                if (TextUtils.isEmpty(s)) {
                    searching = false;
                    hotWordsScroll.setVisibility(View.VISIBLE);
                    keywordAdapter.setNewData(null);
                    keywordList.setVisibility(View.GONE);
                    searchView.setTag(REQUEST_FILTER);
                    searchView.setSearchText("取消");
                } else {
                    // 只有需要关键字下拉列表时才请求
                    if (isKeyListRequest) {
                        keywordList.setVisibility(View.VISIBLE);
                        if (contentFragment != null) {
                            // 移除内容页
                            getSupportFragmentManager().beginTransaction().remove(contentFragment).commitNow();
                        }
                        searchSubject.onNext(s);
                    }
                    textChanged = true;
                    searchView.setTag(0);
                    searchView.setSearchText("搜索");
                }
            }
        });

        // Text passes only after it has stayed unchanged for 400 ms, and empty strings are
        // dropped. Typing "ja" and then "jav" 200 ms later sends one lookup, 400 ms after "jav".
        // switchMap drops the previous inner Observable when new text arrives.
        searchSubject.debounce(400, TimeUnit.MILLISECONDS)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(new Func1<String, Observable<?>>() {
                    @Override
                    public Observable<?> call(final String s) {
                        urlHelper.putParam("keyword", s);
                        // The inner Observable never emits. It only fires a code-100 request whose
                        // answer lands in onResult, so the final subscriber has nothing to do.
                        return Observable.create(new Observable.OnSubscribe<Object>() {
                            @Override
                            public void call(Subscriber<? super Object> subscriber) {
                                UrlHelper helper = new UrlHelper("material/getKeyword");
                                // The lookup sends the search view's text at subscription time,
                                // not s. s is only stored on urlHelper as its keyword param.
                                helper.putParam("keyword", searchView.getKeyword());
                                HttpHelper httpHelper = new HttpHelper(100, getActivity());
                                httpHelper.request(helper, SearchListActivity.this);
                            }
                        });
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                });
        // Runs last, so the search listeners are attached after all the views and adapters they
        // touch exist.
        setupSearchBar(searchMode);
    }
    /**
     * Reads up to 50 values for this type, newest _id first, into a new list and refreshes the
     * adapter. It also stores database and the where clause that the adapter's delete handlers
     * reuse, so history rows exist only after it has run.
     */
    private void loadHistory() {
        database = DBHelper.getInstance().getReadableDatabase();
        historyWhereClause = "type = ? ";
        Cursor cursor = database.query("search_history",
                new String[]{"value"},
                historyWhereClause,
                new String[]{type},
                null, null,
                "_id desc", "50");
        historyKeywords = new ArrayList<String>();
        // The null check means a failed query just leaves an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                historyKeywords.add(value);
            }
            cursor.close();
        }
        historyAdapter.notifyDataSetChanged();
    }
    private View moveLayout;

    /**
     * Shows the move bar and binds its buttons: copy sends is_copy true, cut sends false, and
     * close hides the bar and clears move_id. It can be called again from onNewIntent, which
     * rebinds the same buttons.
     */
    private void showMoveBar() {
        moveLayout = findViewById(R.id.ll_move_layout);
        moveLayout.setVisibility(View.VISIBLE);
        Button copy = (Button) findViewById(R.id.copy_btn_id);
        Button cut = (Button) findViewById(R.id.cut_btn_id);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrCopyTopic(true);
            }
        });
        cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrCopyTopic(false);
            }
        });
        ImageButton close = (ImageButton) findViewById(R.id.close_tv_id);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLayout.setVisibility(View.GONE);
                PrefHelper.putString("move_id", "");
            }
        });
    }
    /**
     * Sends the stored move_id and the current intent's url under REQUEST_FILTER, so onResult
     * clears the move state when the answer arrives.
     */
    private void moveOrCopyTopic(boolean isCopy) {
        UrlHelper helper = new UrlHelper("topic/move");
        helper.putParam("topic_id", PrefHelper.getString("move_id"));
        helper.putParam("is_copy", isCopy);
        helper.putParam("url", getIntent().getStringExtra("url"));
        HttpHelper httpHelper = new HttpHelper(REQUEST_FILTER, this);
        httpHelper.request(helper, this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        UrlHelper helper = new UrlHelper(intent.getStringExtra("url"));
        // textChanged is only ever set to true. Once any non-empty text has been typed, every
        // later rebuild leaves out barcode.
        if (textChanged) {
            helper.removeParam("barcode");
        }
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // Each param is kept as "name=value" and split back here, the keyword at its first '=' only.
        // An empty keyword gives "keyword=", which splits to ["keyword", ""], so the keyword param is
        // sent as "", and "a=b" gives the keyword "a=b".
        String[] kvKeywordParts = keywordParam.split("=", 2);
        // Subject and id split at every '='. An empty string gives [""], so each is put as an
        // empty name with an empty value.
        String[] kvSubjectParts = subjectParam.split("=");
        String[] kvIdParts = idParam.split("=");
        if (kvKeywordParts.length > 1) {
            helper.putParam(kvKeywordParts[0], kvKeywordParts[1]);
        } else {
            helper.putParam(kvKeywordParts[0], "");
        }
        if (kvSubjectParts.length > 1) {
            helper.putParam(kvSubjectParts[0], kvSubjectParts[1]);
        } else {
            helper.putParam(kvSubjectParts[0], "");
        }
        if (kvIdParts.length > 1) {
            helper.putParam(kvIdParts[0], kvIdParts[1]);
        } else {
            helper.putParam(kvIdParts[0], "");
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = intent.getExtras();
        String filter = "";
        if (bundle != null) {
            // Bundle.getString gives null when "type" is absent. filter stays "" only when the
            // intent has no extras at all.
            filter = bundle.getString("type");
        }
        contentFragment = SearchContentFragment.newInstance(helper.getQueryUrl(),
                getIntent().getBooleanExtra("search_feedback", false), filter);
        // The move bar comes back when the rebuilt URL is a topic list and a move_id is still
        // stored.
        if (helper.getQueryUrl().contains("topic/list") && !TextUtils.isEmpty(PrefHelper.getString("move_id"))) {
            showMoveBar();
        }
        contentFragment.setAutoLoad(true);
        transaction.replace(R.id.container, contentFragment);
        transaction.commit();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Page tracking uses a fixed page name and is paired with onResume.
        MobclickAgent.onPageEnd("SearchListActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchListActivity");
        MobclickAgent.onResume(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refresList(CommenEvent event) {
        if (event.getType() == 18) {
            reload(true);
        }
    }
    /**
     * Lists history keywords followed by one clear-all row. With no keywords nothing shows, not
     * even that row. For 3 keywords the count is 4: positions 0–2 use view type 0 and position 3
     * uses type 1.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return historyKeywords == null || historyKeywords.size() == 0 ? 0 : historyKeywords.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == historyKeywords.size() ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof Holder) {

                Holder realHolder = (Holder) holder;
                // Clicking a row searches its keyword through performSearch, which also saves it
                // again as the newest entry.
                realHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (historyKeywords != null && historyKeywords.size() > 0) {
                            performSearch(historyKeywords.get(position));
                        }
                    }
                });
                final String value = historyKeywords.get(position);
                realHolder.titleView.setText(value);
                // Removes this one keyword from the list and from the table, using the stored
                // where clause plus the value.
                realHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (historyKeywords != null && historyKeywords.size() > 0) {
                            historyKeywords.remove(position);
                            historyAdapter.notifyItemRemoved(position);
                        }
                        String statement = historyWhereClause + "AND value =?";
                        database.delete("search_history", statement, new String[]{type, value});
                        historyAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                DeleteHolder realHolder = (DeleteHolder) holder;
                realHolder.clearView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After confirmation, every row of this type is deleted and reloaded. The
                        // emptied list then drops the clear row too.
                        new CustomDialog.Builder(getCurrentActivity()).setMessage("您确定要删除历史记录吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        database.delete("search_history", historyWhereClause,
                                                new String[]{type});
                                        loadHistory();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create().show();
                    }
                });
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 0 inflates a history row; any other type inflates the clear-all row.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history,
                        parent, false);
                holder = new Holder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_clear,
                        parent, false);
                holder = new DeleteHolder(view);
            }
            return holder;
        }

        /**
         * Holds the clear-all button of the last row.
         */
        class DeleteHolder extends RecyclerView.ViewHolder {
            TextView clearView;

            public DeleteHolder(View itemView) {
                super(itemView);
                clearView = (TextView) itemView.findViewById(R.id.clear);
            }
        }

        /**
         * Holds a history row's text and its per-row delete control.
         */
        class Holder extends RecyclerView.ViewHolder {
            TextView titleView;
            View deleteView;

            public Holder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                deleteView = itemView.findViewById(R.id.delete);
            }
        }
    }
}
