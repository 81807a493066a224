package com.zalsaro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.R;
import com.zalsaro.TestUtil;
import com.zalsaro.common.BaseListFragment;
import com.zalsaro.database.DBHelper;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.study.course.SearchListActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchListActivity open(String url, boolean search, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class)
                .putExtra("url", url).putExtra("search", search).putExtra("is_get_key_list", true).putExtra("type", type);
        return Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
    }

    private static RecyclerView.Adapter<?> list(SearchListActivity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter();
    }

    private static void waitCount(final SearchListActivity a, final int id, final int count) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = a.findViewById(id);
                return v != null && (v instanceof RecyclerView ? list(a, id).getItemCount() : ((ViewGroup) v).getChildCount()) == count;
            }
        });
    }

    private static List<String> history() {
        Cursor c = DBHelper.getInstance().getReadableDatabase().rawQuery("SELECT value FROM search_history ORDER BY _id DESC", null);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    private static void addHistory(int n) {
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            values.put("type", "topic/list");
            values.put("value", "k" + i);
            DBHelper.getInstance().getReadableDatabase().insert("search_history", null, values);
        }
    }

    private static void search(SearchListActivity a, String keyword) {
        EditText input = (EditText) a.findViewById(R.id.et_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void keywordShowsSuggestionsThenResultsAndGoesOnTopOfHistory() throws Exception {
        SearchListActivity a = open("topic/list", true, null);
        waitCount(a, R.id.hotwords, 3);
        ((EditText) a.findViewById(R.id.et_search)).setText("会计");
        waitCount(a, R.id.rv_keyword_list, 5);
        search(a, "会计");
        waitCount(a, R.id.rv_base_list, 2);
        List<?> rows = ((BaseQuickAdapter<?, ?>) list(a, R.id.rv_base_list)).getData();
        assertTrue(((JsonObject) rows.get(0)).get("title").contains("会计"));
        assertEquals("会计", history().get(0));
    }

    @Test
    public void historyShowsNewestFiftyAndRepeatedKeywordMovesToTop() throws Exception {
        addHistory(55);
        SearchListActivity a = open("topic/list", true, null);
        assertEquals(51, list(a, R.id.history).getItemCount());
        search(a, "k10");
        assertEquals(55, history().size());
        assertEquals("k10", history().get(0));
    }

    @Test
    public void historyRowDeletesAndClearEmptiesAfterConfirm() throws Exception {
        addHistory(2);
        SearchListActivity a = open("topic/list", true, null);
        RecyclerView view = (RecyclerView) a.findViewById(R.id.history);
        RecyclerView.Adapter adapter = view.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(view, 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.delete).performClick();
        assertEquals("[k0]", history().toString());
        RecyclerView.ViewHolder clear = adapter.onCreateViewHolder(view, 1);
        adapter.onBindViewHolder(clear, 1);
        clear.itemView.findViewById(R.id.clear).performClick();
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick(); // 确定
        assertTrue(history().isEmpty());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void stickyRefreshPostedBeforeOpeningLoadsHotWords() throws Exception {
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        CommenEvent<Object> refresh = new CommenEvent<Object>(18, null);
        EventBus.getDefault().postSticky(refresh);
        try {
            waitCount(open("topic/list", true, null), R.id.hotwords, 3);
        } finally {
            EventBus.getDefault().removeStickyEvent(refresh);
            EventBus.getDefault().unregister(receiver);
        }
        assertNull(receiver.error);
    }

    @Test
    public void emptyKeywordAsksForOneAndSearchesNothing() {
        SearchListActivity a = open("topic/list", true, null);
        search(a, "");
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(history().isEmpty());
    }

    @Test
    public void topicPostedFromTheListIsFoundBySearch() throws Exception {
        final SearchListActivity a = open("topic/list", true, null);
        search(a, "讨论");
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View add = a.findViewById(R.id.iv_base_float);
                return add != null && add.getVisibility() == View.VISIBLE;
            }
        });
        a.findViewById(R.id.iv_base_float).performClick();
        final Activity post = TestUtil.startNext(a);
        String word = "晨读" + System.nanoTime();
        ((EditText) post.findViewById(R.id.content)).setText(word + "打卡");
        post.findViewById(R.id.btn_suggest_commit).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return post.isFinishing();
            }
        });
        search(a, word);
        waitCount(a, R.id.rv_base_list, 1);
    }

    public static class Receiver {
        List<SelectResult> selected;
        Throwable error;

        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            error = event.throwable;
        }

        @Subscribe
        public void on(CommenEvent<List<SelectResult>> event) {
            if (event.getType() == 53) {
                selected = event.getData();
            }
        }
    }

    @Test
    public void addMaterialSendsCheckedResultsOrPromptsWhenNoneChecked() throws Exception {
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        SearchListActivity a = open("material/list", false, "add_material");
        waitCount(a, R.id.rv_base_list, 10);
        // Scrolled to the end: the second page adds the eleventh.
        ((BaseListFragment) a.getSupportFragmentManager().findFragmentById(R.id.container)).loadList(false);
        waitCount(a, R.id.rv_base_list, 11);
        List<?> rows = ((BaseQuickAdapter<?, ?>) list(a, R.id.rv_base_list)).getData();
        for (Object row : rows) {
            ((JsonObject) row).put("isCheck", false);
        }
        View add = ((ViewGroup) a.findViewById(R.id.ll_foot_container)).getChildAt(0);
        add.performClick();
        assertEquals("请选择添加的资料", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((JsonObject) rows.get(1)).put("isCheck", true);
        ((JsonObject) rows.get(3)).put("isCheck", true);
        ((JsonObject) rows.get(10)).put("isCheck", true);
        add.performClick();
        EventBus.getDefault().unregister(receiver);
        assertEquals(3, receiver.selected.size());
        assertEquals("m2 m4 m11", receiver.selected.get(0).getUid() + " " + receiver.selected.get(1).getUid()
                + " " + receiver.selected.get(2).getUid());
        assertTrue(a.isFinishing());
    }
}
