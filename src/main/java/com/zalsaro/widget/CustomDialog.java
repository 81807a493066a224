/*
 * Builds a title-less dialog entirely in code. The root is a white vertical layout holding either
 * a 16sp dark-gray message or a view supplied by the caller. When at least one button text is set,
 * a row of equal-width buttons follows. The Builder setters only record values, and create reads
 * them all at once, so setters called after create do not change a dialog that is already built.
 * Each button dismisses the dialog and then passes it, with its DialogInterface button constant,
 * to the listener.
 */
package com.zalsaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.util.Utils;

/**
 * A dialog of a message (or a given view) above a row of buttons, built in code by its Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context mContext;
        private boolean mCancelable = true;
        private String mMessage;
        /**
         * The default keeps the message at the start edge, vertically centred. It is only used
         * when create builds the message view, not when a content view is given.
         */
        private int mGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        private String mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private String mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Gravity of the message text.
         */
        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Passing null makes create build the message text view.
            return create(null);
        }

        /**
         * @param content shown in place of the message; null for the message
         */
        public CustomDialog create(View content) {
            final CustomDialog dialog = new CustomDialog(mContext);
            // This must run before setContentView, because Android only accepts window features
            // requested before content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 16dp in pixels is the message's side padding. Times 3/2 in integer arithmetic it is
            // the top and bottom padding, e.g. 42px gives 63px.
            int padding = Utils.dpToPx(mContext, 16);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            // A null content selects the message view. A null message leaves that text view empty.
            if (content == null) {
                TextView messageView = new TextView(mContext);
                messageView.setText(mMessage);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                messageView.setTextColor(Color.DKGRAY);
                messageView.setGravity(mGravity);
                messageView.setPadding(padding, padding * 3 / 2, padding, padding * 3 / 2);
                root.addView(messageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                root.addView(content, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // A button is added only when its text is set, so a listener given with null text is
            // dropped. Negative is added before positive, so it comes first in the row.
            if (mNegativeText != null || mPositiveText != null) {
                LinearLayout buttonRow = new LinearLayout(mContext);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                if (mNegativeText != null) {
                    addButton(dialog, buttonRow, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
                }
                if (mPositiveText != null) {
                    addButton(dialog, buttonRow, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
                }
                root.addView(buttonRow, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(root);
            // Cancelability is applied to the finished dialog from the builder's flag, which
            // defaults to true.
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        /**
         * Each button gets width 0 and weight 1, so one button fills the row and two buttons split
         * it evenly.
         */
        private void addButton(final CustomDialog dialog, LinearLayout row, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(mContext);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the listener runs with the dialog already closing. A
                    // null listener makes the button only close the dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
