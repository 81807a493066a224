/*
 * Binds LoginActivity's views and handler methods to a root view, and later undoes that binding.
 * The constructor finds each required view in source by id, casts it into the matching activity
 * field, and attaches click, focus or text-change listeners that forward to activity methods. Each
 * view that gets a listener is also kept in a field of this object. unbind() then nulls the
 * activity fields and detaches every listener through those kept views. It must run exactly once
 * after construction, because a second call throws IllegalStateException.
 */
package com.zalsaro.ui.activity.general;

import android.support.constraint.Barrier;
import android.support.constraint.Group;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsaro.R;

/**
 * Keeps the target and the views that carry listeners, so unbind() can still reach those views
 * after it has nulled the activity's own fields.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); null marks the bindings as cleared, which unbind()
   * checks first.
   */
  private LoginActivity target;

  private View viewSwitchLoginMode;

  private View viewWxLogin;

  private View viewForgetPwd;

  private View viewLoginAction;

  private View viewLoginPwd;

  private View viewGetCode;

  /**
   * The exact watcher object is kept because removeTextChangedListener needs the same instance
   * that was added; without this field the watcher could never be detached from the phone field.
   */
  private TextWatcher loginPhoneTextWatcher;

  private View viewLoginPhone;

  private TextWatcher loginPwdTextWatcher;

  private View viewLoginProtocol;

  private View viewPhoneClear;

  private View viewLoginSuggest;

  private View viewCallService;

  /**
   * findRequiredView fails when an id is absent from source. Its description string names the
   * field and methods involved, so the failure message points to the binding that broke.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    TextWatcher textWatcher;
    // Every clickable view follows the same order: find it, cast it into the target field,
    // remember it here for unbind(), then attach the listener.
    view = Utils.findRequiredView(source, R.id.tv_switch_login_mode, "field 'tvSwitchLoginMode' and method 'switchLoginMode'");
    target.tvSwitchLoginMode = Utils.castView(view, R.id.tv_switch_login_mode, "field 'tvSwitchLoginMode'", TextView.class);
    viewSwitchLoginMode = view;
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a fast
    // double tap reaches switchLoginMode only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.switchLoginMode(clicked);
      }
    });
    // Views with no listener are found and cast in one step and get no field here, because
    // unbind() only has to null them on the target.
    target.tvLoginTitle = Utils.findRequiredViewAsType(source, R.id.tv_login_title, "field 'tvLoginTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.et_login_phone, "field 'etLoginPhone', method 'phoneFocusChange', and method 'phoneChange'");
    target.etLoginPhone = Utils.castView(view, R.id.et_login_phone, "field 'etLoginPhone'", EditText.class);
    viewLoginPhone = view;
    // The phone field takes both a focus listener and a text watcher; the same view variable
    // serves the cast above and the addTextChangedListener call below.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.phoneFocusChange(focused, hasFocus);
      }
    });
    // Only onTextChanged forwards, and it passes the whole current text rather than the
    // start/before/count range. After typing a third digit, phoneChange therefore receives "138",
    // not just "8".
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.phoneChange(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    loginPhoneTextWatcher = textWatcher;
    ((TextView) view).addTextChangedListener(textWatcher);
    target.tilPhoneArea = Utils.findRequiredViewAsType(source, R.id.til_phone_area, "field 'tilPhoneArea'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.et_login_pwd, "field 'etLoginPwd', method 'pwdFocusChange', and method 'pwdChange'");
    target.etLoginPwd = Utils.castView(view, R.id.et_login_pwd, "field 'etLoginPwd'", EditText.class);
    viewLoginPwd = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.pwdFocusChange(focused, hasFocus);
      }
    });
    // The password field gets its own watcher instance, stored in loginPwdTextWatcher so unbind()
    // can remove exactly that object.
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.pwdChange(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    loginPwdTextWatcher = textWatcher;
    ((TextView) view).addTextChangedListener(textWatcher);
    target.tilPwdArea = Utils.findRequiredViewAsType(source, R.id.til_pwd_area, "field 'tilPwdArea'", TextInputLayout.class);
    // The handler getIntCode is bound here for the tv_get_code click, even though its name does
    // not follow the field's name.
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'getIntCode'");
    target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.getIntCode(clicked);
      }
    });
    target.barrierInputArea = Utils.findRequiredViewAsType(source, R.id.barrier_input_area, "field 'barrierInputArea'", Barrier.class);
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "field 'tvForgetPwd' and method 'forgetPwd'");
    target.tvForgetPwd = Utils.castView(view, R.id.tv_forget_pwd, "field 'tvForgetPwd'", TextView.class);
    viewForgetPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.forgetPwd(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_action, "field 'btnLoginAction' and method 'loginAction'");
    target.btnLoginAction = Utils.castView(view, R.id.btn_login_action, "field 'btnLoginAction'", Button.class);
    viewLoginAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginAction(clicked);
      }
    });
    target.tvThirdLoginTitle = Utils.findRequiredViewAsType(source, R.id.tv_third_login_title, "field 'tvThirdLoginTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_wx_login, "field 'ivWxLogin' and method 'wxloginAction'");
    target.ivWxLogin = Utils.castView(view, R.id.iv_wx_login, "field 'ivWxLogin'", ImageView.class);
    viewWxLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.wxloginAction(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_protocol, "field 'tvLoginProtocol' and method 'checkUserProtocol'");
    target.tvLoginProtocol = Utils.castView(view, R.id.tv_login_protocol, "field 'tvLoginProtocol'", TextView.class);
    viewLoginProtocol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.checkUserProtocol(clicked);
      }
    });
    target.groupThirdLoginArea = Utils.findRequiredViewAsType(source, R.id.group_third_login_area, "field 'groupThirdLoginArea'", Group.class);
    view = Utils.findRequiredView(source, R.id.iv_phone_clear, "field 'ivPhoneClear' and method 'clearPhoneContent'");
    target.ivPhoneClear = Utils.castView(view, R.id.iv_phone_clear, "field 'ivPhoneClear'", ImageView.class);
    viewPhoneClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearPhoneContent(clicked);
      }
    });
    target.tvQuickLoginTip = Utils.findRequiredViewAsType(source, R.id.tv_quick_login_tip, "field 'tvQuickLoginTip'", TextView.class);
    // tv_login_suggest and tv_call_service are bound only for clicks. No target field is assigned,
    // so unbind() clears only their listeners.
    view = Utils.findRequiredView(source, R.id.tv_login_suggest, "method 'loginSuggest'");
    viewLoginSuggest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginSuggest(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_call_service, "method 'callService'");
    viewCallService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.callService(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing it, so the fields below can still be nulled
    // after this.target is set to null.
    LoginActivity target = this.target;
    // A second unbind() finds target null and throws here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to every bound view, including the views that never had
    // listeners.
    target.tvSwitchLoginMode = null;
    target.tvLoginTitle = null;
    target.etLoginPhone = null;
    target.tilPhoneArea = null;
    target.etLoginPwd = null;
    target.tilPwdArea = null;
    target.tvGetCode = null;
    target.barrierInputArea = null;
    target.tvForgetPwd = null;
    target.btnLoginAction = null;
    target.tvThirdLoginTitle = null;
    target.ivWxLogin = null;
    target.tvLoginProtocol = null;
    target.groupThirdLoginArea = null;
    target.ivPhoneClear = null;
    target.tvQuickLoginTip = null;

    // Listeners are removed through the views kept in this object, because the matching target
    // fields were nulled above and the last two views never had target fields.
    viewSwitchLoginMode.setOnClickListener(null);
    viewSwitchLoginMode = null;
    // The focus listener and the stored watcher are both removed before the references are
    // dropped; once loginPhoneTextWatcher is null, that watcher could no longer be detached.
    viewLoginPhone.setOnFocusChangeListener(null);
    ((TextView) viewLoginPhone).removeTextChangedListener(loginPhoneTextWatcher);
    loginPhoneTextWatcher = null;
    viewLoginPhone = null;
    // Same sequence as the phone field: focus listener, then watcher, then both references.
    viewLoginPwd.setOnFocusChangeListener(null);
    ((TextView) viewLoginPwd).removeTextChangedListener(loginPwdTextWatcher);
    loginPwdTextWatcher = null;
    viewLoginPwd = null;
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewForgetPwd.setOnClickListener(null);
    viewForgetPwd = null;
    viewLoginAction.setOnClickListener(null);
    viewLoginAction = null;
    viewWxLogin.setOnClickListener(null);
    viewWxLogin = null;
    viewLoginProtocol.setOnClickListener(null);
    viewLoginProtocol = null;
    viewPhoneClear.setOnClickListener(null);
    viewPhoneClear = null;
    viewLoginSuggest.setOnClickListener(null);
    viewLoginSuggest = null;
    viewCallService.setOnClickListener(null);
    viewCallService = null;
  }
}
