/*
 * Fill-in-order screen: it reads the "url" extra, rewrites "orders" to "ordersnew", pulls the
 * target ids from its query, and fetches order details that bindOrderInfo maps onto address,
 * stage, coupon, code, quantity and price views. Coupon picks and verified codes call updateOrder,
 * which refetches the order and binds it again, so every bind step sets visibility both ways. The
 * pay button sends either submitOrderWithCode (tag 3) or createOrder (tag 7), and onResult routes
 * each response by its tag to the next screen. EventBus events of type 36 (chosen address) and 19
 * (new order URL) update state between requests, so the subscription runs from onCreate to
 * onDestroy.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.event.DefaultNullEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.util.InputMethodUtils;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.DialogModule;
import com.zalsaro.widget.DrawHookView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购买课程
 */

public class PayCourseActivity extends CommonActivity implements View.OnClickListener,
        HttpHelper.HttpListener {

    private TextView tvBuyCourseName, tvGoodsPrice, tvGoodsTotalPrice;

    /**
     * Order-info responses (tag 1) show llForBuy and contentView and hide emptyView; onCacheResult
     * does the reverse.
     */
    private View llForBuy, emptyView, contentView;
    // 去付款
    private Button btnToPay;
    private View llPayMethod;
    private View llGoodsName, llAddressView;
    private View llGoodsMessage;
    private TextView tvGoodsNotice, tvGoodsMessage;
    /*地址相关*/
    private LinearLayout llAddressShow;
    private TextView tvAddAddress;
    private TextView tvAddressName;
    private TextView tvAddressDetail;
    private TextView tvAddressPhone;
    /**
     * Set from the order's address hint or from an address event; sent as address_id and handed to
     * the address page so it can mark the current choice.
     */
    private String addressId;
    /**
     * The URL-derived ids below are filled by parseUrlParams; any key missing from the URL leaves
     * its field unchanged, so they are sent as null on a first load.
     */
    private String urlCourseId;
    private String gbuying;
    private String fromUser;
    private String isStages;
    private String urlMealId;
    private String urlOrderId;
    private String payUrl;
    private String payType = "heepay";

    /**
     * The value "1" turns on the quantity picker in setupNumberPicker; it is also sent as
     * price_diff when creating the order.
     */
    private String priceDiff;
    // 商品ID
    private String goodsId;
    private String payWay = "app";
    private LinearLayout llCouponArea;
    private TextView tvCouponTitle, tvCouponContent;
    /**
     * Starts empty and after each bind holds the uid of the coupon the server marked as selected;
     * getCouponId turns null into "".
     */
    private String couponId = "";
    /**
     * Code sent with order requests: "" when the order has no use_code block, otherwise the
     * server's code or the one the user just verified.
     */
    private String couponCode;
    private int couponDiscount;
    private boolean setPwd = true;
    @BindView(R.id.llOrderDesArea)
    LinearLayout llOrderDesArea;
    @BindView(R.id.llRemarkArea)
    LinearLayout llRemarkArea;
    /*备注*/
    @BindView(R.id.et_order_remark)
    EditText etOrderRemark;
    @BindView(R.id.hudsonView_pay_course)
    DrawHookView hookView;
    @BindView(R.id.llDesOrder)
    LinearLayout llDesOrder;
    @BindView(R.id.iv_delete_remark)
    ImageView ivDeleteRemark;
    // 服务端返回的订单号
    private String payOrderId;
    private View llStagesArea;
    private TextView tvStageTitle;
    private TextView tvStageValue;
    /*课程优惠码*/
    @BindView(R.id.llCourseCodeArea)
    LinearLayout llCourseCodeArea;
    @BindView(R.id.tvCodeTitle)
    TextView tvCodeTitle;
    @BindView(R.id.tvCodeSubTitle)
    TextView tvCodeSubTitle;
    @BindView(R.id.ivCodeArrow)
    ImageView ivCodeArrow;
    @BindView(R.id.tvCodeVerify)
    TextView tvCodeVerify;
    @BindView(R.id.llInputCodeArea)
    LinearLayout llInputCodeArea;
    @BindView(R.id.etInputCouponCode)
    EditText etInputCouponCode;
    @BindView(R.id.tvCoursePriceOrigin)
    TextView tvCoursePriceOrigin;
    @BindView(R.id.rivCourseIcon)
    RoundedImageView rivCourseIcon;
    @BindView(R.id.llDiscountMethodArea)
    LinearLayout llDiscountMethodArea;
    @BindView(R.id.tvDesStage)
    TextView tvDesStage;

    /**
     * Unit price from the server; above zero selects the paid submit path, and the picker
     * multiplies it by the quantity and divides by 100 to show the total.
     */
    private float price;
    private LinearLayout llGoodNumArea;
    private ImageView ivNumPlus;
    private ImageView ivNumMinus;
    private EditText etNumBuy;
    /**
     * Quantity sent as diff_num; it starts at 1, only takes non-zero values typed in, and is
     * restored into the field when the keyboard hides on an empty or zero entry.
     */
    private int diffNum = 1;
    private String goodsName;
    /**
     * cartIds and numbers are only set when the URL carries cart_ids and none of the id keys
     * checked before it.
     */
    private String cartIds;
    private String numbers;
    private String gbuyingId;
    /**
     * Order URL after the "ordersnew" rewrite; it is fetched for order info and is the base that
     * both create requests build on.
     */
    private String url;
    private String urlGoodsId;
    private Unbinder unbinder;

    @OnClick(R.id.iv_delete_remark)
    public void deleteRemarkContent(View view) {
        // Clearing the text fires the remark TextWatcher, which hides this delete icon again.
        etOrderRemark.setText("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_course;
    }

    /**
     * Tags match the HttpHelper constructors: 1 is requestOrderInfo, 3 is submitOrderWithCode, 7
     * is createOrder; updateOrder and code verification pass their own listeners, so their
     * responses never arrive here.
     */
    @Override
    public void onResult(JsonObject result, int identify) {
        if (identify == 1) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            if (llForBuy.getVisibility() == View.GONE) {
                llForBuy.setVisibility(View.VISIBLE);
            }
            if (contentView.getVisibility() == View.GONE) {
                contentView.setVisibility(View.VISIBLE);
            }
            bindOrderInfo(result);
        } else if (identify == 3) {
            // The hint and action are stored in PaySuccessActivity's static fields before the
            // server action starts, so a later success page can read them.
            PaySuccessActivity.hint = result.get("hint");
            PaySuccessActivity.action = result.get("action");
            PaySuccessActivity.actionUrl = result.get("action_url");
            payOrderId = result.get("order_id");
            Utils.startAction(this, result.get("action"), result.get("action_url"));
            finish();
        } else if (identify == 7) {
            // Subscribers get the event whatever the state; any state other than 0 or 1 keeps this
            // screen open, and onFinished re-enables the button.
            EventBus.getDefault().post(new DefaultNullEvent());
            if (result.getInt("state") == 0) {
                //支付成功
                CustomToast.show("购买成功");
                // 免费订单没有提示和动作，清掉之前未支付订单留下的
                PaySuccessActivity.hint = PaySuccessActivity.action = PaySuccessActivity.actionUrl = null;
                startActivity(new Intent(PayCourseActivity.this, PaySuccessActivity.class));
                finish();
            } else if (result.getInt("state") == 1) {
                //支付失败
                CustomToast.show("购买失败");
                startActivity(new Intent(PayCourseActivity.this, PayFailActivity.class));
                finish();
            }
        }
    }

    @Override
    public boolean onFinished(int identify) {
        // The pay button starts disabled in initViews, so the first finished request is what
        // enables it; it also re-enables it after a failed submit.
        btnToPay.setEnabled(true);
        hideLoading();
        return false;
    }

    @Override
    public boolean onCacheResult(JsonObject result, int identify, boolean hasLocalCacheData) {
        // For an order-info cache result, the empty view is shown and the form hidden until
        // onResult shows them again.
        if (identify == 1) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (llForBuy.getVisibility() == View.VISIBLE) {
                llForBuy.setVisibility(View.GONE);
            }
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.setVisibility(View.GONE);
            }
        }
        return false;
    }

    // 接收地址页面返回的地址
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAddress(CommenEvent event) {
        // Type 36 matches the "type" extra that the address row puts in the Bundle, so only
        // replies to that request change the address.
        if (event.getType() == 36) {
            JsonObject json = (JsonObject) event.getData();
            if (json != null) {
                llAddressShow.setVisibility(View.VISIBLE);
                tvAddAddress.setVisibility(View.GONE);
                tvAddressName.setText(json.get("addressName"));
                tvAddressDetail.setText(String.format("%s %s", json.get("addressSelect"), json.get("addressDetail")));
                tvAddressPhone.setText(json.get("addressTel"));
                addressId = json.get("uid");
            }
        }
    }

    /**
     * Called for the first order-info response and again after every updateOrder, so each section
     * resets its own visibility and click listener.
     */
    private void bindOrderInfo(final JsonObject orderInfo) {
        goodsId = orderInfo.get("uid");

        // The "extend" block carries the address section; without it the whole address row is
        // hidden and addressId keeps its last value.
        final JsonObject address = orderInfo.getJsonObject("extend"); //解析地址
        if (address != null) {
            llAddressView.setVisibility(View.VISIBLE);
            JsonObject addressHint = address.getJsonObject("hint");
            // A hint means a saved address exists and is shown; otherwise the block's title is
            // shown as an add-address prompt.
            if (addressHint != null) {
                llAddressShow.setVisibility(View.VISIBLE);
                tvAddAddress.setVisibility(View.GONE);

                tvAddressName.setText(addressHint.get("addressName"));
                tvAddressDetail.setText(String.format("%s%s", addressHint.get("addressSelect"), addressHint.get("addressDetail")));
                tvAddressPhone.setText(addressHint.get("addressTel"));
                addressId = addressHint.get("uid");
            } else {
                llAddressShow.setVisibility(View.GONE);
                tvAddAddress.setVisibility(View.VISIBLE);
                tvAddAddress.setText(address.get("title"));
            }
            // The address page gets type 36 and the current addressId; its choice comes back
            // through setAddress.
            llAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extra = new Bundle();
                    extra.putInt("type", 36);
                    extra.putString("address_id", addressId);
                    Utils.startActionWithBundle(PayCourseActivity.this.getBaseActivity(),
                            address.get("action"),
                            address.get("action_url"),
                            extra,
                            null);
                }
            });
        } else {
            llAddressView.setVisibility(View.GONE);
        }

        boolean isRemark = orderInfo.getBool("is_remark");
        llRemarkArea.setVisibility(isRemark ? View.VISIBLE : View.GONE);

        // The stage block shows a title and HTML value and opens its action on click; its presence
        // also keeps the discount area visible at the end of this method.
        final JsonObject stages = orderInfo.getJsonObject("stages");
        if (stages != null) {
            llStagesArea.setVisibility(View.VISIBLE);
            tvStageTitle.setText(stages.get("title"));
            tvStageValue.setText(stages.getHtml("value"));
            llStagesArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(getActivity(), stages.get("action"), stages.get("action_url"));
                }
            });
        } else {
            llStagesArea.setVisibility(View.GONE);
        }

        setPwd = orderInfo.getBool("set_pwd");

        // Whether the picker is shown is decided by priceDiff from the URL, not by the value
        // passed in.
        setupNumberPicker(orderInfo.get("diff_num"));

        payUrl = orderInfo.get("pay_url");

        payWay = orderInfo.get("pay_way");

        String content = orderInfo.get("message");
        if (!TextUtils.isEmpty(content)) {
            tvGoodsMessage.setText(content);
            llGoodsMessage.setVisibility(View.VISIBLE);
        } else {
            llGoodsMessage.setVisibility(View.GONE);
        }

        goodsName = orderInfo.get("name");
        if (!TextUtils.isEmpty(goodsName)) {
            tvBuyCourseName.setText(goodsName);
            llGoodsName.setVisibility(View.VISIBLE);
        } else {
            llGoodsName.setVisibility(View.GONE);
        }

        AppImageLoader.loadImage(this, rivCourseIcon, Utils.getImageUrl(orderInfo.get("image")));

        // A positive price hides the free notice and pay-method row and labels the button "提交订单";
        // zero or below shows the free notice and "免费领取", and onClick then uses createOrder.
        price = orderInfo.getFloat("price");
        if (price > 0) {
            tvGoodsNotice.setVisibility(View.GONE);
            llPayMethod.setVisibility(View.GONE);
            btnToPay.setText("提交订单");
        } else {
            tvGoodsNotice.setText("本订单无需付款，请直接点击“免费领取”！");
            tvGoodsNotice.setVisibility(View.VISIBLE);
            llPayMethod.setVisibility(View.VISIBLE);
            btnToPay.setText("免费领取");
        }

        bindCouponCode(orderInfo.getJsonObject("use_code"));

        // getHtml results are turned into plain strings; an empty show_total_price hides
        // tvDesStage.
        String showPrice = orderInfo.getHtml("show_price").toString();
        String showTotalPrice = orderInfo.getHtml("show_total_price").toString();
        tvDesStage.setVisibility(TextUtils.isEmpty(showTotalPrice)?View.GONE:View.VISIBLE);
        tvDesStage.setText(showTotalPrice);
        tvCoursePriceOrigin.setText(orderInfo.getHtml("show_price_origin").toString());

        // An empty show_price leaves the previous price text in place instead of clearing it.
        if (!TextUtils.isEmpty(showPrice)) {
            tvGoodsPrice.setText(showPrice);
        }

        updateTotalPrice(orderInfo.get("total_price"));

        JsonObject myCoupon = orderInfo.getJsonObject("my_coupon");
        if (myCoupon != null) {
            llCouponArea.setVisibility(View.VISIBLE);
            tvCouponTitle.setText(myCoupon.get("title"));
            // The coupon list is captured for the dialog, which also gets the currently selected
            // id so it can mark it.
            final List<JsonObject> coupons = myCoupon.getList();
            llCouponArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogModule.getInstance().showCouponDialog(getActivity(),
                            orderInfo,
                            coupons,
                            getCouponId(),
                            new DialogModule.ActionCallback<JsonObject>() {
                                @Override
                                public void onAction(JsonObject... params) {
                                    // Picking a coupon stores its uid and value and refetches the
                                    // order; the next bind then reads the server's "selected"
                                    // entry, which sets couponId again.
                                    JsonObject coupon = params[0];
                                    tvCouponContent.setText(coupon.get("word"));
                                    couponDiscount = coupon.getInt("value");
                                    couponId = coupon.get("uid");
                                    updateOrder();
                                }
                            });
                }
            });
            JsonObject selected = myCoupon.getJsonObject("selected");
            tvCouponContent.setText(selected.get("word"));
            setCouponId(selected.get("uid"));
            couponDiscount = selected.getInt("value");
        } else {
            llCouponArea.setVisibility(View.GONE);
        }
        //价格
        showOrderStats(orderInfo);

        // The discount area shows if either the coupon block or the stage block is present; with
        // both missing it is hidden.
        if (myCoupon == null && stages == null) {
            llDiscountMethodArea.setVisibility(View.GONE);
        } else {
            llDiscountMethodArea.setVisibility(View.VISIBLE);
        }
    }

    private void setCouponId(String uid) {
        this.couponId = uid;
    }

    /**
     * Disabled means a code is already applied: the input turns grey, the verify button becomes
     * invisible but keeps its space, and the hook view appears and animates.
     */
    private void setCodeInputEnabled(boolean enabled) {
        if (enabled) {
            etInputCouponCode.setEnabled(true);
            tvCodeVerify.setEnabled(true);
            etInputCouponCode.setTextColor(Utils.getColor(R.color.text_color_333333));
            tvCodeVerify.setVisibility(View.VISIBLE);
            hookView.setVisibility(View.GONE);
        } else {
            etInputCouponCode.setEnabled(false);
            tvCodeVerify.setEnabled(false);
            etInputCouponCode.setTextColor(Utils.getColor(R.color.color_cccccc));
            tvCodeVerify.setVisibility(View.INVISIBLE);
            hookView.setVisibility(View.VISIBLE);
            hookView.startDraw();
        }

    }

    private void updateTotalPrice(String totalPrice) {
        // "应付金额：" is five characters, so the span from index 5 covers the "￥" and the amount; for
        // "12.5" the red part is "￥12.5", and text added at the end would also be red because of
        // SPAN_EXCLUSIVE_INCLUSIVE.
        SpannableStringBuilder priceStr = new SpannableStringBuilder("应付金额：￥" + totalPrice);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        priceStr.setSpan(redSpan, 5, priceStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvGoodsTotalPrice.setText(priceStr);
    }

    private void showOrderStats(JsonObject data) {
        // Old rows are removed first so that binding again after updateOrder doesn't duplicate the
        // breakdown; one row is inflated per order_stats entry.
        llDesOrder.removeAllViews();
        List<JsonObject> orderStats = data.getList("order_stats");
        for (int i = 0; i < orderStats.size(); i++) {
            JsonObject orderStat = orderStats.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_discount, null);
            TextView title = (TextView) view.findViewById(R.id.tv_discount_title);
            TextView value = (TextView) view.findViewById(R.id.tv_discount_value);
            title.setText(orderStat.get("title"));
            value.setText(orderStat.get("show_price"));
            llDesOrder.addView(view);
        }
    }

    private String getCouponId() {
        // Returns "" for both null and empty so requests always get a string.
        return TextUtils.isEmpty(couponId) ? "" : couponId;
    }

    /**
     * Free path (tag 7): it creates the order from the URL ids, address, quantity and purchase
     * flags only, without coupon, code or remark; no loading view is shown, but onFinished still
     * re-enables the button.
     */
    private void createOrder() {
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.setUrl("ordersnew/create");
        urlHelper.putParam("course_id", urlCourseId);
        urlHelper.putParam("meal_id", urlMealId);
        urlHelper.putParam("goods_id", urlGoodsId);
        urlHelper.putParam("order_id", urlOrderId);
        urlHelper.putParam("address_id", addressId);
        urlHelper.putParam("cart_ids", cartIds);
        urlHelper.putParam("numbers", numbers);
        urlHelper.putParam("gbuying", gbuying);
        urlHelper.putParam("from_user", fromUser);
        urlHelper.putParam("is_stages", isStages);
        urlHelper.putParam("price_diff", priceDiff);
        urlHelper.putParam("diff_num", diffNum);
        HttpHelper api = new HttpHelper(7, this);
        api.request(urlHelper, this);
    }

    /**
     * Paid path (tag 3): unlike createOrder it adds the code, trimmed remark, coupon id and
     * gbuying_id when present, and does not send order_id.
     */
    private void submitOrderWithCode() {
        showLoading();
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.setUrl("ordersnew/create");
        urlHelper.putParam("course_id", urlCourseId);
        urlHelper.putParam("meal_id", urlMealId);
        urlHelper.putParam("goods_id", urlGoodsId);
        urlHelper.putParam("gbuying", gbuying);
        urlHelper.putParam("from_user", fromUser);
        urlHelper.putParam("is_stages", isStages);
        urlHelper.putParam("price_diff", priceDiff);
        urlHelper.putParam("diff_num", diffNum);
        urlHelper.putParam("code", couponCode);
        urlHelper.putParam("user_remarks", etOrderRemark.getText().toString().trim());
        // gbuying_id is only sent when the URL supplied one.
        if (!TextUtils.isEmpty(gbuyingId)) {
            urlHelper.putParam("gbuying_id", gbuyingId);
        }
        urlHelper.putParam("my_coupon_id", getCouponId());
        urlHelper.putParam("address_id", addressId);
        urlHelper.putParam("cart_ids", cartIds);
        urlHelper.putParam("numbers", numbers);
        HttpHelper api = new HttpHelper(3, this);
        api.request(urlHelper, this);
    }

    private void updateOrder() {
        showLoading();
        // The request is built from the path alone and identifies the order by the bound goodsId,
        // carrying the current coupon and code so the server can reprice.
        UrlHelper urlHelper = new UrlHelper("ordersnew/ordersUpdate");
        urlHelper.putParam("coupon_id", getCouponId());
        urlHelper.putParam("code", couponCode);
        if (!TextUtils.isEmpty(gbuyingId)) {
            urlHelper.putParam("gbuying_id", gbuyingId);
        }
        urlHelper.putParam("goods_id", goodsId);
        urlHelper.putParam("is_stages", isStages);
        urlHelper.putParam("gbuying", gbuying);
        HttpHelper api = new HttpHelper(this);
        // A separate listener rebinds the whole order and only hides loading, so these responses
        // never touch the pay button or the tag routing in onResult.
        api.request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onResult(JsonObject result, int identify) {
                bindOrderInfo(result);
            }

            @Override
            public boolean onFinished(int identify) {
                hideLoading();
                return false;
            }

            @Override
            public boolean onCacheResult(JsonObject result, int identify, boolean hasLocalCacheData) {
                return false;
            }
        });

    }

    // 请求待购课程信息
    private void requestOrderInfo() {
        // Tag 1 routes the response to bindOrderInfo through onResult; the empty view and form
        // visibility depend on that tag too.
        showLoading();
        UrlHelper urlHelper = new UrlHelper(url);
        HttpHelper api = new HttpHelper(1, this);
        api.request(urlHelper, this);
    }


    @Override
    public Activity getActivity() {
        // The anonymous listeners use this for dialogs, actions and keyboard calls, since inside
        // them "this" is the listener.
        return this;
    }

    @Override
    public void onReload(boolean isManualReload) {
        super.onReload(isManualReload);
        // A reload refetches the order info from the same url.
        requestOrderInfo();
    }

    @Override
    public void onClick(View v) {
        if (v == btnToPay) {
            // At least one of the course, meal, goods or order id or gbuying must be set; a URL
            // holding only cart_ids shows this toast too.
            if (TextUtils.isEmpty(urlCourseId) && TextUtils.isEmpty(urlMealId) && TextUtils.isEmpty(urlGoodsId) && TextUtils.isEmpty(urlOrderId) && TextUtils.isEmpty(gbuying)) {
                CustomToast.showRes(R.string.go_buy_toast);
                return;
            }
            if (!HSApplication.isLogin()) {//如果没有登录
                // Not logged in: login opens with request code 8 and no order is sent.
                startActivityForResult(new Intent(PayCourseActivity.this, LoginActivity.class), 8);
                return;
            }

            // The price from the last bind decides the path; zero or less goes to the free
            // createOrder flow.
            if (price > 0) {
                submitOrderWithCode();
            } else {
                createOrder();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife must bind before initViews, which uses the bound tvCoursePriceOrigin and
        // etOrderRemark.
        unbinder = ButterKnife.bind(this);
        setTitle("填写订单");

        // Registering before the first request lets address and stage events arrive as soon as the
        // screen is up; onDestroy unregisters.
        EventBus.getDefault().register(this);

        initViews();

        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            // String.replace changes every "orders" in the URL, e.g.
            // "…/orders/confirm?course_id=5" becomes "…/ordersnew/confirm?course_id=5".
            url = url.replace("orders", "ordersnew");

            parseUrlParams();

            requestOrderInfo();
        }
    }

    private void initViews() {
        contentView = findViewById(R.id.content_view);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setBackgroundColor(Utils.getColor(R.color.white));
        llForBuy = findViewById(R.id.ll_for_buy);
        TextView textInfo = (TextView) findViewById(R.id.empty_text);
        textInfo.setText(R.string.text_empty_notice);

        tvGoodsTotalPrice = (TextView) findViewById(R.id.tv_goods_totalPrice);
        btnToPay = (Button) findViewById(R.id.btn_to_pay);
        btnToPay.setText("提交订单");
        btnToPay.setOnClickListener(this);

        // Stays disabled until the first request finishes, so a tap can't go out before price has
        // been read.
        btnToPay.setEnabled(false);

        llPayMethod = findViewById(R.id.ll_pay_method);
        tvGoodsNotice = (TextView) findViewById(R.id.tv_goods_notice);
        llGoodsMessage = findViewById(R.id.ll_goods_message);
        tvGoodsMessage = (TextView) findViewById(R.id.tv_goods_message);
        tvBuyCourseName = (TextView) findViewById(R.id.tv_buyCourse_name);
        llGoodsName = findViewById(R.id.ll_goods_name);
        tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);

        llCouponArea = (LinearLayout) findViewById(R.id.ll_coupon_area);
        tvCouponTitle = (TextView) findViewById(R.id.tv_coupon_title);
        tvCouponContent = (TextView) findViewById(R.id.tv_coupon_content);

        tvAddressPhone = (TextView) findViewById(R.id.tv_address_phone);
        tvAddressName = (TextView) findViewById(R.id.tv_address_name);
        tvAddressDetail = (TextView) findViewById(R.id.tv_address_detail);
        tvAddAddress = (TextView) findViewById(R.id.tv_add_address);
        llAddressShow = (LinearLayout) findViewById(R.id.ll_address_show);
        llAddressView = findViewById(R.id.ll_address_view);

        llStagesArea = findViewById(R.id.ll_stages_area);
        tvStageTitle = (TextView) findViewById(R.id.tv_stage_title);
        tvStageValue = (TextView) findViewById(R.id.tv_stage_value);

        llGoodNumArea = (LinearLayout) findViewById(R.id.ll_good_num_area);
        ivNumPlus = (ImageView) findViewById(R.id.iv_num_plus);
        ivNumMinus = (ImageView) findViewById(R.id.iv_num_minus);
        etNumBuy = (EditText) findViewById(R.id.et_num_buy);

        // The flags are set on the view's own Paint so the original price shows struck through and
        // anti-aliased.
        tvCoursePriceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        //填写信息的监听
        etOrderRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The delete icon shows only while the remark has text.
                ivDeleteRemark.setVisibility(!TextUtils.isEmpty(charSequence) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void parseUrlParams() {
        // In the else-if chain only the first key found, in the order course, meal, goods, order,
        // cart, is used; with both goods_id and order_id only urlGoodsId is set.
        UrlHelper urlHelper = new UrlHelper(url);
        Map<String, String> params = urlHelper.getRequestParams();
        if (params.containsKey("course_id")) {
            urlCourseId = params.get("course_id");
        } else if (params.containsKey("meal_id")) {
            urlMealId = params.get("meal_id");
        } else if (params.containsKey("goods_id")) {
            urlGoodsId = params.get("goods_id");
        } else if (params.containsKey("order_id")) {
            urlOrderId = params.get("order_id");
        } else if (params.containsKey("cart_ids")) {
            cartIds = params.get("cart_ids");
            numbers = params.get("numbers");
        }
        // These keys are read independently of the chain above and of each other.
        if (params.containsKey("gbuying")) {
            gbuying = params.get("gbuying");
        }
        if (params.containsKey("gbuying_id")) {
            gbuyingId = params.get("gbuying_id");
        }
        if (params.containsKey("from_user")) {
            fromUser = params.get("from_user");
        }
        if (params.containsKey("is_stages")) {
            isStages = params.get("is_stages");
        }
        if (params.containsKey("price_diff")) {
            priceDiff = params.get("price_diff");
        }
    }

    private void bindCouponCode(JsonObject codeInfo) {
        // Without a use_code block the code area is hidden and couponCode is cleared so requests
        // send "".
        if (codeInfo == null) {
            llCourseCodeArea.setVisibility(View.GONE);
            couponCode = "";
        } else {
            // status true means a code is already applied, so input is disabled.
            setCodeInputEnabled(!codeInfo.getBool("status"));
            couponCode = codeInfo.get("code");
            tvCodeTitle.setText(codeInfo.get("title"));
            tvCodeSubTitle.setText(codeInfo.get("sub_title"));
            llCourseCodeArea.setVisibility(View.VISIBLE);
            llCourseCodeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow is chosen from the state before toggling: a hidden input gets
                    // arrow_up and is then shown.
                    ivCodeArrow.setImageResource(llInputCodeArea.getVisibility() == View.GONE ? R.drawable.arrow_up : R.drawable.arrow_down);
                    llInputCodeArea.setVisibility(llInputCodeArea.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
            });
            tvCodeVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field shows a centred toast and sends no request.
                    if (TextUtils.isEmpty(etInputCouponCode.getText().toString())) {
                        CustomToast.showAtGravity("请输入优惠码", Gravity.CENTER);
                    } else {
                        showLoading();
                        UrlHelper urlHelper = new UrlHelper("coupon/verifyCode");
                        urlHelper.putParam("goods_id", goodsId);
                        urlHelper.putParam("code", etInputCouponCode.getText().toString().trim());
                        HttpHelper api = new HttpHelper(getActivity());
                        api.request(urlHelper, new HttpHelper.HttpListener() {
                            @Override
                            public void onResult(JsonObject result, int identify) {
                                // On success the trimmed code becomes couponCode, input is locked,
                                // and the order is refetched with it.
                                couponCode = etInputCouponCode.getText().toString().trim();
                                setCodeInputEnabled(false);
                                updateOrder();
                            }

                            @Override
                            public boolean onFinished(int identify) {
                                return false;
                            }

                            @Override
                            public boolean onCacheResult(JsonObject result, int identify, boolean hasLocalCacheData) {
                                // This listener hides the loading view from onCacheResult;
                                // updateOrder then shows it again for the refetch.
                                hideLoading();
                                return false;
                            }
                        });
                    }

                }
            });
        }
    }

    private void setupNumberPicker(String rule) {

        // The picker is shown only when the URL's price_diff is "1"; minus starts disabled because
        // the quantity starts at 1.
        if (TextUtils.equals(priceDiff, "1")) {
            llGoodNumArea.setVisibility(View.VISIBLE);
            ivNumMinus.setEnabled(false);
            ivNumPlus.setEnabled(true);

            etNumBuy.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Empty text or 0 is ignored, so diffNum keeps its last valid value.
                    if (!TextUtils.isEmpty(charSequence) && Integer.valueOf(etNumBuy.getText().toString().trim()) != 0) {
                        diffNum = Integer.valueOf(etNumBuy.getText().toString().trim());
                        // Buttons keep the quantity between 1 and 99999: minus turns off at 1 or
                        // below, plus at 99999 or above.
                        if (Integer.valueOf(etNumBuy.getText().toString().trim()) <= 1) {
                            ivNumMinus.setEnabled(false);
                        } else {
                            ivNumMinus.setEnabled(true);
                        }
                        if (Integer.valueOf(etNumBuy.getText().toString().trim()) >= 99999) {
                            ivNumPlus.setEnabled(false);
                        } else {
                            ivNumPlus.setEnabled(true);
                        }

                        // Total is quantity × price / 100 as a float string: quantity 3 at price
                        // 1990 gives "59.7".
                        updateTotalPrice(String.valueOf(Integer.valueOf(etNumBuy.getText().toString().trim()) * price / 100));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            InputMethodUtils.setOnSoftKeyBoardChangeListener(this, new InputMethodUtils.OnSoftKeyBoardChangeListener() {
                @Override
                public void onKeyBoardShow(int height) {

                }

                @Override
                public void onKeyBoardHide(int height) {
                    // Hiding the keyboard on an empty or zero entry puts the last valid diffNum
                    // back into the field.
                    if (TextUtils.isEmpty(etNumBuy.getText().toString().trim()) || Integer.valueOf(etNumBuy.getText().toString().trim()) == 0) {
                        etNumBuy.setText(String.valueOf(diffNum));
                    }
                }
            });

            ivNumMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodUtils.hideSoftInput(getActivity());
                    // Setting the text fires the watcher, which updates diffNum and the buttons,
                    // then the total is worked out again from the new text.
                    etNumBuy.setText(String.valueOf(Integer.valueOf(etNumBuy.getText().toString().trim()) - 1));

                    updateTotalPrice(String.valueOf(Integer.valueOf(etNumBuy.getText().toString().trim()) * price / 100));
                }
            });

            ivNumPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodUtils.hideSoftInput(getActivity());
                    etNumBuy.setText(String.valueOf(Integer.valueOf(etNumBuy.getText().toString().trim()) + 1));

                    updateTotalPrice(String.valueOf(Integer.valueOf(etNumBuy.getText().toString().trim()) * price / 100));
                }
            });

        } else {
            llGoodNumArea.setVisibility(View.GONE);
            ivNumMinus.setEnabled(false);
            ivNumPlus.setEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stageApply(CommenEvent<String> event) {
        // Type 19 carries a new order URL; it gets the same "ordersnew" rewrite and parse, then a
        // fresh order-info request.
        if (event.getType() == 19) {
            url = event.getData();
            url = url.replace("orders", "ordersnew");
            parseUrlParams();
            requestOrderInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the views and unregisters from EventBus, matching the bind and register calls in
        // onCreate.
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计时长
        MobclickAgent.onPageEnd("PayCourseActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onPageStart("PayCourseActivity");
        MobclickAgent.onResume(this);
    }
}
