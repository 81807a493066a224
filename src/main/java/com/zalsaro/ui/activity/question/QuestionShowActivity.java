/*
 * Shows a set of exam questions as pages of a ViewPager, built from a JSON list that HttpHelper
 * fetches from the intent's url, and scores the answers saved through QuestionAnswerDBHelper. Each
 * response goes from onResult to handleQuestionData and then to populateQuestions, which loads the
 * saved answers and makes two passes over the items. The first pass builds one QuestionInfo per
 * answerable question plus the QuestionType sections; the second builds one page per item and
 * scores each saved answer as its page is added. A "page||item" key ties together the pages, the
 * answer card grid and the resume record, which PrefHelper stores under the intent's uid. Page
 * jumps go through the handler as message 1 (card click or resume), 2 (after an answer) or 3
 * (delayed item selection), and the rightCount and errorCount fields are shared with
 * QuestionInfo.applyChoice and shown on the answer card.
 */
package com.zalsaro.ui.activity.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.BaseComplexTextAdapter;
import com.zalsaro.adapter.ComplexContentAdapter;
import com.zalsaro.adapter.ContentAdapter;
import com.zalsaro.adapter.CustomFragmentStateAdapter;
import com.zalsaro.adapter.GridViewAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.database.QuestionAnswerDBHelper;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.pref.ThemePref;
import com.zalsaro.service.QuestionService;
import com.zalsaro.ui.fragment.QuestionContentFragment;
import com.zalsaro.ui.fragment.QuestionDescirbeFragment;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements HttpListener for request id 1, and FontSizeSetting so that question fragments can
 * change the text zoom through onFontSizeChanged.
 */
public class QuestionShowActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener,
        QuestionContentFragment.FontSizeSetting {

    /**
     * Holds the answer card. The index button and the back key show either it or questionPager,
     * one at a time.
     */
    private ScrollView indexScrollView;
    private TextView showAnswerTab;
    private TextView exerciseTab;
    private ImageView guideView;
    private ViewPager questionPager;
    private LinearLayout gridContainer;
    private View refreshView;
    /**
     * Built from the intent's url. requestData adds data_ver to it, and clearLocalCache uses it as
     * the cache key.
     */
    private UrlHelper urlHelper;

    /**
     * Parallel to pageFragments: both get one entry per page in the same order, so one pager index
     * picks from both lists.
     */
    private List<BaseComplexTextAdapter> pageAdapters = new ArrayList<BaseComplexTextAdapter>();
    private List<CommonFragment> pageFragments = new ArrayList<CommonFragment>();
    /**
     * One entry per answerable question, in the same order as answerUids, so one question index
     * selects from both.
     */
    private List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
    /**
     * Answer card sections. After the first pass, each endIndex is the 1-based number of the
     * section's last question.
     */
    private List<QuestionType> questionTypes = new ArrayList<QuestionType>();

    /**
     * Maps a question uid to the user's answer. A fresh map is loaded from the database on each
     * build, and it is updated in memory when an option is picked.
     */
    public Map<String, String> userAnswers;
    public QuestionAnswerDBHelper answerDbHelper;
    /**
     * Uids of every answerable question in the current data, used for the database query, for
     * clearing records and to decide whether the card's summary bar appears.
     */
    private String[] answerUidArray;
    /** 按题目顺序排列的 uid */
    private ArrayList<String> answerUids;

    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
    private boolean hasPendingLoad = false;
    /**
     * Pref key for the saved "page||item" resume position, taken from the intent's uid extra. When
     * it is empty, no position is saved.
     */
    private String recordKey;
    private boolean hasLoaded = false;
    private int nextAnswerIndex = 0;
    private int loadedCount = 0;
    /**
     * Set once the start position or the resume dialog has been handled, so later rebuilds neither
     * jump nor ask again.
     */
    private boolean resumeHandled = false;
    /**
     * Cleared after the first successful build, which is the only build that triggers an automatic
     * refresh.
     */
    private boolean isFirstLoad = true;
    /**
     * Page shown after the next rebuild. requestData sets it to the current page, and clearing the
     * records resets it to 0.
     */
    private int savedPageIndex;

    /** 引导页资源id */
    private int[] guideDrawables = new int[] { R.drawable.datikanti, R.drawable.shuaxin };
    int guideStep = 0;
    private JsonObject lastData;
    /**
     * Intent extra index_mode, -1 when absent. A value of 1 makes the card cells show titles and
     * gives the pages a total of -1.
     */
    private int indexMode;
    private int startQuestionIndex;
    private int startPartitionIndex;
    private View answerCardView;
    private TextView indexNumView;
    private TextView errorNumView;
    private TextView rightNumView;
    private View deleteAnswerView;
    /**
     * Raised by QuestionInfo.applyChoice and reset to 0 at the start of every handleQuestionData.
     */
    private int rightCount;
    private int errorCount;
    /**
     * Taken from the data's is_err flag. When it is true, leaving the screen does not start
     * QuestionService.
     */
    private boolean isErrorMode;

    /** 选项点击监听 */
    private OnClickItemToNext itemClickListener = new OnClickItemToNext() {

        @Override
        public void onItemToNext(String id, String choice, boolean nextNoEdit, String nextPosition) {
            // nextPosition is the "page||item" key to move to next. Saving it first lets a later
            // visit offer to resume there.
            if (!TextUtils.isEmpty(recordKey)) {
                // 保存答题位置
                PrefHelper.putString(recordKey, nextPosition);
            }
            userAnswers.put(id, choice);
            // Example: "3||1" becomes message 2 with arg1 3 and arg2 1, handled after 300 ms; it
            // turns to page 3 and selects item 1 on it.
            String[] split = nextPosition.split("\\|\\|");
            Message msg = handler.obtainMessage(2, Utils.toInt(split[0]), Utils.toInt(split[1]));
            handler.sendMessageDelayed(msg, 300);
        }
    };

    /** 回调标题下的内容更新 */
    public interface OnClickItemToNext {
        /**
         * 下一个内容并设置回答
         */
        void onItemToNext(String id, String choice, boolean nextNoEdit, String nextPosition);
    }

    /** 返回当前 Activity */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate builds the views. ThemePref mode 1 selects
        // the night style, and any other value the day style.
        setTheme(ThemePref.getThemeMode(this) == 1 ? R.style.NightTheme : R.style.DayTheme);
        super.onCreate(savedInstanceState);

        recordKey = getIntent().getStringExtra("uid");

        answerDbHelper = QuestionAnswerDBHelper.getInstance(HSApplication.getAppContext());

        Observable.just("").subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
            }
        });

        indexScrollView = (ScrollView) findViewById(R.id.scroll);
        indexScrollView.setBackgroundColor(getResources().getColor(R.color.activity_main_bg));

        gridContainer = (LinearLayout) findViewById(R.id.gridview);

        questionPager = (ViewPager) findViewById(R.id.pager);
        // Keeps two pages alive on each side of the current one, the same range that
        // applyZoomLevel and refreshPagesDelayed update.
        questionPager.setOffscreenPageLimit(2);

        refreshView = findViewById(R.id.refresh_btn);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button makes a direct request, which also sends data_ver 0.
                requestData(true);
            }
        });

        showAnswerTab = (TextView) findViewById(R.id.showanswer);
        exerciseTab = (TextView) findViewById(R.id.exercise);
        showAnswerTab.setOnClickListener(this);
        exerciseTab.setOnClickListener(this);
        // The tab state lives in the show_answer pref. It defaults to false, so the exercise tab
        // starts selected.
        boolean showAnswer = PrefHelper.getBoolean("show_answer", false);
        setTabSelected(showAnswerTab, showAnswer);
        setTabSelected(exerciseTab, !showAnswer);

        String url = getIntent().getStringExtra("url");
        urlHelper = new UrlHelper(url);
        bindUrl(urlHelper);

        ImageView indexImage = (ImageView) findViewById(R.id.index_image);
        indexImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridContainer != null) {
                    // Opening the card rebuilds it first, so its counts and cell states match the
                    // current answers.
                    if (indexScrollView.getVisibility() == View.GONE) {
                        refreshAnswerCard(indexMode == 1);
                        Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.index_appear);
                        indexScrollView.setVisibility(View.VISIBLE);
                        indexScrollView.startAnimation(show);
                    } else {
                        indexScrollView.setVisibility(View.GONE);
                        Animation disappear = AnimationUtils.loadAnimation(getContext(), R.anim.index_disappear);
                        indexScrollView.startAnimation(disappear);
                    }
                }
                // The pager is flipped on its own test, so each tap swaps which of the two views
                // is visible.
                if (questionPager != null) {
                    questionPager.setVisibility(questionPager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
        guideView = (ImageView) findViewById(R.id.image);
        showGuideOnce();

        addMenuButton(R.drawable.menu_image_sizeset, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizePopup(v);
            }
        });

        questionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                pageScrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Forces a relayout of the newly selected page's view, if that view has been
                // created yet.
                CommonFragment fragment = pageFragments.get(position);
                if (fragment != null) {
                    View view = fragment.getView();
                    if (view != null) {
                        view.requestLayout();
                    }
                }
            }
        });
    }

    /**
     * 点击底部答题卡的删除按钮显示
     */
    private View.OnClickListener ShowDeleteAnswerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The confirm dialog appears whenever the database helper exists. The no-records toast
            // is reached only when the helper is null and the answer map is empty.
            if (answerDbHelper != null) {
                // 弹出是否清除记录
                CustomDialog.Builder builder = new CustomDialog.Builder(QuestionShowActivity.this);
                builder.setMessage("是否清除答题记录？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清除答案和页面记录
                        clearAnswerRecords();
                    }
                });
                // Not cancelable, so the dialog closes only through yes or no.
                builder.setCancelable(false);
                builder.setNegativeButton("否", null);
                builder.create().show();
            } else if (userAnswers.size() == 0) {
                CustomToast.show("还没有答题记录，快去做题吧");
            }
        }
    };

    /**
     * 点击删除按钮，清除记录
     */
    private void clearAnswerRecords() {
        // 清除保存的答题位置
        PrefHelper.remove(recordKey);
        // 清除当前页面所有答题数据库记录
        answerDbHelper.deleteAnswers(answerUidArray);
        // 清除当前页面记录
        savedPageIndex = 0;
        // 重新加载
        reloadUrl(urlHelper, false);
        // Empties the in-memory answers as well as the stored position and database rows.
        userAnswers.clear();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending page-jump message, so none is handled after the activity is
        // destroyed.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        // QuestionService is started on every exit unless the data was in error mode.
        if (!isErrorMode) {
            startQuestionService();
        }
        super.onDestroy();
    }

    /**
     * 启动答题服务
     */
    private void startQuestionService() {
        startService(new Intent(this, QuestionService.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.question_view;
    }

    /**
     * The guide pref defaults to true and is set to false at once, so the guide shows on the first
     * visit only, even if the user never taps through it.
     */
    private void showGuideOnce() {
        if (PrefHelper.getBoolean("key_questionShow_activity_guide", true)) {
            guideView.setVisibility(View.VISIBLE);
            PrefHelper.putBoolean("key_questionShow_activity_guide", false);
            guideView.bringToFront();
            if (guideStep == 0) {
                guideView.setBackgroundResource(guideDrawables[guideStep]);
            }
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap moves one step: the first tap shows the second image, and the
                    // second tap (guideStep 2) hides the guide.
                    if (++guideStep < 2) {
                        guideView.setBackgroundResource(guideDrawables[guideStep]);
                    } else {
                        guideView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * index is a 0-based questionInfos index and must be below its size. Scoring goes through
     * applyChoice, which also updates the counters.
     */
    public void setAnswerAt(int index, String answer) {
        questionInfos.get(index).applyChoice(answer);
    }

    private MyHandler handler = new MyHandler(this);

    /**
     * Static, with only a weak reference to the activity, so delayed messages do not hold a
     * finished activity in memory. A message that arrives after the activity is collected is
     * dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<QuestionShowActivity> activityRef;

        private MyHandler(QuestionShowActivity activity) {
            activityRef = new WeakReference<QuestionShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QuestionShowActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    /**
     * In every message, arg1 is the page index and arg2 the item to select inside that page.
     */
    public void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            // 答题卡点击或恢复答题位置
            questionPager.setCurrentItem(msg.arg1, false);  // 跳过动画
            refreshPageAt(msg.arg1);
            Message selectMsg = handler.obtainMessage(3, msg.arg1, msg.arg2);
            handler.sendMessageDelayed(selectMsg, 1000);
        } else if (msg.what == 2) {
            // Message 2 follows an answer: the page turns with animation and the item is selected
            // at once.
            questionPager.setCurrentItem(msg.arg1, true);
            refreshPageAt(msg.arg1);
            CommonFragment fragment = pageFragments.get(msg.arg1);
            fragment.selectItem(msg.arg2);
        } else if (msg.what == 3) {
            CommonFragment fragment = pageFragments.get(msg.arg1);
            fragment.selectItem(msg.arg2);
            hideLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page tracking; onPageEnd here pairs with onPageStart in onResume.
        MobclickAgent.onPageEnd("QuestionShowActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QuestionShowActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Before the first build the answer map is still null, and the key is passed on unchanged.
        if (userAnswers == null || indexScrollView == null || questionPager == null) {
            result = super.onKeyDown(keyCode, event);
        } else {
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK: // 返回键
                    // Back with the card open closes the card and shows the pager instead of
                    // leaving. Repeats from a held key fall through to the default handling.
                    if (event.getRepeatCount() == 0 && indexScrollView.getVisibility() == View.VISIBLE) {
                        result = true;
                        indexScrollView.setVisibility(View.GONE);
                        Animation disappear = AnimationUtils.loadAnimation(getContext(), R.anim.index_disappear);
                        indexScrollView.startAnimation(disappear);
                        questionPager.setVisibility(View.VISIBLE);
                    } else {
                        result = super.onKeyDown(keyCode, event);
                    }
                    break;
                default:
                    result = super.onKeyDown(keyCode, event);
                    break;
            }
        }
        return result;
    }

    @Override
    public void onResult(JsonObject data, int requestId) {
        if (requestId == 1) {
            // For request 1, this screen's own, each question's uid.zip in the cache folder is
            // deleted before the data is shown.
            clearCachedImages(data);
        }
        // Every result, for any request id, rebuilds the pages.
        lastData = data;
        handleQuestionData(data);
    }

    /**
     * 删除每道题在缓存目录下的 zip 文件
     * @param data
     */
    private void clearCachedImages(JsonObject data) {
        // Expects a list of items whose own lists hold the questions. Items with a null or empty
        // list are skipped.
        List<JsonObject> list = data.getList();
        for (int i = 0; i < list.size(); i++) {
            JsonObject item = list.get(i);
            List<JsonObject> subList = item.getList();
            if (subList == null || subList.size() == 0) {
                continue;
            }
            for (int j = 0; j < subList.size(); j++) {
                JsonObject question = subList.get(j);
                String uid = question.get("uid");
                String zipPath = Utils.getCachePath() + uid + ".zip";
                Utils.deleteFile(new File(zipPath));
            }
        }
    }

    @Override
    public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
        // For request 1, when there is no local cached data, the refresh button is shown instead
        // of the pager.
        if (requestId == 1 && !hasLocalCacheData) {
            setContentVisible(false);
        }
        return false;
    }

    @Override
    public boolean onFinished(int requestId) {
        // The loading indicator is hidden as soon as a request ends, whatever the result.
        hideLoading();
        return false;
    }

    public void applyZoomLevel(int level) {
        // Stored under key_question_zoom_level. showFontSizePopup reads it back as a SeekBar
        // position offset by 3.
        PrefHelper.putInt("key_question_zoom_level", level);
        // Every single-question page gets the new level, wherever it is.
        for (BaseComplexTextAdapter adapter : pageAdapters) {
            if (adapter instanceof ContentAdapter) {
                adapter.setZoomLevel(level);
            }
        }

        // 更新左右各两页，保证滑动的流畅（题目未加载时没有页）
        if (!pageAdapters.isEmpty() && pageAdapters.get(questionPager.getCurrentItem()) instanceof ComplexContentAdapter) {
            // This part runs only when the current page is a group page. Example: current page 5
            // of 10 updates pages 3 to 7, and a neighbour past either end is skipped.
            int curIndex = questionPager.getCurrentItem();
            pageAdapters.get(curIndex).setZoomLevel(level);

            int tmpIndex = curIndex - 1;
            if (tmpIndex >= 0) {
                pageAdapters.get(tmpIndex).setZoomLevel(level);
            }

            tmpIndex = curIndex - 2;
            if (tmpIndex >= 0) {
                pageAdapters.get(tmpIndex).setZoomLevel(level);
            }

            tmpIndex = curIndex + 1;
            if (tmpIndex < pageAdapters.size()) {
                pageAdapters.get(tmpIndex).setZoomLevel(level);
            }

            tmpIndex = curIndex + 2;
            if (tmpIndex < pageAdapters.size()) {
                pageAdapters.get(tmpIndex).setZoomLevel(level);
            }
        }

    }

    /**
     * 处理答题信息，恢复用户答案
     * @param data
     */
    @Override
    public void handleQuestionData(JsonObject data) {
        // A null result leaves the current pages as they are.
        if (data != null) {
            // 重置计数
            rightCount = 0;
            // Scoring adds to these counters and indexes, so they must start from zero on every
            // rebuild, or a refresh would count each answer twice.
            errorCount = 0;
            nextAnswerIndex = 0;
            loadedCount = 0;

            // 是否从日夜转换mode跳转过来的
            boolean isFromThemeSwitch = PrefHelper.getBoolean("night_or_day_anim", false);
            // The theme-switch flag is read once and then removed, so only the first load after a
            // switch skips the resume dialog.
            PrefHelper.remove("night_or_day_anim");

            showLoading();
            populateQuestions(data);

            // The saved "page||item" key, null or empty when no answer position has been saved.
            final String curRecord = PrefHelper.getString(recordKey);
            // 数据中指定了起始位置
            if (startPartitionIndex != -1 && startQuestionIndex != -1 && !resumeHandled) {
                // startPartitionIndex is used as the page and startQuestionIndex as the item, and
                // both must differ from -1. A position given in the data takes priority over the
                // saved record.
                resumeHandled = true;
                showLoading();
                // 跳转
                Message msg = handler.obtainMessage(1, startPartitionIndex, startQuestionIndex);
                handler.sendMessageDelayed(msg, 300);
            } else if (!TextUtils.isEmpty(curRecord) && !resumeHandled && !isFromThemeSwitch) {
                // The dialog is offered at most once per activity and never right after a theme
                // switch. Choosing cancel leaves the pager on savedPageIndex.
                resumeHandled = true;
                CustomDialog.Builder builder = new CustomDialog.Builder(QuestionShowActivity.this);
                builder.setMessage("检测到本题的答题记录，是否根据记录继续做题？");
                builder.setCancelable(false);
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        // 跳转
                        String[] pos = curRecord.split("\\|\\|");
                        // Uses the same key format as the card: "2||1" opens page 2 and then
                        // selects item 1.
                        Message msg = handler.obtainMessage(1, Utils.toInt(pos[0]), Utils.toInt(pos[1]));
                        handler.sendMessageDelayed(msg, 300);
                    }
                });
                builder.create().show();
            }
        }
    }

    private void populateQuestions(JsonObject data) {
        // exe_mode defaults to true and is_err to false when the data lacks them.
        final boolean exe = data.getBool("exe_mode", true);
        isErrorMode = data.getBool("is_err", false);
        final JsonObject ad = data.getJsonObject("ad");
        startQuestionIndex = data.getInt("question_index");
        startPartitionIndex = data.getInt("partition_index");
        indexMode = getIntent().getIntExtra("index_mode", -1);
        List<JsonObject> itemList = data.getList();
        int size = itemList.size();
        // With no items, the refresh button takes the place of the pager.
        if (size > 0) {
            setContentVisible(true);

            // 获取用户答案
            loadSavedAnswers(itemList);

            // 重建
            pageFragments.clear();
            // The answers were loaded just above because the first pass copies each saved answer
            // into its QuestionInfo. All four lists are rebuilt from empty on every response.
            questionInfos.clear();
            questionTypes.clear();
            pageAdapters.clear();

            int questionCount = 0;  // 已放入的题目数
            int pageIndex = 0;
            int itemIndex = 0;  // 本项中小题的序号
            // The first pass builds only sections and QuestionInfos. Pages come in the second
            // pass, because addContentPage reads the key of the next question, so questionInfos
            // must already be complete.
            for (int i = 0; i < size; i++) {
                // 先填底部导航图上的数据QuestionInfo，再分页
                JsonObject item = itemList.get(i);
                int type = item.getInt("node_type");
                List<JsonObject> questions = item.getList();
                if (questions != null) {
                    // A description (type 0) or a single question (type 1) uses only its first
                    // entry, and a group uses every entry. A type 0 or 1 item therefore needs a
                    // list with at least one question.
                    int count = type <= 1 ? 1 : questions.size();
                    for (int j = 0; j < count; j++) {
                        JsonObject question = questions.get(j);
                        // When the first item is a description, it opens a titled section that
                        // starts after 0 questions.
                        if (i == 0 && j == 0 && type == 0) {
                            questionTypes.add(new QuestionType(questions.get(0).get("title"), questionCount));
                        } else if (type == 0) {
                            // A later description closes the previous section at the current count
                            // and opens a new one.
                            if (i > 0 && questionTypes.size() > 0) {
                                // 获取上一个 QuestionType
                                QuestionType pre = questionTypes.get(questionTypes.size() - 1);
                                if (questionTypes.size() > 0) {
                                    pre.endIndex = questionCount;
                                }
                            }
                            questionTypes.add(new QuestionType(questions.get(0).get("title"), questionCount));
                        } else {
                            // When the data starts with a question, an untitled section holds
                            // every question up to the first description.
                            if (i == 0 && j == 0) {
                                questionTypes.add(new QuestionType("", questionCount));
                            }
                            // The position key is "page||item". pageIndex counts items that have a
                            // question list, which for non-empty lists are the same items that get
                            // a page in the second loop. itemIndex counts questions inside
                            // that item. A description item, a single question and a group of
                            // three give the keys "1||0", "2||0", "2||1" and "2||2".
                            QuestionInfo questionInfo = new QuestionInfo(pageIndex + "||" + itemIndex++, question.get("answer"), userAnswers.get(question.get("uid")));
                            questionInfo.setTitle(questions.get(0).get("title"));
                            questionInfos.add(questionInfo);
                            questionCount++;
                            // After an item's last question, the open section's end moves to the
                            // running count, so it ends as the 1-based number of its last
                            // question. Example: a description, a single question and a group of
                            // three make one section with endIndex 4.
                            if (j == count - 1) {
                                if (questionTypes.size() > 0) {
                                    questionTypes.get(questionTypes.size() - 1).endIndex = questionCount;
                                }
                            }
                        }
                    }
                    pageIndex++;
                    itemIndex = 0;
                }
            }

            // questionCount 此时为题目总数
            int number = 0;  // 编号
            // In the second pass, number counts the questions already placed, so number + 1 is the
            // 1-based number of a page's first question.
            for (int i = 0; i < size; i++) {
                JsonObject item = itemList.get(i);
                int type = item.getInt("node_type");
                String parent_title = item.get("content");
                List<JsonObject> questions = item.getList();

                if (questions == null || questions.size() == 0) {
                    continue;
                }

                // A description page still gets an adapter, so pageAdapters keeps one entry per
                // page in step with pageFragments.
                if (type == 0) {
                    BaseComplexTextAdapter adapter = new BaseComplexTextAdapter();
                    pageAdapters.add(adapter);
                    pageFragments.add(QuestionDescirbeFragment
                            .newInstance(questions.get(0).get("title"), questions.get(0).get("question"), 0));
                } else if (type == 1) {
                    // In index mode 1, pages get a total of -1 in place of the question count.
                    if (indexMode == 1) {
                        questionCount = -1;
                    }
                    // Each question's JSON also carries its saved answer under DBAnswer_id, for
                    // the page to use.
                    questions.get(0).put("DBAnswer_id", userAnswers.get(questions.get(0).get("uid")));
                    addContentPage(questions.get(0), number + 1, questionCount, exe, ad, isErrorMode);
                    number++;
                } else if (type > 1) {
                    if (indexMode == 1) {
                        questionCount = -1;
                    }
                    List<JsonObject> children = new ArrayList<JsonObject>();
                    for (int j = 0; j < questions.size(); j++) {
                        questions.get(j).put("DBAnswer_id", userAnswers.get(questions.get(j).get("uid")));
                        children.add(questions.get(j));
                    }
                    // Example: with number 1 before a group of three, the group's questions are
                    // numbered 2 to 4, and number becomes 4.
                    addComplexPage(children, parent_title, number + 1, questionCount, exe, ad, isErrorMode);
                    number += questions.size();
                }
            }

            // refreshAnswerCard makes the card visible, so it is hidden right afterwards and the
            // pager is shown.
            refreshAnswerCard(indexMode == 1);
            indexScrollView.setVisibility(View.GONE);
            questionPager.setVisibility(View.VISIBLE);
            // A new adapter is set on every build, so each rebuild replaces every page.
            questionPager.setAdapter(new CustomFragmentStateAdapter(getSupportFragmentManager(), pageFragments));
            // Returns to the page that was current when the refresh was requested, or to page 0
            // after the records are cleared.
            questionPager.setCurrentItem(savedPageIndex);
            refreshPageAt(questionPager.getCurrentItem());
            // The first build is followed by one direct refresh request, when the network is up.
            // Its result rebuilds the pages again, and resumeHandled stops that rebuild from
            // jumping or asking a second time.
            if (isFirstLoad) {
                // 加载完答案之后，自动刷新一次
                onRefresh();
                isFirstLoad = false;
            }
            onContentLoaded();
        } else {
            setContentVisible(false);
        }
    }

    private void loadSavedAnswers(List<JsonObject> itemList) {
        // Also refills answerUids, which the later scoring reads by index.
        answerUidArray = collectAnswerUids(itemList);
        Cursor cursor = answerDbHelper.queryAnswers(answerUidArray);
        userAnswers = new ArrayMap<>();
        // Each row maps questionId to userAnswer, and a repeated questionId keeps its last row. A
        // null cursor leaves the map empty.
        while (cursor != null && cursor.moveToNext()) {
            String questionId = cursor.getString(cursor.getColumnIndex("questionId"));
            String userAnswer = cursor.getString(cursor.getColumnIndex("userAnswer"));
            userAnswers.put(questionId, userAnswer);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * showTitles puts question titles in the cells instead of numbers. The card is rebuilt from
     * scratch: the summary bar is inflated once and reused, followed by one grid per section.
     */
    private void refreshAnswerCard(boolean showTitles) {
        indexScrollView.setVisibility(View.VISIBLE);
        gridContainer.removeAllViews();
        // The summary bar with its counts and delete button appears only when there are answerable
        // questions.
        if (answerUidArray != null && answerUidArray.length > 0) {
            // 底部答题卡
            if (answerCardView == null) {
                answerCardView = LayoutInflater.from(this).inflate(R.layout.answer_card_buttom_view, null);
            }
            // 错题数
            if (errorNumView == null) {
                errorNumView = (TextView) answerCardView.findViewById(R.id.tv_error_num);
            }
            Log.e("QuestionShowActivity", "setErrorNum: " + errorCount);
            errorNumView.setText(String.valueOf(errorCount));
            // 对题数
            if (rightNumView == null) {
                rightNumView = (TextView) answerCardView.findViewById(R.id.tv_right_num);
            }
            Log.e("QuestionShowActivity", "setRightNum: " + rightCount);
            rightNumView.setText(String.valueOf(rightCount));
            // 已做题数/总题数
            if (indexNumView == null) {
                indexNumView = (TextView) answerCardView.findViewById(R.id.tv_index_num);
            }

            SpannableStringBuilder indexNumText = new SpannableStringBuilder();
            // Example: 3 wrong and 5 right out of 20 questions gives "8/20", with "8" colored.
            indexNumText.append(String.valueOf(errorCount + rightCount)).append("/").append(String.valueOf(questionInfos.size()));
            indexNumText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_talk_blue)), 0,
                    String.valueOf(errorCount + rightCount).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            indexNumView.setText(indexNumText);
            // 删除答题按钮监听
            if (deleteAnswerView == null) {
                deleteAnswerView = answerCardView.findViewById(R.id.delete_answer);
                deleteAnswerView.setOnClickListener(ShowDeleteAnswerListener);
            }

            gridContainer.addView(answerCardView);
            gridContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // Without sections, a single untitled grid covers questions 1 to the total.
        if (questionTypes.size() == 0) {
            gridContainer.addView(buildQuestionGrid(getContext(), showTitles, "", 1, questionInfos.size()));
        } else {
            int first = 1;
            for (int i = 0; i < questionTypes.size(); i++) {
                gridContainer.addView(buildQuestionGrid(getContext(), showTitles, questionTypes.get(i).title, first,
                        questionTypes.get(i).endIndex));
                // Sections follow each other, so the next grid starts just after this one's last
                // question. Sections ending at 4 and 9 give grids 1 to 4 and 5 to 9.
                first = questionTypes.get(i).endIndex + 1;
            }
        }
    }

    /**
     * Maps the letters A, B, C and D to 1, 11, 111 and 1111 and adds up those present. Each set of
     * letters gets its own sum, so order and repeats do not matter: "DB" and "BD" both give 1122.
     * Only uppercase A to D count, and any other character is ignored.
     */
    private int choiceCode(String choices) {
        boolean choiceA = choices.contains("A");
        boolean choiceB = choices.contains("B");
        boolean choiceC = choices.contains("C");
        boolean choiceD = choices.contains("D");

        int code = 0;
        if (choiceA) {
            code += 1;
        }
        if (choiceB) {
            code += 11;
        }
        if (choiceC) {
            code += 111;
        }
        if (choiceD) {
            code += 1111;
        }
        return code;
    }

    /**
     * 构造底部答题卡
     *
     * @param context 上下文
     * @param showTitles 为真时用题目标题代替题号
     * @param title   要显示的标题，为空不显示
     * @param start   起始题号
     * @param stop    结束题号
     * @return
     */
    private LinearLayout buildQuestionGrid(Context context, boolean showTitles, String title, int start, int stop) {
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        TextView title_tv = new TextView(context);
        if (ThemePref.isDayMode(this)) {
            title_tv.setBackgroundResource(R.color.common_white_bg);
        } else {
            title_tv.setBackgroundResource(R.color.title_background_night);
        }
        title_tv.setPadding(20, 15, 0, 15);

        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parm.setMargins(0, 15, 0, 15);

        title_tv.setLayoutParams(parm);
        title_tv.setText(title);
        NoScrollGridView gridView = new NoScrollGridView(context);
        gridView.setNumColumns(4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setLayoutParams(parm);

        ArrayList<JsonObject> data = new ArrayList<JsonObject>();
        JsonObject json;
        // start and stop are 1-based and inclusive, so cell i reads questionInfos[i - 1].
        for (int i = start; i <= stop; i++) {
            json = new JsonObject();
            // Each cell gets its label, its "page||item" key, its result ("0", "1" or "-1") and,
            // under "uid", the saved answer.
            json.put("name", showTitles ? questionInfos.get(i - 1).title : Utils.asString(i));
            json.put("value", questionInfos.get(i - 1).positionKey);
            json.put("type", questionInfos.get(i - 1).result);
            json.put("uid", questionInfos.get(i-1).dbAnswer);
            data.add(json);
        }

        final GridViewAdapter adapter = new GridViewAdapter(getContext(), data);
        gridView.setAdapter(adapter);
        gridView.setSelector(R.drawable.dialog_button_bg_selector);
        gridView.setGravity(Gravity.CENTER);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                showLoading();
                indexScrollView.setVisibility(View.GONE);
                Animation disappear = AnimationUtils.loadAnimation(getContext(), R.anim.index_disappear);
                indexScrollView.startAnimation(disappear);
                questionPager.setVisibility(View.VISIBLE);

                // Reads the key back from the cell's position view, which must hold the
                // "page||item" text, then sends message 1 at once with no delay.
                TextView positon_tv = (TextView) itemView.findViewById(R.id.position);
                String[] pos = positon_tv.getText().toString().split("\\|\\|");
                Message msg = handler.obtainMessage(1, Utils.toInt(pos[0]), Utils.toInt(pos[1]));
                msg.sendToTarget();
            }
        });
        // With an empty title, the section holds the grid alone.
        if (!TextUtils.isEmpty(title)) {
            parent.addView(title_tv);
        }
        parent.addView(gridView);
        return parent;
    }

    @SuppressLint("InflateParams")
    private void showFontSizePopup(View anchor) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.text_size_popup, null);
        SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // SeekBar progress equals level plus 3, so progress 0 means level -3, and a stored
                // level of 0 starts the bar at 3. The change is applied only when the thumb is
                // released.
                applyZoomLevel(seekBar.getProgress() - 3);
            }
        });
        seekBar.setProgress(PrefHelper.getInt("key_question_zoom_level", 0) + 3);

        // The last argument makes the popup focusable.
        PopupWindow popup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_bg));
        popup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets every touch go on to the popup's own handling.
                return false;
            }
        });
        popup.showAsDropDown(anchor);
    }

    /**
     * Type 1 adds its first uid and a group (type 2 or more) the uid of each child, as the pages
     * place them; type 0 adds none. Every item must have at least one question, since the first
     * uid is read before the type is checked.
     */
    private String[] collectAnswerUids(List<JsonObject> itemList) {
        // The order matches the first pass of populateQuestions, so index i of answerUids is the
        // uid of questionInfos index i; the scoring methods depend on this.
        answerUids = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            JsonObject item = itemList.get(i);
            int type = item.getInt("node_type");
            List<JsonObject> questions = item.getList();
            String answerUid = questions.get(0).get("uid");

            if (type == 1) {
                answerUids.add(answerUid);
            } else if (type > 1) {
                for (int j = 0; j < questions.size(); j++) {
                    answerUids.add(questions.get(j).get("uid"));
                }
            }
        }

        String[] result = new String[answerUids.size()];
        for (int i = 0; i < answerUids.size(); i++) {
            result[i] = answerUids.get(i);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Both tabs save the mode in the show_answer pref and redraw the pages around the current
        // one.
        switch (v.getId()) {
            case R.id.showanswer:
                PrefHelper.putBoolean("show_answer", true);
                setTabSelected(showAnswerTab, true);
                setTabSelected(exerciseTab, false);
                showAnswerTab.setBackgroundColor(getResources().getColor(R.color.common_white_bg));
                refreshPagesDelayed();
                break;
            case R.id.exercise:
                PrefHelper.putBoolean("show_answer", false);
                setTabSelected(showAnswerTab, false);
                setTabSelected(exerciseTab, true);
                refreshPagesDelayed();
                break;

            default:
                break;
        }
    }

    /**
     * Selected: white background, with text in the header color by day or in the night title color
     * by night. Unselected: transparent background and white text.
     */
    private void setTabSelected(TextView tab, boolean selected) {
        if (selected) {
            tab.setBackgroundColor(getResources().getColor(R.color.common_white_bg));
            tab.setTextColor(getResources().getColor(
                    ThemePref.isDayMode(this) ? R.color.common_header_bg : R.color.title_color_night));
        } else {
            tab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            tab.setTextColor(getResources().getColor(R.color.common_white_bg));
        }
    }

    /**
     * Hiding the content also hides the loading indicator and shows the refresh button.
     */
    private void setContentVisible(boolean isContentVisible) {
        if (isContentVisible) {
            refreshView.setVisibility(View.GONE);
            questionPager.setVisibility(View.VISIBLE);
        } else {
            hideLoading();
            refreshView.setVisibility(View.VISIBLE);
            questionPager.setVisibility(View.GONE);
        }
    }

    /**
     * Every fragment redraws its view, then the adapters of the current page and of up to two
     * pages on each side refresh. A 1.5 s timer shows a progress indicator when it is subscribed
     * to and dismisses it when it ends.
     */
    public void refreshPagesDelayed() {
        for (CommonFragment pageFragment : pageFragments) {
            if (pageFragment != null) {
                pageFragment.refreshView();
            }
        }

        int curIndex = questionPager.getCurrentItem();
        questionPager.setCurrentItem(curIndex);

        // Guards the time before any page exists, when the list is empty.
        if (curIndex < pageAdapters.size()) {

            pageAdapters.get(curIndex).refresh();

            int tmpIndex = curIndex + 1;
            if (tmpIndex < pageAdapters.size()) {
                pageAdapters.get(tmpIndex).refresh();
            }
            tmpIndex = curIndex - 1;
            if (tmpIndex >= 0) {
                pageAdapters.get(tmpIndex).refresh();
            }
            tmpIndex = curIndex - 2;
            if (tmpIndex >= 0) {
                pageAdapters.get(tmpIndex).refresh();
            }
            tmpIndex = curIndex + 2;
            if (tmpIndex < pageAdapters.size()) {
                pageAdapters.get(tmpIndex).refresh();
            }
        }

        Subscriber<Long> subscriber = new Subscriber<Long>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                onDelay(aLong);
            }

            public void onDelay(Long aLong) {
            }
        };

        // The subscriber ignores the emitted value; only the start and the end of the timer are
        // used.
        Observable.timer(1500, TimeUnit.MILLISECONDS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showProgress(false);
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissProgress();
            }
        }).subscribe(subscriber);
    }

    private void addContentPage(JsonObject data, int number, int total, boolean exe,
                                JsonObject ad, boolean isErrorMode) {
        // 取下一题的位置，最后一题取自身
        int index = number;
        // number is 1-based, so questionInfos[number] is the next question. Example: with 10
        // questions, question 3 gets the key of question 4, while question 10 would read past the
        // end and gets its own key.
        if (number == questionInfos.size()) {
            index = index - 1;
        }
        ContentAdapter adapter = new ContentAdapter(getOwnerActivity(), itemClickListener, data, number, total,
                1, questionInfos.get(index).positionKey, exe, ad, isErrorMode);
        pageFragments.add(adapter.getFragment());
        pageAdapters.add(adapter);
        // Scores this question's saved answer at its 0-based index.
        applyStoredAnswer(number - 1);
    }

    private void addComplexPage(List<JsonObject> questions, String parent_title, int number, int total, boolean exe,
                                JsonObject ad, boolean isErrorMode) {
        // The group's shared text is wrapped in question tags and prefixed with "#".
        parent_title = "#" + Utils.buildTag("question", true) + parent_title + Utils.buildTag("question", false);
        String tagTitle = getIntent().getStringExtra("title");
        // The group page receives the whole questionInfos list and the intent's title extra.
        ComplexContentAdapter adapter = new ComplexContentAdapter(getOwnerActivity(), itemClickListener,
                0, parent_title, questions, number, total,
                tagTitle, questionInfos, exe, ad, isErrorMode);
        pageFragments.add(adapter.getFragment());
        pageAdapters.add(adapter);
        applyStoredAnswers(questions);
    }

    //给本组的小题逐个套用保存的答案
    private void applyStoredAnswers(List<JsonObject> items) {
        // Example: after a single question at index 0, both counters are 1. A group of three then
        // raises loadedCount to 4 and scores indexes 1, 2 and 3.
        loadedCount += items.size();
        if (userAnswers != null) {
            // Scoring runs only while the answer map exists. A question with no saved answer still
            // has its result set to "0".
            while (nextAnswerIndex < this.loadedCount) {
                String record = userAnswers.get(answerUids.get(nextAnswerIndex));
                setAnswerAt(nextAnswerIndex, record);
                nextAnswerIndex++;
            }
        }
    }

    /**
     * 给第 index 题套用保存的答案
     * @param index
     */
    private void applyStoredAnswer(int index) {
        // A single question is placed too, so a later group goes on after it.
        loadedCount = nextAnswerIndex = index + 1;
        if (userAnswers != null) {
            // When the map is null, nothing is scored and only a log line is written.
            String record = userAnswers.get(answerUids.get(index));
            setAnswerAt(index, record);
        } else {
            Log.e("QuestionShowActivity", "setChoiceUI: null");
        }
    }

    /**
     * 刷新第index页
     *
     * @param index
     */
    public void refreshPageAt(int index) {
        // An index past the pages built so far is ignored.
        if (index < pageAdapters.size()) {
            pageAdapters.get(index).refresh();
            // Page 0 also gets the same relayout that onPageSelected applies.
            if (index == 0) {
                CommonFragment fragment = pageFragments.get(index);
                if (fragment != null) {
                    View view = fragment.getView();
                    if (view != null) {
                        view.requestLayout();
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        requestData(true);
    }

    @Override
    public void requestData(boolean isDirectRefresh) {
        // Without a network, nothing is requested and a dialog is shown; savedPageIndex is updated
        // only when a request goes out.
        if (Utils.isNetworkAvailable()) {
            super.requestData(isDirectRefresh);
            // Remembered so that the rebuild from this response returns to the same page.
            savedPageIndex = questionPager.getCurrentItem();
            if (isDirectRefresh) {
                urlHelper.putParam("data_ver", 0);
            }
            // Request id 1 is the id that onResult and onCacheResult check for.
            HttpHelper helper = new HttpHelper(1, this);
            helper.request(urlHelper, this);
        } else {
            new CustomDialog.Builder(this).setMessage("亲，没网就别刷了^..^").setGravity(Gravity.CENTER)
                    .setPositiveButton("确定", null).create().show();
        }
    }

    @Override
    public void reloadActivity() {
        recreate();
    }

    @Override
    public void onFontSizeChanged(int level) {
        applyZoomLevel(level);
    }

    public void clearLocalCache() {
        // Removes the cached response stored for this screen's url.
        LocalJsonCache.remove(urlHelper);
    }

    /**
     * 单道题的答题信息
     */
    public class QuestionInfo {
        /**
         * The "page||item" key used by the grid cells and by page jumps.
         */
        public String positionKey;
        /**
         * The saved answer from the database at build time, or null.
         */
        public String dbAnswer;
        public String correctAnswer;
        /**
         * "0" means unanswered, "1" right and "-1" wrong; applyChoice sets it.
         */
        public String result;
        public String title;

        public QuestionInfo(String position, String correctAnswer, String dbAnswer) {
            positionKey = position;
            this.correctAnswer = correctAnswer;
            // Stays "0" until applyChoice runs for this question.
            result = "0";  // 未作答
            this.dbAnswer = dbAnswer;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Sets the result to "0" for unanswered, "1" for right or "-1" for wrong, and bumps the
         * activity's counters. handleQuestionData resets the counters before each rebuild, so one
         * load counts each question once. Single letters compare case-insensitively, and longer
         * answers compare by choiceCode.
         */
        public void applyChoice(String choice) {
            if (TextUtils.isEmpty(choice)) {
                result = "0";  // 未回答
            } else if (choice.length() == 1) {
                // 判断题、单选题
                if (correctAnswer.equalsIgnoreCase(choice)) {
                    result = "1";  // 回答正确
                    rightCount += 1;
                    Log.e("QuestionShowActivity", "setChoice: right" + rightCount);
                } else {
                    result = "-1"; // 回答错误
                    Log.e("QuestionShowActivity", "setChoice: error" + errorCount);
                    errorCount += 1;
                }
            } else {
                // 多选题按选项编码比较
                if (choiceCode(choice) == choiceCode(correctAnswer)) {
                    result = "1";  // 回答正确
                    rightCount += 1;
                    Log.e("QuestionShowActivity", "setChoice: right" + rightCount);
                } else {
                    result = "-1";
                    errorCount += 1;
                    Log.e("QuestionShowActivity", "setChoice: error" + errorCount);
                }
            }
        }
    }

    /**
     * An answer card section with its title. While the section is open, endIndex holds the count
     * of questions before it; once the section is closed, it holds the 1-based number of its last
     * question.
     */
    class QuestionType {
        public String title;
        public int endIndex;

        public QuestionType(String title, int endIndex) {
            this.title = title;
            this.endIndex = endIndex;
        }
    }
}
