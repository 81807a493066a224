/*
 * Robolectric tests for question practice on sets 1, 2 and 99 of the stub server. A seeded cache
 * copy of set 1 is shown first and then replaced by the six-page network build. Tests tap options
 * inside the pager's page fragments and let the main looper run for a fixed time, then read the
 * answer card's counts. Stored answers are read from QuestionAnswerDBHelper and the saved position
 * from PrefHelper under the set's URL. Position keys are "page||item", where the item is the index
 * within a group page, as the card test shows with 5||0 and 5||1.
 */
package com.zalsaro.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.TestUtil;
import com.zalsaro.adapter.CustomFragmentStateAdapter;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.database.QuestionAnswerDBHelper;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.question.QuestionShowActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Question practice on set 1 of the stub server: sections, single questions and a group. */
@RunWith(RobolectricTestRunner.class)
public class QuestionShowTest {

    /**
     * The set URL is also the PrefHelper key of the saved position and the uid given to the
     * screen.
     */
    private static final String SET = "question/list?set_id=1";

    /** A cached one-page copy of the set: shown first, so 6 pages mean the network build (the last). */
    private static void seedCache() {
        // Valid for 600 seconds, so the cached copy is still shown before the network answer
        // replaces it.
        LocalJsonCache.putCache(new UrlHelper(SET).getCacheKey(),
                Utils.encode("{\"list\":[{\"node_type\":0,\"list\":[{\"title\":\"t\"}]}]}"), 600);
    }

    private static QuestionShowActivity loaded(Activity activity) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Six pages only come from the network build; the seeded copy has one page.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 6;
            }
        });
        return (QuestionShowActivity) activity;
    }

    private static QuestionShowActivity open() throws Exception {
        seedCache();
        return loaded(openSet(SET));
    }

    /** The first TextView whose text is the word or starts with it and a space. */
    private static TextView find(View view, String word) {
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        // Matches the exact word or the word followed by a space, so "A." finds "A. text" but not
        // "A.x".
        if (word.equals(text) || text != null && text.startsWith(word + " ")) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(QuestionShowActivity activity, int page, String word) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Searches only the view of the fragment at that page, so a page that has not been built
        // would fail here.
        find(((CustomFragmentStateAdapter) pager.getAdapter()).getItem(page).getView(), word).performClick();
        // Advances the main looper by 500 ms so delayed work after the click runs before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void confirm(String button) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static String card(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Right count, error count and "answered/total" from the card's header.
        return text(decor, R.id.tv_right_num) + " " + text(decor, R.id.tv_error_num) + " " + text(decor, R.id.tv_index_num);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Every stored answer. */
    private static String stored() {
        // A null filter returns every answer; columns 0 and 1 give the question id and the answer.
        Cursor cursor = QuestionAnswerDBHelper.getInstance(HSApplication.getAppContext()).queryAnswers(null);
        StringBuilder answers = new StringBuilder();
        while (cursor.moveToNext()) {
            answers.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(' ');
        }
        cursor.close();
        return answers.toString().trim();
    }

    @Test
    public void answersFromTheMainTabCountOnTheCardAndAreStored() throws Exception {
        seedCache();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(main.getWindow().getDecorView(), "题库练习") != null;
            }
        });
        find(main.getWindow().getDecorView(), "题库练习").performClick();
        QuestionShowActivity activity = loaded(TestUtil.startNext(main));
        // Page 1 holds a single-choice question, which one tap answers and stores.
        tap(activity, 1, "B.");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
        tap(activity, 4, "A.");
        tap(activity, 4, "B.");
        // On the multi-choice page, A and B only mark the options; the confirm stores them
        // together as AB.
        tap(activity, 4, "确定");
        activity.findViewById(R.id.index_image).performClick();
        // One right, one wrong, 2 of 5 answered.
        assertEquals("1 1 2/5", card(activity));
        assertEquals("q101=B q103=AB", stored());
        // The set's position is stored as "5||0" under the set URL.
        assertEquals("5||0", PrefHelper.getString(SET));
    }

    private static QuestionShowActivity openSet(String set) {
        Intent intent = new Intent(HSApplication.getAppContext(), QuestionShowActivity.class);
        intent.putExtra("url", set).putExtra("uid", set);
        return Robolectric.buildActivity(QuestionShowActivity.class, intent).setup().get();
    }

    /** Set 2: a single question, then a group of node type 3. */
    @Test
    public void storedAnswerInAGroupOfTypeThreeCountsOnTheCard() throws Exception {
        // Stored before the screen opens, so the card counts it from the database.
        QuestionAnswerDBHelper.getInstance(HSApplication.getAppContext()).saveAnswer("q203", "B");
        QuestionShowActivity activity = openSet("question/list?set_id=2");
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        activity.findViewById(R.id.index_image).performClick();
        // The stored answer counts as one right and 1 of 3 answered.
        assertEquals("1 0 1/3", card(activity));
    }

    @Test
    public void fontSizeChangedBeforeAnyQuestionLoadedIsStored() throws Exception {
        // Set 99 does not exist; the menu still works with no question loaded.
        QuestionShowActivity activity = openSet("question/list?set_id=99");
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "题库不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.ll_menu);
        // The last child of the menu opens the font-size popup.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        SeekBar bar = (SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.seekbar);
        bar.setProgress(5);
        // setProgress does not call onStopTrackingTouch, so it is called by hand; that is where
        // the level is stored.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(2, PrefHelper.getInt("key_question_zoom_level", 0));
    }

    @Test
    public void applyChoiceIgnoresCaseOfOneLetterAndOrderOfSeveral() throws Exception {
        QuestionShowActivity activity = open();
        String[][] cases = { { "B", "b", "1" }, { "B", "A", "-1" }, { "B", "", "0" }, { "AC", "CA", "1" },
                { "AC", "ACD", "-1" }, { "AC", "ac", "-1" } };
        for (String[] c : cases) {
            // An inner class, created on the activity. result is a string: "1" right, "-1" wrong,
            // "0" unanswered.
            QuestionShowActivity.QuestionInfo info = activity.new QuestionInfo("0||0", c[0], null);
            info.applyChoice(c[1]);
            assertEquals(c[0] + " vs " + c[1], c[2], info.result);
        }
    }

    @Test
    public void answerCardHasSectionsWithPositionKeysOfPagesAndGroupItems() throws Exception {
        QuestionShowActivity activity = open();
        activity.findViewById(R.id.index_image).performClick();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.gridview);
        StringBuilder cells = new StringBuilder();
        // Starts at 1, skipping the first child of the card container, which is not a section.
        for (int i = 1; i < container.getChildCount(); i++) {
            ViewGroup section = (ViewGroup) container.getChildAt(i);
            cells.append(((TextView) section.getChildAt(0)).getText()).append(':');
            GridView grid = (GridView) section.getChildAt(1);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                View cell = grid.getAdapter().getView(j, null, grid);
                cells.append(' ').append(text(cell, R.id.tv_card_name)).append('=').append(text(cell, R.id.position));
            }
            cells.append(';');
        }
        // Section 一 has pages 1 and 2. Section 二 has page 4 and the two items of the group on page
        // 5.
        assertEquals("一、单项选择题: 1=1||0 2=2||0;二、多项选择题: 3=4||0 4=5||0 5=5||1;", cells.toString());
    }

    @Test
    public void resumesAtSavedPositionAndClearingWipesAnswersAndPosition() throws Exception {
        QuestionAnswerDBHelper db = QuestionAnswerDBHelper.getInstance(HSApplication.getAppContext());
        db.saveAnswer("q101", "B");
        db.saveAnswer("q105", "A");
        // A saved position makes the screen offer the earlier record in a dialog before it
        // resumes.
        PrefHelper.putString(SET, "5||1");
        final QuestionShowActivity activity = open();
        assertTrue(TestUtil.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("答题记录"));
        confirm("继续");
        // "继续" resumes on page 5, the page of the saved key 5||1.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        activity.findViewById(R.id.index_image).performClick();
        assertEquals("1 1 2/5", card(activity));

        activity.findViewById(R.id.delete_answer).performClick();
        confirm("是");
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Clearing runs after the confirm, so the card is polled until all counts are
                // zero.
                return card(activity).equals("0 0 0/5");
            }
        });
        assertEquals("", stored());
        // Clearing removes both the stored answers and the saved position.
        assertEquals("", PrefHelper.getString(SET));
    }
}
