/*
 * Tests the course detail screen against stub courses: opening it from the main tab or directly by
 * uid, checking the bound texts, prices, grid columns and hidden sections, and following the
 * teacher and version links. loaded() is the shared sync point. It pumps the looper until
 * content_view becomes visible, which the tests take as binding done, then returns swipe_layout so
 * later lookups stay inside the detail. Stub uid 2 is a group-buying course with a column-less
 * version grid, and uid 3 lacks most optional data.
 */
package com.zalsaro.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.TestUtil;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.study.TeamTeacherActivity;
import com.zalsaro.ui.activity.study.course.CourseDetailActivity;
import com.zalsaro.ui.fragment.CourseDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    /** Waits until the course detail of the activity has been bound and returns its root view. */
    private static View loaded(final Activity activity) throws Exception {
        // content_view can be absent until the fragment has inflated, so a null view counts as not
        // loaded yet.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View content = activity.findViewById(R.id.content_view);
                return content != null && content.getVisibility() == View.VISIBLE;
            }
        });
        return activity.findViewById(R.id.swipe_layout);
    }

    private static View open(String uid) throws Exception {
        // The uid extra selects which stub course the screen requests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("uid", uid);
        return loaded(Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void courseTabShowsCourseAndOpensTeamAndMeal() throws Exception {
        // No login is needed; the course tab is expected for a logged-out user too.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUtil.visibleText(main.getWindow().getDecorView()).contains("课程详情");
            }
        });
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.ll_tabs);
        // Clicks each tab labeled 课程详情; startNext then builds the activity that click started.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals("课程详情")) {
                tabs.getChildAt(i).performClick();
            }
        }
        Activity course = TestUtil.startNext(main);
        View root = loaded(course);
        String text = TestUtil.visibleText(root);
        // A single combined check with the whole visible text as its message, so a failure shows
        // everything that was bound.
        assertTrue(text, text.contains("公务员考试系统精讲班") && text.contains("￥199") && text.contains("￥299")
                && text.contains("立即开通") && text.contains("QQ群：612345678") && text.contains("公考名师团")
                && text.contains("满199减20") && text.contains("系统讲解全部考点"));
        // The stub course has one image, so exactly one child view is expected in the container.
        assertEquals(1, ((LinearLayout) root.findViewById(R.id.img_container)).getChildCount());
        GridView grid = (GridView) root.findViewById(R.id.course_ver);
        assertEquals(2, grid.getNumColumns());

        root.findViewById(R.id.teacher_introduce).performClick();
        // The teacher section opens the team screen, whose list loads on its own; hence the wait
        // for a teacher line.
        final Activity team = TestUtil.startNext(course);
        assertEquals(TeamTeacherActivity.class, team.getClass());
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUtil.visibleText(team.getWindow().getDecorView()).contains("王老师：行测讲师");
            }
        });

        // The third version opens the meal through the router's meal_detail form.
        grid.performItemClick(null, 2, 2);
        // The meal screen uses the same content_view and swipe_layout ids, so loaded() also serves
        // as its wait.
        String meal = TestUtil.visibleText(loaded(TestUtil.startNext(course)));
        assertTrue(meal, meal.contains("公考全程套餐") && meal.contains("共包含2门课程") && meal.contains("￥298"));
    }

    @Test
    public void groupBuyingShowsGroupPriceFirstAndHidesValidity() throws Exception {
        View root = open("2");
        assertEquals("￥69", text(root, R.id.top_show_price));
        assertEquals("￥99", text(root, R.id.top_origin_price));
        assertEquals("3人拼团价", text(root, R.id.tv_course_course_member));
        // For a group-buying course the validity line stays hidden, while the group price leads
        // and the original price follows.
        assertTrue(!shown(root, R.id.course_time));
    }

    @Test
    public void versionGridWithoutColumnsGetsOneColumn() throws Exception {
        View root = open("2");
        // Course 2's version data gives no column count, and the grid falls back to a single
        // column.
        assertEquals(1, ((GridView) root.findViewById(R.id.course_ver)).getNumColumns());
    }

    @Test
    public void answerArrivingAfterTheViewIsDestroyedIsNotBound() throws Exception {
        // Loads course 1, starts a refresh, and detaches the fragment at once so its views are
        // torn down while the request is in flight. The test has no assertion and fails only if
        // the late answer throws while the looper is pumped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("uid", "1");
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        loaded(activity);
        // The fragment is expected to sit directly in the activity's content frame.
        CourseDetailFragment fragment = (CourseDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        fragment.refresh(true);
        // commitNow detaches synchronously, so the views are gone before the looper can deliver
        // the answer.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // The answer arrives meanwhile; binding it to the unbound views would throw here.
        final long end = System.currentTimeMillis() + 1500;
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    @Test
    public void absentDataHidesItsSections() throws Exception {
        View root = open("3");
        assertEquals("行测速算入门", text(root, R.id.course_name));
        int[] hidden = {R.id.top_origin_price, R.id.notice_view, R.id.update_view, R.id.add_group_view,
                R.id.qq_group_desc_view, R.id.teacher_introduce, R.id.img_container, R.id.course_introduce_view,
                R.id.course_expire_view, R.id.coupon_area, R.id.all_ver, R.id.tv_total_contain};
        for (int id : hidden) {
            // The resource entry name is the failure message, naming which section stayed visible.
            assertTrue(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), !shown(root, id));
        }
    }
}
