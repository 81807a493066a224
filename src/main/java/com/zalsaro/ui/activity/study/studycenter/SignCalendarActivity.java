/*
 * Shows a monthly sign-in calendar with the user's streak, score and sign-in button, filled from
 * the server's check-in info request. onCreate binds views, registers for events and calls
 * onInitData, which calls loadCheckinInfo. That method clears the shared DayManager day sets,
 * refills them from the response and redraws the calendar. The month picker stores the chosen year
 * and month and reloads. When an EmptyEventWithResult event arrives, changeScore marks the button
 * as used, reloads the data and opens SignDialogActivity with the reward values.
 */
package com.zalsaro.ui.activity.study.studycenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.SignDialogActivity;
import com.zalsaro.widget.WheelPickerView;
import com.zalsaro.widget.calendar.CalendarView;
import com.zalsaro.widget.calendar.DayManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;

/**
 * 功能:签到日历
 */

public class SignCalendarActivity extends CommonActivity {

    /**
     * Preference key under which changeScore stores the time of the last sign-in, in milliseconds.
     */
    private static final String SIGN_TIME = "sign_day";
    @BindView(R.id.tv_sign_day_num)
    TextView mTvSignDayNum;
    @BindView(R.id.tv_sign_get_score)
    TextView mTvSignGetScore;
    @BindView(R.id.tv_sign_score)
    TextView mTvSignScore;
    @BindView(R.id.ll_menu)
    LinearLayout mLlMenu;
    @BindView(R.id.common_title)
    View commonTitle;
    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    @BindView(R.id.iv_menu_common_title)
    ImageView mIvMenuCommonTitle;
    @BindView(R.id.tv_menu_text)
    TextView mTvMenuText;
    @BindView(R.id.ll_sign_title)
    LinearLayout llSignTitle;
    @BindView(R.id.tv_sign_month_title)
    TextView mTvSignMonthTitle;
    @BindView(R.id.calendar_view_sign)
    CalendarView mCalendarViewSign;
    /**
     * Title of the month picked in the wheel. It is null until the user confirms a month with OK.
     */
    private String selectedOption;
    /**
     * Year and month of the month being viewed, taken from the chosen picker option. Both are null
     * until a month is confirmed, and they are sent as request parameters on every load.
     */
    private String year;
    private String month;
    /**
     * Consecutive sign-in day count from the last response.
     */
    private int running;
    /**
     * Read in onCreate from the "study_center" extra. When it equals "study_center", the extra
     * menu row is hidden and the extend list is ignored.
     */
    private String source;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_calendar;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onInitData(boolean reload) {
        super.onInitData(reload);
        loadCheckinInfo();
    }

    /**
     * Runs on the main thread for EmptyEventWithResult events. It is received only while the
     * activity is registered, between onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeScore(EmptyEventWithResult event) {
        //变更积分
        mTvSignGetScore.setText("已签到");
        mTvSignGetScore.setBackgroundResource(R.drawable.bg_gray_radius_px35);
        mTvSignGetScore.setTextColor(getResources().getColor(R.color.color_cac8c8));
        mTvSignGetScore.setEnabled(false);

        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        DayManager.addSignedDay(currentDay);

        // Reloads from the server. loadCheckinInfo clears the shared day sets first and refills
        // them when the response arrives.
        onInitData(false);
        mCalendarViewSign.setCalendar(Calendar.getInstance());

        // 跳转到签到成功界面
        JsonObject jsonObject = event.getResult();
        // Reads the reward values from the event's result. checkin_score is passed to the dialog
        // as its score, while score replaces the total score text.
        String score = jsonObject.get("score");
        String money = jsonObject.get("money");
        String checkinScore = jsonObject.get("checkin_score");
        mTvSignScore.setText(score);
        // Shows the streak as the count from the last load plus one for today.
        mTvSignDayNum.setText("您已连续签到" + (running + 1) + "天");
        PrefHelper.putLong(SIGN_TIME, System.currentTimeMillis());

        Intent intent = new Intent(this, SignDialogActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("score", checkinScore);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_down,R.anim.keep_activity);
    }

    /****************************************** 获取签到信息api对接 ***************************************************/
    private void loadCheckinInfo() {
        //重置缓存数据
        DayManager.clearSignedDays();
        DayManager.clearUnsignedDays();
        // Called at every load, and again after a month is picked, so the cleared day sets are
        // filled only by the latest response.
        UrlHelper urlHelper = new UrlHelper("user/checkinInfo");
        //如果选择的月份不为当前月 需传相应的年月
        urlHelper.putParam("year", year);
        urlHelper.putParam("month", month);
        new HttpHelper(getContext()).request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public boolean onFinished(int code) {
                // Both callbacks only hide the loading indicator and return false.
                hideLoading();
                return false;
            }

            @Override
            public boolean onCacheResult(JsonObject response, int type, boolean hasLocalCacheData) {
                hideLoading();
                return false;
            }

            @Override
            public void onResult(JsonObject response, int type) {
                // Server flag that decides how the days are classified and whether the streak and
                // sign-in button are shown.
                boolean isCurrentMonth = response.getBool("present_month");

                Calendar today = Calendar.getInstance();
                // Taken before today is moved to a picked month, so currentDay always holds the
                // real day of the month, including when another month is displayed.
                int currentDay = today.get(Calendar.DAY_OF_MONTH);

                List<String> signedDays = response.getStringList("data");

                if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month)) {
                    // The server's month is 1-based and Calendar.MONTH is 0-based, so "3" becomes
                    // 2 (March). The day is set to 1 first, so a shorter month does not roll over.
                    today.set(Calendar.DAY_OF_MONTH, 1);
                    today.set(Calendar.MONTH, Integer.valueOf(month)-1);
                    today.set(Calendar.YEAR, Integer.valueOf(year));
                }
                //根据具体的显示月份更新bean集合
                if (isCurrentMonth) {

                    // For the current month only days up to today are classified. For example, if
                    // today is day 5 and data is ["1","3"], days 1 and 3 are signed and 2 and 4
                    // unsigned. Day 5 is left in neither set. Days are matched as unpadded
                    // strings, so "03" would not match day 3.
                    for (int i = 1; i <= currentDay; i++) {
                        if (signedDays.contains(String.valueOf(i))) {
                            DayManager.addSignedDay(i);
                        } else if (i != currentDay) {
                            DayManager.addUnsignedDay(i);
                        }
                    }
                } else {
                    // For any other month every day is classified. getActualMaximum gives the
                    // month's real length, for example 28 for February in a non-leap year.
                    for (int i = 1; i <= today.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                        if (signedDays.contains(String.valueOf(i))) {
                            DayManager.addSignedDay(i);
                        } else {
                            DayManager.addUnsignedDay(i);
                        }

                    }
                }
                //更新数据后刷新当月
                mCalendarViewSign.setCalendar(today);

                JsonObject activityInfo = response.getJsonObject("activity");
                if (activityInfo != null) {
                    String title = activityInfo.get("title");
                    final String action = activityInfo.get("action");
                    final String actionUrl = activityInfo.get("action_url");
                    // Checks the real current day against this response's list, so the button
                    // shows as used only when today appears in it.
                    if (signedDays.contains(String.valueOf(currentDay))) {
                        //今天已签到
                        mTvSignGetScore.setText(title);
                        mTvSignGetScore.setBackgroundResource(R.drawable.bg_gray_radius_px35);
                        mTvSignGetScore.setTextColor(getResources().getColor(R.color.color_cac8c8));
                        mTvSignGetScore.setEnabled(false);
                    } else {
                        // When today is not signed, the button runs the server-supplied action.
                        mTvSignGetScore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.openAction(getContext(), action, actionUrl);
                            }
                        });
                    }
                    mTvSignGetScore.setVisibility(View.VISIBLE);
                } else {
                    mTvSignGetScore.setVisibility(View.INVISIBLE);
                }

                // The score block sets the total score text and makes it open its own action.
                JsonObject score = response.getJsonObject("score");
                if (score != null) {
                    final String scoreAction = score.get("action");
                    final String scoreActionUrl = score.get("action_url");
                    mTvSignScore.setText(score.get("title"));
                    mTvSignScore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.openAction(getContext(), scoreAction, scoreActionUrl);
                        }
                    });
                }

                // Kept in a field because changeScore shows it plus one for today after signing.
                running = response.getInt("running");
                mTvSignDayNum.setText("您已连续签到" + running + "天");

                // Each option describes a month with title, year and month fields. The picker
                // lists the titles in the same order, so one index selects from both lists.
                final List<JsonObject> options = response.getList("options");

                if (options.size() > 0) {
                    // 处理签到月份
                    final List<String> titleList = new ArrayList<>();
                    // No scheduler is given, so the collect runs on this thread and titleList is
                    // filled before the month title is set just below.
                    Observable.from(options).collect(new Func0<List<String>>() {
                                @Override
                                public List<String> call() {
                                    return new ArrayList<>();
                                }
                            }, new Action2<List<String>, JsonObject>() {
                                @Override
                                public void call(List<String> strings, JsonObject jsonObject) {
                                    strings.add(jsonObject.get("title"));
                                }
                            })
                            .subscribe(new Action1<List<String>>() {
                                @Override
                                public void call(List<String> strings) {
                                    titleList.clear();
                                    titleList.addAll(strings);
                                }
                            });

                    // Until a month is confirmed, the first option's title is shown.
                    mTvSignMonthTitle.setText(String.valueOf(TextUtils.isEmpty(selectedOption) ? titleList.get(0) : selectedOption));
                    llSignTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // wheel title
                            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

                            // A new wheel dialog is built on every tap, starting from the current
                            // titleList and selectedOption.
                            final View dialogView = layoutInflater.inflate(R.layout.wheel_view, null);
                            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                            tvTitle.setText("签到日期选择");

                            WheelPickerView wheelPicker = (WheelPickerView) dialogView.findViewById(R.id.wheel_view_wv);
                            wheelPicker.setItems(titleList);
                            // selectedOption is null until the user has picked a month with OK.
                            wheelPicker.setSelectedItem(selectedOption);
                            // The wheel's position is taken only on OK; a dialog closed without OK
                            // leaves the selection, year and month as they were.
                            final int[] picked = {-1};
                            wheelPicker.setOnScrollListener(new WheelPickerView.OnScrollListener() {
                                @Override
                                public void onScroll(int position, String item) {
                                    picked[0] = position;
                                }
                            });

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
                            builder.setView(dialogView)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // If no scroll callback came, picked stays at -1. OK
                                            // then reloads the same year and month.
                                            if (picked[0] >= 0) {
                                                selectedOption = titleList.get(picked[0]);
                                                year = options.get(picked[0]).get("year");
                                                month = options.get(picked[0]).get("month");
                                            }
                                            //选择相应的月份请求签到信息
                                            loadCheckinInfo();
                                            // The dialog is only dismissed by OK, after the reload
                                            // has been started.
                                            dialog.dismiss();
                                        }
                                    }).show();

                        }
                    });
                }

                // Runs after the activity block above, so for a month other than the current one
                // the button and streak are hidden whatever that block set.
                mTvSignDayNum.setVisibility(isCurrentMonth ? View.VISIBLE : View.GONE);
                mTvSignGetScore.setVisibility(isCurrentMonth ? View.VISIBLE : View.GONE);
                //如果不是从学习中心跳转过来的 显示扩展菜单
                mLlMenu.setVisibility(TextUtils.equals(source, "study_center") ? View.GONE : View.VISIBLE);

                if (!TextUtils.equals(source, "study_center")) {
                    final List<JsonObject> extendList = response.getList("extend");
                    if (extendList.size() > 0) {
                        mLlMenu.setVisibility(View.VISIBLE);
                        // Old entries are removed so that repeated loads do not add duplicate menu
                        // items.
                        mLlMenu.removeAllViews();

                        for (int i = 0; i < extendList.size(); i++) {
                            final JsonObject item = extendList.get(i);


                            TextView tv = new TextView(getActivity());
                            //添加权重
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.weight = 1;
                            layoutParams.bottomMargin = Utils.dpToPx(HSApplication.getAppContext(), 30);
                            tv.setLayoutParams(layoutParams);
                            mLlMenu.addView(tv);
                            tv.setGravity(Gravity.CENTER);
                            tv.setText(item.get("title"));
                            // Text size is set in pixels from a dp conversion, so it scales with
                            // screen density.
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dpToPx(HSApplication.getAppContext(), 28));
                            tv.setTextColor(getResources().getColor(R.color.white));
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // item is final per loop pass, so each entry opens its own
                                    // action and URL.
                                    Utils.openAction(getActivity(), item.get("action"), item.get("action_url"));
                                }
                            });

                        }
                    } else {
                        mLlMenu.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before setupTitleBar and the first load, both of which use them.
        unbinder = ButterKnife.bind(this);
        // Registers changeScore for events. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setupTitleBar();
        // Must be read before onInitData, because the response handler uses source to decide on
        // the menu row.
        source = getIntent().getStringExtra("study_center");
        onInitData(true);
    }

    private void setupTitleBar() {
        mTvTitleCommon.setText("今日打卡");
        mIvBackCommon.setVisibility(View.VISIBLE);
        mIvMenuCommonTitle.setVisibility(View.GONE);
        mTvMenuText.setVisibility(View.GONE);
        commonTitle.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        mIvBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the title opens the sign-in dialog with fixed values of "1" for money and score.
        mTvTitleCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignDialogActivity.class);
                intent.putExtra("money", "1");
                intent.putExtra("score", "1");
                startActivity(intent);
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the views and stops event delivery, so changeScore cannot run against a
        // destroyed activity.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);

    }
}
