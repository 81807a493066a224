/*
 * Exercises SearchListActivity under Robolectric. Each test opens it through open() with the
 * intent extras it reads, types or submits keywords through the search EditText, and waits with
 * waitCount until a list reaches an expected count. Search history is read straight from
 * DBHelper's search_history table, newest first, and seeded there before the activity opens. Event
 * paths go through the default EventBus, with Receiver collecting what the activity posts. Tests
 * that register it unregister it again, because the default bus is shared by every test in the
 * process.
 */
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

    private static RecyclerView.Adapter<?> adapter(SearchListActivity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    /**
     * Polls until the view exists and holds count items. For a RecyclerView that means its
     * adapter's count, and for any other view its direct children.
     */
    private static void waitCount(final SearchListActivity activity, final int id, final int count) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = activity.findViewById(id);
                return v != null && (v instanceof RecyclerView ? adapter(activity, id).getItemCount() : ((ViewGroup) v).getChildCount()) == count;
            }
        });
    }

    /**
     * Rows with a larger _id were inserted later, so index 0 is the newest keyword.
     */
    private static List<String> history() {
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().rawQuery("SELECT value FROM search_history ORDER BY _id DESC", null);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /**
     * Inserts k0 up to k(n-1) in that order, so k(n-1) gets the largest _id and is the newest. For
     * example, n = 2 gives history() = [k1, k0].
     */
    private static void addHistory(int n) {
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            values.put("type", "topic/list");
            values.put("value", "k" + i);
            DBHelper.getInstance().getReadableDatabase().insert("search_history", null, values);
        }
    }

    /**
     * Fires the search IME action after setting the text, the same path as the keyboard's search
     * key. Typing alone only brings suggestions.
     */
    private static void search(SearchListActivity activity, String keyword) {
        EditText input = (EditText) activity.findViewById(R.id.et_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void keywordShowsSuggestionsThenResultsAndGoesOnTopOfHistory() throws Exception {
        SearchListActivity activity = open("topic/list", true, null);
        waitCount(activity, R.id.hotwords, 3);
        ((EditText) activity.findViewById(R.id.et_search)).setText("会计");
        // Typing without submitting must show five suggestions. Only the search action below loads
        // results and saves history.
        waitCount(activity, R.id.rv_keyword_list, 5);
        search(activity, "会计");
        waitCount(activity, R.id.rv_base_list, 2);
        List<?> rows = ((BaseQuickAdapter<?, ?>) adapter(activity, R.id.rv_base_list)).getData();
        assertTrue(((JsonObject) rows.get(0)).get("title").contains("会计"));
        assertEquals("会计", history().get(0));
    }

    @Test
    public void historyShowsNewestFiftyAndRepeatedKeywordMovesToTop() throws Exception {
        addHistory(55);
        SearchListActivity activity = open("topic/list", true, null);
        // Fifty-five keywords are stored but 51 rows are shown: the newest fifty plus one more
        // row, which the next test binds as view type 1 after the entries to reach the clear
        // button.
        assertEquals(51, adapter(activity, R.id.history).getItemCount());
        search(activity, "k10");
        // Searching a stored keyword again adds no row. The count stays 55 and k10 moves to the
        // top.
        assertEquals(55, history().size());
        assertEquals("k10", history().get(0));
    }

    @Test
    public void historyRowDeletesAndClearEmptiesAfterConfirm() throws Exception {
        addHistory(2);
        SearchListActivity activity = open("topic/list", true, null);
        RecyclerView view = (RecyclerView) activity.findViewById(R.id.history);
        RecyclerView.Adapter adapter = view.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(view, 0);
        // Position 0 is the newest entry, k1, so deleting it leaves only k0.
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.delete).performClick();
        assertEquals("[k0]", history().toString());
        RecyclerView.ViewHolder clear = adapter.onCreateViewHolder(view, 1);
        // With one entry left, position 1 is the row after it, view type 1, which carries the
        // clear button.
        adapter.onBindViewHolder(clear, 1);
        clear.itemView.findViewById(R.id.clear).performClick();
        // Clearing asks for confirmation first. Only after the dialog's button is clicked are both
        // the table and the list empty; the count drops to 0, so the clear row goes too.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick(); // 确定
        assertTrue(history().isEmpty());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void stickyRefreshPostedBeforeOpeningLoadsHotWords() throws Exception {
        // EventBus posts SubscriberExceptionEvent when a subscriber method throws. A failure in
        // the activity's handler for the sticky event therefore shows up as receiver.error instead
        // of only being logged.
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        // Type 18 with null data is posted sticky before the activity exists, so the activity can
        // only receive it through sticky delivery when it registers.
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
        SearchListActivity activity = open("topic/list", true, null);
        search(activity, "");
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(history().isEmpty());
    }

    @Test
    public void topicPostedFromTheListIsFoundBySearch() throws Exception {
        final SearchListActivity activity = open("topic/list", true, null);
        search(activity, "讨论");
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View add = activity.findViewById(R.id.iv_base_float);
                return add != null && add.getVisibility() == View.VISIBLE;
            }
        });
        activity.findViewById(R.id.iv_base_float).performClick();
        final Activity post = TestUtil.startNext(activity);
        // System.nanoTime makes the word unique, so the later search can match only the topic
        // posted in this run and the exact count of 1 holds.
        String word = "晨读" + System.nanoTime();
        ((EditText) post.findViewById(R.id.content)).setText(word + "打卡");
        post.findViewById(R.id.btn_suggest_commit).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return post.isFinishing();
            }
        });
        search(activity, word);
        waitCount(activity, R.id.rv_base_list, 1);
    }

    public static class Receiver {
        List<SelectResult> selected;
        Throwable error;

        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            error = event.throwable;
        }

        /**
         * EventBus matches subscribers by the erased type CommenEvent, so every CommenEvent
         * reaches here, the type 18 refresh included. Only type 53, the selection sent by
         * add_material, is kept.
         */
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
        SearchListActivity activity = open("material/list", false, "add_material");
        waitCount(activity, R.id.rv_base_list, 10);
        // Scrolled to the end: the second page adds the eleventh.
        ((BaseListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).loadList(false);
        waitCount(activity, R.id.rv_base_list, 11);
        List<?> rows = ((BaseQuickAdapter<?, ?>) adapter(activity, R.id.rv_base_list)).getData();
        // Every row is unchecked first, so the first click sees no selection whatever isCheck the
        // rows arrived with.
        for (Object row : rows) {
            ((JsonObject) row).put("isCheck", false);
        }
        View add = ((ViewGroup) activity.findViewById(R.id.ll_foot_container)).getChildAt(0);
        add.performClick();
        assertEquals("请选择添加的资料", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((JsonObject) rows.get(1)).put("isCheck", true);
        ((JsonObject) rows.get(3)).put("isCheck", true);
        ((JsonObject) rows.get(10)).put("isCheck", true);
        // Indexes 1, 3 and 10 hold uids m2, m4 and m11, and the selection comes back in list
        // order. Subscribers run on the posting thread by default, so receiver.selected is already
        // set when performClick returns.
        add.performClick();
        EventBus.getDefault().unregister(receiver);
        assertEquals(3, receiver.selected.size());
        assertEquals("m2 m4 m11", receiver.selected.get(0).getUid() + " " + receiver.selected.get(1).getUid()
                + " " + receiver.selected.get(2).getUid());
        assertTrue(activity.isFinishing());
    }
}
