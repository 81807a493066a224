/*
 * Shows a coupon picker: one text row per coupon JsonObject, stacked vertically and placed in a
 * CustomDialog as its content, with no message and no buttons. The single shared instance holds no
 * state of its own and is created on the first getInstance call. Tapping a row closes the dialog
 * and hands that coupon to the callback.
 */
package com.zalsaro.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;

import java.util.List;

/**
 * 通用弹窗：选择优惠券
 */
public class DialogModule {

    private static DialogModule sInstance;

    public interface ActionCallback<T> {
        /**
         * Receives the chosen values; showCouponDialog passes exactly one coupon per tap.
         */
        void onAction(T... params);
    }

    public static DialogModule getInstance() {
        if (sInstance == null) {
            sInstance = new DialogModule();
        }
        return sInstance;
    }

    /**
     * 列出优惠券（word），已选中的（uid 等于 selectedCouponId）打勾；点击一项后关闭并回调该优惠券
     */
    public void showCouponDialog(Activity activity, JsonObject orderInfo, List<JsonObject> coupons,
                                 String selectedCouponId, final ActionCallback<JsonObject> callback) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // A one-element array lets the click listeners, which are created inside the loop, reach
        // the dialog that is only assigned after the loop.
        final Dialog[] dialog = new Dialog[1];
        int padding = Utils.dpToPx(activity, 14);
        for (final JsonObject coupon : coupons) {
            TextView item = new TextView(activity);
            // TextUtils.equals counts two nulls as equal, so a coupon whose uid is null is marked
            // when selectedCouponId is null too.
            boolean selected = TextUtils.equals(coupon.get("uid"), selectedCouponId);
            item.setText((selected ? "✓ " : "") + coupon.get("word"));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The marked row gets a check prefix and a different color resource from the others.
            item.setTextColor(Utils.getColor(selected ? R.color.color_05c0fd : R.color.text_color_333333));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the callback gets the tapped coupon. An empty
                    // coupon list gives a dialog with nothing to tap.
                    dialog[0].dismiss();
                    callback.onAction(coupon);
                }
            });
            list.addView(item);
        }
        dialog[0] = new CustomDialog.Builder(activity).create(list);
        dialog[0].show();
    }
}
