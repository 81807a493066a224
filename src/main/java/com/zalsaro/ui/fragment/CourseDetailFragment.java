/*
 * Shows the details of one course or meal package fetched from the server, and lets the user pull
 * to refresh, expand the introduction, open the teacher team, and join or copy a QQ group number.
 * onCreateView binds the views, picks the endpoint from the arguments and starts the first load.
 * refresh reuses the same UrlHelper with HttpHelper call id 1, and onResult routes that id to
 * onDataLoaded. onDataLoaded swaps the empty view for the content and hands the JSON to
 * bindCourseDetail. bindCourseDetail fills each section and records qqNum, qqKey and teamId for
 * the click handlers, and both onDataLoaded and onFinished end in finishLoading, which stops the
 * swipe spinner.
 */
package com.zalsaro.ui.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.VarsionGridAdapter;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.entity.VersionBean;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.study.TeamTeacherActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.NoScrollGridView;
import com.zalsaro.widget.PriceView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import yyydjk.com.library.CouponView;

public class CourseDetailFragment extends CommonFragment implements HttpHelper.HttpListener {

    /**
     * Set in onCreateView and released in onDestroyView; after unbind the bound view fields below
     * are null, which is why the loading and data callbacks null-check them.
     */
    private Unbinder unbinder;
    /**
     * Built once in onCreateView; refresh adds data_ver to this same instance, so that parameter
     * stays on every later request.
     */
    private UrlHelper urlHelper;
    /**
     * qqKey and qqNum come from the qq object of the latest response that had one; a response
     * without it leaves the old values in place.
     */
    private String qqKey;
    private String qqNum;
    private boolean hasBought; //是否已经购买了

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;

    @BindView(R.id.content_view)
    View mContentView;

    @BindView(R.id.view_base_empty)
    View mEmptyView;

    @BindView(R.id.course_name)
    TextView mCourseName;

    @BindView(R.id.course_time)
    TextView mCourseTime;

    @BindView(R.id.top_show_price)
    PriceView mTopShowPrice;

    @BindView(R.id.top_origin_price)
    PriceView mTopOriginPrice;

    @BindView(R.id.notice_view)
    View mNoticeView;

    @BindView(R.id.notice_textview)
    TextView mNoticeTextView;

    @BindView(R.id.update_view)
    View mUpdateView;

    @BindView(R.id.update_textview)
    TextView mUpdateTextView;

    @BindView(R.id.add_group_btn)
    TextView mAddGroupBtn;

    @BindView(R.id.add_group_view)
    View mAddGroupView;

    @BindView(R.id.qq_group_desc_view)
    View mQQGroupDescView;

    @BindView(R.id.qq_group_desc)
    TextView mQQGroupDesc;

    @BindView(R.id.teacher_name_view)
    TextView mTeacherNameView;

    @BindView(R.id.teacher_introduce)
    View mTeacherIntroduce;

    @BindView(R.id.img_container)
    LinearLayout mImgContainer;

    @BindView(R.id.tv_introduce)
    TextView mIntroduceView;

    @BindView(R.id.course_introduce_view)
    View mCourseIntroduceView;

    @BindView(R.id.introduce_content)
    View mIntroduceContent;

    @BindView(R.id.iv_arrow)
    ImageView mArrowView;

    @BindView(R.id.course_expire_textview)
    TextView mCourseExpireTextView;

    @BindView(R.id.course_expire_view)
    View mCourseExpireView;

    @BindView(R.id.rv_course_group)
    RecyclerView mRvCourseGroup;

    @BindView(R.id.tv_course_group_title)
    TextView mTvCourseGroupTitle;

    @BindView(R.id.course_group_member)
    View mAreaCourseGroupMember;

    @BindView(R.id.coupon_area)
    View mCouponArea;

    @BindView(R.id.coupon_container)
    LinearLayout mLlCouponTagContainer;

    @BindView(R.id.tv_course_coupon_title)
    TextView mTvCourseCouponTitle;

    @BindView(R.id.tv_total_contain)
    TextView mTvTotalContain;

    @BindView(R.id.tv_course_course_member)
    TextView tvCourseMember;

    @BindView(R.id.all_ver)
    View all_ver;
    @BindView(R.id.course_ver)
    NoScrollGridView course_version;
    @BindView(R.id.test)
    TextView mVersionTitle;

    private boolean groupBuying;  //标志拼购团购
    @BindView(R.id.tv_course_price)
    TextView tvCoursePrice;
    /**
     * team_id from the last bound response; null until the first load binds, and passed as-is to
     * TeamTeacherActivity.
     */
    private String teamId;


    /**
     * Course variant: with no type argument, onCreateView requests course/view and sends this uid
     * as course_id.
     */
    public static CourseDetailFragment newInstance(String uid) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When type is meal_detail, url becomes the endpoint and uid is sent as meal_id; any other
     * type falls back to the course request and ignores url.
     */
    public static CourseDetailFragment newInstance(String uid, String type, String url) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("type", type);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the fixed header texts and makes a pull-down gesture call refresh; it must run after
     * ButterKnife.bind because mSwipeLayout is a bound view.
     */
    private void initViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.tv_empty_tip)).setText(R.string.text_empty_notice);
        ((TextView) rootView.findViewById(R.id.tv_course_notice)).setText("课程说明");
        ((TextView) rootView.findViewById(R.id.tv_title_view)).setText("课程介绍");
        mSwipeLayout.setColorSchemeResources(R.color.swipe_scheme_color);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
    }

    /**
     * A null version object hides the whole version area. "columns" is read as an integer; a
     * missing or empty value reads as -1.
     */
    private void showVersionGrid(JsonObject jsonObject){
        //版本信息加载
        if(jsonObject==null){
            all_ver.setVisibility(View.GONE);
        }else{
            VersionBean versionBean = new VersionBean();
            versionBean.setColumns(jsonObject.getInt("columns"));
            versionBean.setList(jsonObject.getList("list"));
            final List<VersionBean.ListBean> list=new ArrayList<>();
            for(JsonObject json:versionBean.getList()){
                VersionBean.ListBean listBean=new VersionBean.ListBean();
                listBean.setAction(json.get("action"));
                listBean.setActionUrl(json.get("action_url"));
                listBean.setColor(json.get("color"));
                listBean.setTitle(json.get("title"));
                list.add(listBean);
            }
            // An empty list hides the area, but the adapter and column count are still set below,
            // so the grid just holds nothing.
            if(list.size()==0){
                all_ver.setVisibility(View.GONE);
            }
            VarsionGridAdapter varsionGridAdapter=new VarsionGridAdapter(list,getActivity());
            course_version.setAdapter(varsionGridAdapter);
            // Keeps the grid at one column or more; a missing columns value, for example, ends up
            // as one column.
            if(versionBean.getColumns()<=0){
                versionBean.setColumns(1);
            }
            course_version.setNumColumns(versionBean.getColumns());

            // Positions index the same list that backs the adapter; entries with an empty
            // action_url ignore taps.
            course_version.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    if(!TextUtils.isEmpty(list.get(position).getActionUrl())) {
                        Utils.doAction(getHostActivity(), list.get(position).getAction(), list.get(position).getActionUrl());
                    }
                }
            });
        }
    }

    /**
     * Fills the screen from one course response. Each section is shown only when its field has
     * content and hidden otherwise, so a refresh that returns fewer fields hides what the previous
     * response showed. Call only while the views are bound.
     */
    private void bindCourseDetail(JsonObject bean) {
        //标题
        String showTitle = bean.get("name");
        //版本信息
        JsonObject version = bean.getJsonObject("version");
        // Visible is set first; showVersionGrid may hide the area again when its list is empty.
        if (version != null) {
            all_ver.setVisibility(View.VISIBLE);
            showVersionGrid(version);
        } else {
            all_ver.setVisibility(View.GONE);
        }
        //优惠券信息
        JsonObject coupon = bean.getJsonObject("coupon");
        if (coupon == null) {
            mCouponArea.setVisibility(View.GONE);
        } else {
            // Title, action and action_url are read through the parent bean by key pair, while the
            // title color is read from the coupon object itself.
            String couponTitle = bean.getStrTwoKey("coupon", "title");
            final String action = bean.getStrTwoKey("coupon", "action");
            final String actionUrl = bean.getStrTwoKey("coupon", "action_url");
            int couponTitleColor = coupon.getColor("color");
            //初始化不显示优惠券相关
            mCouponArea.setVisibility(View.GONE);
            mTvCourseCouponTitle.setText(couponTitle);
            mTvCourseCouponTitle.setTextColor(couponTitleColor);
            List<JsonObject> couponList = bean.getJsonObject("coupon").getList();
            // The area stays hidden unless the coupon object carries a non-empty list; old tags
            // are removed first so a refresh does not stack them.
            if (couponList != null && couponList.size() > 0) {
                mCouponArea.setVisibility(View.VISIBLE);
                mLlCouponTagContainer.removeAllViews();
                for (int i = 0; i < couponList.size(); i++) {
                    JsonObject item = couponList.get(i);
                    int colorText = item.getColor("color");
                    int colorBg = item.getColor("bg_color");
                    String words = item.get("words");
                    // Inflated without a parent, so the container gives each tag its default
                    // layout params when it is added.
                    View couponItemView = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_coupon_tag, null);
                    CouponView cvCouponItem = (CouponView) couponItemView.findViewById(R.id.cv_coupon_item);
                    TextView tvCouponItem = (TextView) couponItemView.findViewById(R.id.tv_coupon_item_one);
                    cvCouponItem.setBackgroundColor(colorBg);
                    tvCouponItem.setText(words);
                    tvCouponItem.setTextColor(colorText);
                    mLlCouponTagContainer.addView(couponItemView);
                }
                // One listener covers the whole area, so every tag runs the coupon-level action
                // rather than one of its own.
                mCouponArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.doAction(getHostActivity(), action, actionUrl);
                    }
                });
            } else {
                mCouponArea.setVisibility(View.GONE);
            }
        }
        hasBought = bean.getBool("has_buy");
        groupBuying = bean.getBool("is_gbuying");
        //拼购成员列表信息
        bean.getList("gbuying_list");
        mAreaCourseGroupMember.setVisibility(View.GONE);
        //头部价格下方右端的新增文字
        String priceAppendText = bean.get("sub_price_title");
        if (!TextUtils.isEmpty(priceAppendText)) {
            tvCourseMember.setText(priceAppendText);
            tvCourseMember.setVisibility(View.VISIBLE);
        } else {
            tvCourseMember.setVisibility(View.GONE);
        }

        // gbuying equal to 1 selects group-buy pricing below; any other value, a missing one
        // included, uses the normal prices.
        int isGroupBuying = bean.getInt("gbuying");

        mCourseName.setText(showTitle);

        String priceOrigin = "";//原价
        String priceValue = "";//现价
        String subPriceValue = "";
        // All three prices are taken as the text form of their HTML values; an empty result hides
        // the matching price view.
        priceValue = bean.getHtml("show_price").toString();
        subPriceValue = bean.getHtml("sub_price_value").toString();
        priceOrigin = bean.getHtml("price_origin").toString();
        //总共包含字段
        mTvTotalContain.setVisibility(TextUtils.isEmpty(bean.get("contain")) ? View.GONE : View.VISIBLE);
        mTvTotalContain.setText(bean.get("contain"));
        //课程有效期
        int expireTime = bean.getInt("expire_time");
        if (expireTime > 0) {
            mCourseTime.setText("课程有效期至" + Utils.formatDate(String.valueOf(expireTime)));
            mCourseTime.setVisibility(View.VISIBLE);
        } else {
            mCourseTime.setVisibility(View.GONE);
        }

        // Group buy: the large price shows sub_price_value with the ￥ sign stripped, and the
        // smaller one shows show_price unchanged, so ￥99 and ￥199 display as 99 and ￥199. The
        // validity line is hidden even when expire_time is set.
        if (isGroupBuying == 1) {
            if (!TextUtils.isEmpty(subPriceValue)) {
                mTopShowPrice.setText(subPriceValue.replace("￥", ""));
                mTopShowPrice.setVisibility(View.VISIBLE);
            } else {
                mTopShowPrice.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(priceValue)) {
                mTopOriginPrice.setText(priceValue);
                mTopOriginPrice.setVisibility(View.VISIBLE);
                // Forces a new measure pass after the text changes.
                mTopOriginPrice.requestLayout();
            } else {
                mTopOriginPrice.setVisibility(View.GONE);
            }
            mCourseTime.setVisibility(View.GONE);
        } else {
            // Normal pricing: show_price without ￥ on top, price_origin beside it, and the
            // validity line shown again only for a positive expire_time.
            if (!TextUtils.isEmpty(priceValue)) {
                mTopShowPrice.setText(priceValue.replace("￥", ""));
                mTopShowPrice.setVisibility(View.VISIBLE);
            } else {
                mTopShowPrice.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(priceOrigin)) {
                mTopOriginPrice.setText(priceOrigin);
                mTopOriginPrice.setVisibility(View.VISIBLE);
                mTopOriginPrice.requestLayout();
            } else {
                mTopOriginPrice.setVisibility(View.GONE);
            }
            mCourseTime.setVisibility(expireTime > 0 ? View.VISIBLE : View.GONE);
        }
        //公告
        String notice = bean.get("notice");
        if (!TextUtils.isEmpty(notice)) {
            // notice is rendered as HTML, while update below is set as plain text.
            mNoticeTextView.setText(Html.fromHtml(notice));
            mNoticeView.setVisibility(View.VISIBLE);
        } else {
            mNoticeView.setVisibility(View.GONE);
        }

        //更新
        String update = bean.get("update");
        Logger.e(update + "");
        if (!TextUtils.isEmpty(update)) {
            mUpdateTextView.setText(update);
            mUpdateView.setVisibility(View.VISIBLE);
        } else {
            mUpdateView.setVisibility(View.GONE);
        }

        // Without a qq object both group rows are hidden, but qqNum and qqKey keep their earlier
        // values.
        JsonObject qqObject = bean.getJsonObject("qq");
        if (qqObject != null) {
            qqNum = qqObject.get("qq_num");
            qqKey = qqObject.get("qq_key_android");
            String qqDesc = qqObject.get("qq_desc");
            //QQ群
            if (!TextUtils.isEmpty(qqNum)) {
                mAddGroupBtn.setText("QQ群：" + qqNum);
                mAddGroupView.setVisibility(View.VISIBLE);
            } else {
                mAddGroupView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(qqDesc)) {
                mQQGroupDesc.setText(qqDesc);
                mQQGroupDescView.setVisibility(View.VISIBLE);
            } else {
                mQQGroupDescView.setVisibility(View.GONE);
            }
        } else {
            mAddGroupView.setVisibility(View.GONE);
            mQQGroupDescView.setVisibility(View.GONE);
        }

        //老师
        String teacherName = bean.get("team_name");
        if (!TextUtils.isEmpty(teacherName)) {
            mTeacherNameView.setText(teacherName);
            mTeacherIntroduce.setVisibility(View.VISIBLE);
        } else {
            mTeacherIntroduce.setVisibility(View.GONE);
        }
        //团队id
        teamId = bean.get("team_id");

        List<JsonObject> images = bean.getList("images");
        if (images != null && images.size() > 0) {
            // Old images are removed so a refresh rebuilds the list; vertical padding is 10dp on
            // each side.
            mImgContainer.removeAllViews();
            mImgContainer.setPadding(0, Utils.dpToPx(getHostActivity(), 10), 0, Utils.dpToPx(getHostActivity(), 10));
            for (final JsonObject object : images) {
                final String action = object.get("action");
                final String image = object.get("image");
                final String actionUrl = object.get("action_url");
                // Each image fills the screen width, and its height comes from img_ratio as width
                // / height. For example, 1080 / 1.5 gives 720. Without a ratio (0) the height
                // wraps the image.
                float ratio = object.getFloat("img_ratio");
                // Entries without an image URL are skipped, yet the container is still shown
                // because the list itself is non-empty.
                if (!TextUtils.isEmpty(image)) {
                    int imgWidth = HSApplication.getScreenWidth();
                    int imgHeight = ratio > 0 ? (int) (imgWidth / ratio) : LinearLayout.LayoutParams.WRAP_CONTENT;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                    GifImageView imageView = new GifImageView(getHostActivity());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(params);
                    AppImageLoader.loadImage(getHostActivity(), image, imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the whole image entry along with its action and action_url.
                            Utils.doActionWithData(getHostActivity(), action, actionUrl, object);
                        }
                    });
                    mImgContainer.addView(imageView);
                }
            }
            mImgContainer.setVisibility(View.VISIBLE);
        } else {
            mImgContainer.setVisibility(View.GONE);
        }
        //课程介绍
        String description = bean.get("description");
        if (!TextUtils.isEmpty(description)) {
            mIntroduceView.setText(Html.fromHtml(description));
            mIntroduceView.setVisibility(View.VISIBLE);
        } else {
            mIntroduceView.setVisibility(View.GONE);
        }

        // The introduction section hides only when the description and the image list are both
        // empty.
        if (TextUtils.isEmpty(description) && (images == null || images.size() <= 0)) {
            mCourseIntroduceView.setVisibility(View.GONE);
        } else {
            mCourseIntroduceView.setVisibility(View.VISIBLE);
        }
        // 有效期
        int expire_time = bean.getInt("expire_time");
        if (expire_time > 0) {
            mCourseExpireTextView.setText(Utils.formatDate(String.valueOf(expire_time)));
            mCourseExpireView.setVisibility(View.VISIBLE);
        } else {
            mCourseExpireView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // Skips when a refresh is already showing, such as during a pull-down; otherwise it sets
        // the spinner's offset to between 0 and 50dp from the top before starting it.
        if (mSwipeLayout != null && !mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setProgressViewOffset(false, 0, Utils.dpToPx(getHostActivity(), 50));
            mSwipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Three outcomes: with no key, a toast asks the user to long-press and copy the number. With a
     * key and the app installed, the join link built from qqKey opens in a new task. With a key
     * but no app, a toast shows qqNum.
     */
    public void addQQGroup() {
        if (TextUtils.isEmpty(qqKey)) {
            CustomToast.show("请长按QQ群号，复制成功后手动添加QQ群！");
        } else {
            if (Utils.isQQInstalled(getHostActivity())) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqKey));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                CustomToast.show(String.format(getResources().getString(R.string.add_qq_group_toast), qqNum));
            }
        }
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        // Both views are null after onDestroyView, so a late response binds nothing but still
        // stops the spinner.
        if (mEmptyView != null && mContentView != null) {
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
            if (mContentView.getVisibility() == View.GONE) {
                mContentView.setVisibility(View.VISIBLE);
            }
            bindCourseDetail(data);
        }
        finishLoading();
    }

    @Override
    public void onResult(JsonObject result, int callId) {
        // Only call id 1, the id refresh gives HttpHelper, reaches onDataLoaded; other ids are
        // dropped here.
        if (callId == 1) {
            onDataLoaded(result);
        }
    }

    @Override
    public boolean onFinished(int callId) {
        // Stops the spinner for any call id.
        finishLoading();
        return false;
    }

    @Override
    public boolean onCacheResult(JsonObject data, int callId, boolean hasLocalCacheData) {
        return false;
    }

    @OnClick(R.id.add_group_btn)
    void addQQEvent() {
        addQQGroup();
    }

    @Override
    public void refresh(boolean showProgress) {
        // data_ver 0 is added to the shared UrlHelper before a new HttpHelper with call id 1 sends
        // it. urlHelper must already exist, so this needs onCreateView to have run.
        showLoading();
        this.urlHelper.putParam("data_ver", 0);
        HttpHelper httpHelper = new HttpHelper(1, getHostActivity());
        httpHelper.request(urlHelper, this);
    }

    @OnLongClick(R.id.add_group_btn)
    boolean copyQQEvent() {
        // Copies qqNum as text; returning true consumes the long press so the click handler does
        // not also fire.
        ClipboardManager clipboard = (ClipboardManager) getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(qqNum);
        CustomToast.show("复制成功");
        return true;
    }

    @OnClick(R.id.course_introduce)
    void courseIntroduce() {
        // Toggles the introduction body, then picks the arrow from the new state: the open arrow
        // when the body is now visible.
        mIntroduceContent.setVisibility(mIntroduceContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mArrowView.setImageResource(mIntroduceContent.getVisibility() == View.VISIBLE ? R.drawable.arrow_open_blue : R.drawable.arrow_close_blue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews(view);
        // getArguments is assumed non-null, so the fragment must be created through one of the
        // newInstance methods.
        String uid = getArguments().getString("uid");
        String type = getArguments().getString("type");
        if (TextUtils.equals(type, "meal_detail")) {
            String url = getArguments().getString("url");
            urlHelper = new UrlHelper(url);
            urlHelper.putParam("meal_id", uid);
        } else {
            urlHelper = new UrlHelper("course/view");
            urlHelper.putParam("course_id", uid);
        }
        // Starts the first load with the request built above.
        loadData(urlHelper, true);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super leaves the bound fields null for any callback that arrives later.
        unbinder.unbind();
    }

    @OnClick(R.id.teacher_introduce)
    void toTeacherEvent() {
        // Sends the teamId from the last bind, which is null before any data has loaded.
        Intent intent = new Intent(getHostActivity(), TeamTeacherActivity.class);
        intent.putExtra("team_id", teamId);
        startActivity(intent);
    }

    @Override
    public void finishLoading() {
        // Reached from onDataLoaded and onFinished to stop the pull-down spinner.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
        hideLoading();
    }
}
