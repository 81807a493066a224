/*
 * Drives the check-in calendar screen against the stub server and checks the day marks, the
 * running-day counter, the sign button and the reward dialog. Each test logs in, then opens
 * SignCalendarActivity through open(), which waits until the counter text is filled. It then
 * compares DayManager's signed and missed days with the days the server's checkinInfo answer
 * lists. mController holds the opened activity so close() can tear it down after each test.
 * Check-ins persist on the server for the whole run, so each test needs its own user: 1002 signs
 * in here, 1003 only reads, and 1001 is signed in by a direct checkin post before its screen
 * opens.
 */
package com.zalsaro.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.TestUtil;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.study.studycenter.SignCalendarActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.SignDialogActivity;
import com.zalsaro.widget.calendar.DayManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Check-in calendar. Check-ins stay recorded for the run: 1002 signs in, 1003 never, 1001 before.
 */
@RunWith(RobolectricTestRunner.class)
public class SignCalendarTest {

    /**
     * Set by open(); it stays null when a test fails before opening the screen, which is why
     * close() checks it.
     */
    private ActivityController<SignCalendarActivity> mController;

    @After
    public void close() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /**
     * setup() runs create, start and resume before the wait. A filled tv_sign_day_num is taken as
     * the sign that the calendar data has loaded; without the wait, assertions would read the
     * empty initial views.
     */
    private SignCalendarActivity open(Intent intent) throws Exception {
        mController = Robolectric.buildActivity(SignCalendarActivity.class, intent).setup();
        final SignCalendarActivity activity = mController.get();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.tv_sign_day_num).length() > 0;
            }
        });
        return activity;
    }

    private static String text(SignCalendarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The form is appended raw after the token, so a nonempty form must start with "&", as in
     * "&year=Y&month=M". With an empty form, the second test treats the answer as the current
     * month.
     */
    private static JSONArray signedDays(String form) throws Exception {
        return new JSONObject(TestUtil.post("user/checkinInfo", "token=" + HSApplication.getUser().getToken() + form)).getJSONArray("data");
    }

    /**
     * Matches on the JSON text instead of parsing it, so a day counts only when it is stored as a
     * quoted string. The quotes bound the match: day 1 looks for "1" with its quotes and does not
     * hit "11".
     */
    private static boolean contains(JSONArray days, int day) {
        return days.toString().contains("\"" + day + "\"");
    }

    @Test
    public void signInFromTabMarksTodayAndOpensDialog() throws Exception {
        // 1002 is the user whose sign-in this test performs, and it is performed only once in the
        // run.
        TestUtil.login("13800000002", "654321");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tab row is built from the loaded data, so the label must appear before the
                // loop below can find it.
                return TestUtil.visibleText(main.getWindow().getDecorView()).contains("签到日历");
            }
        });
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs);
        // Clicks each tab whose label matches; the intent it starts is passed to open(), so the
        // calendar is built the way the tab launches it.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("签到日历".equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        final SignCalendarActivity activity = open(shadowOf(main).getNextStartedActivity());
        // Keeps only the digits of the counter text, so "您已连续签到4天" gives 4, and after signing the
        // expected text reads 5.
        int running = Integer.parseInt(text(activity, R.id.tv_sign_day_num).replaceAll("\\D", ""));

        activity.findViewById(R.id.tv_sign_get_score).performClick();
        // Set by the reload after signing.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.tv_sign_get_score).equals("今日已签到");
            }
        });
        // Today's day of the month is taken from the device clock, which is the same clock that
        // DayManager's month is built on.
        assertTrue(DayManager.isSigned(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        assertEquals("您已连续签到" + (running + 1) + "天", text(activity, R.id.tv_sign_day_num));
        assertFalse(activity.findViewById(R.id.tv_sign_get_score).isEnabled());
        // Signing in starts the reward dialog as an activity. startNext builds it from the last
        // started intent, and the shown text is the failure message.
        Activity dialog = TestUtil.startNext(activity);
        String shown = TestUtil.visibleText(dialog.getWindow().getDecorView());
        assertTrue(shown, dialog instanceof SignDialogActivity && shown.contains("+5 积分") && shown.contains("0.10 元"));
    }

    @Test
    public void marksCurrentMonthUpToTodayThenPickedMonthWhole() throws Exception {
        // 1003 never signs in, so the server's list of days for this user stays unchanged
        // throughout the run.
        TestUtil.login("13800000003", "111111");
        SignCalendarActivity activity = open(new Intent());
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        JSONArray days = signedDays("");
        // A listed day only counts as signed up to today. For example, with today being the 10th,
        // a listed 12th must not be marked.
        for (int day = 1; day <= now.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            boolean signed = day <= today && contains(days, day);
            assertEquals("day " + day, signed, DayManager.isSigned(day));
            // Today, still open for signing, and later days are not missed.
            assertEquals("day " + day, day < today && !signed, DayManager.isUnsigned(day));
        }
        // The sign button shows only while the current month is displayed; the check after the
        // month switch expects it gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sign_get_score).getVisibility());

        // Drag the wheel up by one item: the month before.
        activity.findViewById(R.id.ll_sign_title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View wheel = dialog.findViewById(R.id.wheel_view_wv);
        // The wheel's item height is taken as 40 dp and converted to pixels, for example 80 px at
        // density 2.
        float itemHeight = 40 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // DOWN at y 150 and UP one item height higher, with the same timestamps, make a single
        // upward drag that turns the wheel by one item.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 150 - itemHeight, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final View button = activity.findViewById(R.id.tv_sign_get_score);
        // Switching to a past month hides the sign button, so its GONE state marks that the reload
        // for that month is done.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getVisibility() == View.GONE;
            }
        });
        // Steps back one month from today, so January gives December of the year before.
        // Calendar.MONTH starts at 0, hence the +1 to match the title.
        Calendar before = Calendar.getInstance();
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.MONTH, -1);
        int year = before.get(Calendar.YEAR);
        int month = before.get(Calendar.MONTH) + 1;
        assertEquals(year + "年" + month + "月", text(activity, R.id.tv_sign_month_title));
        days = signedDays("&year=" + year + "&month=" + month);
        // A past month has no today exception, so every day must be either signed or missed, never
        // both and never neither.
        for (int day = 1; day <= before.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            assertEquals("day " + day, contains(days, day), DayManager.isSigned(day));
            assertEquals("day " + day, !contains(days, day), DayManager.isUnsigned(day));
        }
        // The running-day counter belongs to the current month only and is hidden while another
        // month is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sign_day_num).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void secondSignInSameDayIsRefusedAndPostsNothing() throws Exception {
        // 1001 is signed in by a direct post before the screen opens, so the screen must show
        // today as already done.
        TestUtil.login("13800000001", "123456");
        TestUtil.post("user/checkin", "token=" + HSApplication.getUser().getToken());
        SignCalendarActivity activity = open(new Intent());
        assertEquals("今日已签到", text(activity, R.id.tv_sign_get_score));
        // The extended menu's text is 28 dp on a dense screen too.
        TextView rules = (TextView) ((ViewGroup) activity.findViewById(R.id.ll_menu)).getChildAt(0);
        assertEquals("规则", rules.getText().toString());
        // xhdpi has density 2, so 28 dp is about 56 px; the 0.5 px tolerance absorbs rounding.
        assertEquals(Utils.dpToPx(activity, 28), rules.getTextSize(), 0.5f);

        // Fires the sign_in action by its route name, bypassing the disabled button. The server
        // refuses, and only the toast shows it.
        Utils.openAction(activity, "sign_in", "user/checkin");
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused sign-in must not start the reward dialog, and the button text must stay the
        // same.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("今日已签到", text(activity, R.id.tv_sign_get_score));
    }
}
