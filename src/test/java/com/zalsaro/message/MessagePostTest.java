/*
 * Tests the message list tabs and the comment-post screen against the stub server. tabs() waits
 * until every pager fragment has loaded rows and then returns their titles, with "|" after each
 * tab, for a single string comparison. The comment tests open CommentPostActivity with a url
 * carrying a refer id that no other test used. They write a picture file for the add-image button,
 * and they check the upload, the draft kept between openings, the reply count returned as the
 * result, and the refusals of empty or early posts.
 */
package com.zalsaro.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.R;
import com.zalsaro.TestUtil;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MessageListActivity;
import com.zalsaro.ui.activity.general.CommentPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessagePostTest {

    /** The titles each tab lists once all tabs have loaded. */
    private static List<String> tabs(final MessageListActivity activity, final int count) throws Exception {
        // Asserts the pager's page count before waiting, because the fragment count alone could
        // still grow while loading.
        assertEquals(count, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        final List<String> titles = new ArrayList<>();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll rebuilds the list from scratch, so titles from an earlier, partial
                // poll never remain.
                titles.clear();
                List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
                for (Fragment f : pages) {
                    RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.rv_base_list);
                    List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
                    // Returns false as soon as any tab still has no rows; the final check then
                    // requires exactly count fragments.
                    if (rows.isEmpty()) {
                        return false;
                    }
                    for (Object row : rows) {
                        titles.add(((JsonObject) row).get("title"));
                    }
                    titles.add("|");
                }
                return pages.size() == count;
            }
        });
        return titles;
    }

    @Test
    public void loggedInUserReadsBothTabsNewestFirst() throws Exception {
        TestUtil.login("13800000001", "123456");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // Logged in, the user sees a second tab of letters. Each tab lists its titles newest
        // first.
        assertEquals("[考试提醒, 李四的来信, 系统通知, |, 回复李四, 给王五, |]", tabs(activity, 2).toString());
    }

    @Test
    public void loggedOutUserHasOnlyTheReadTab() throws Exception {
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        assertEquals("[考试提醒, 系统通知, |]", tabs(activity, 1).toString());
    }

    /**
     * nanoTime gives each test instance a new refer id, so the expected reply_count of 1 holds
     * because the test posts the first comment under it.
     */
    private final String referId = "t" + System.nanoTime();

    private ActivityController<CommentPostActivity> openCommentPost() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentPostActivity.class)
                .putExtra("url", "comment/post?refer_id=" + referId);
        return Robolectric.buildActivity(CommentPostActivity.class, intent).setup();
    }

    private static EditText content(CommentPostActivity activity) {
        return (EditText) activity.findViewById(R.id.content);
    }

    /**
     * The screen finishes itself after a successful post, so finishing marks the end of the round
     * trip.
     */
    private static void submit(final CommentPostActivity activity) throws Exception {
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Writes a small file into the public pictures folder for the add-image click to pick up. Its
     * bytes are the text "picture", which is read back after the upload.
     */
    private static void addPicture() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Files.write(new File(dir, "pic.png").toPath(), "picture".getBytes("UTF-8"));
    }

    @Test
    public void commentWithTextAndUploadedPictureReturnsReplyCount() throws Exception {
        addPicture();
        final CommentPostActivity activity = openCommentPost().get();
        activity.findViewById(R.id.iv_add_image).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.isUploading() && !activity.getImages().isEmpty();
            }
        });
        // getImages holds the server path of the upload. Fetching that path returns the stored
        // bytes, which proves the picture's content reached the server.
        assertEquals("picture", TestUtil.post(activity.getImages(), ""));
        content(activity).setText("好文章");
        // The counter shows typed characters against the limit: 好文章 is 3 of 200.
        assertEquals("3/200", ((TextView) activity.findViewById(R.id.tv_suggest_word_count)).getText().toString());
        submit(activity);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("reply_count", -1));
    }

    @Test
    public void draftIsRestoredOnReopenKeptThroughAnEditAndClearedAfterPosting() throws Exception {
        // The draft mixes a newline with HTML-like characters so that any escaping or reformatting
        // on restore would show up.
        ActivityController<CommentPostActivity> first = openCommentPost();
        content(first.get()).setText("草稿\n<b>A&B</b>");
        first.pause().stop().destroy();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CommentPostActivity.class)
                .putExtra("url", "topic/edit").putExtra("is_edit", true).putExtra("value", "<p>旧主题</p>");
        // An edit-mode screen with its own url and value is opened and closed between the two
        // openings; the comment draft must survive it unchanged.
        Robolectric.buildActivity(CommentPostActivity.class, edit).setup().pause().stop().destroy();
        ActivityController<CommentPostActivity> second = openCommentPost();
        assertEquals("草稿\n<b>A&B</b>", content(second.get()).getText().toString());
        submit(second.get());
        second.pause().stop().destroy();
        // After a successful post, a newly opened screen starts empty.
        assertEquals("", content(openCommentPost().get()).getText().toString());
    }

    @Test
    public void emptyPostAndPostWhileUploadingAreRefused() throws Exception {
        addPicture();
        CommentPostActivity activity = openCommentPost().get();
        // With no text, the post is refused by a toast before anything is sent.
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_add_image).performClick();
        // runOneTask steps the looper one task at a time, so the test stops while the upload is
        // still running, whereas idle() could run it to the end.
        while (!activity.isUploading()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        content(activity).setText("文字");
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        // A post with text is still refused while the picture uploads, and the screen stays open.
        assertEquals("图片正在上传，请稍候", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
