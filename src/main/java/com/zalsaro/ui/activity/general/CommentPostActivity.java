/*
 * Screen for writing a new comment or reply, or editing an existing one, and posting it to an
 * endpoint given in the launching intent. onCreate copies the intent extras into fields and fills
 * the text box either from a saved draft or from the supplied HTML. Both submit buttons go through
 * submit, which checks the input and hands off to postComment. A successful response is shown as a
 * toast, its reply_count is returned to the caller and the screen closes; onStop keeps unsent text
 * as a draft.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonUploadActivity;
import com.zalsaro.common.DraftCache;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class CommentPostActivity extends CommonUploadActivity
		implements HttpHelper.HttpListener {
	private String referId;
	private String replyId;
	private String unsolved;
	private String draftKeyPrefix;
	private int type;
	private String url;
	private int floor;
	private EditText contentInput;
	private View uploadView;

	/**
	 * Clears earlier upload state, then sends the typed text, image list and intent values. floor
	 * is sent only when positive, so the default of -1 leaves it out, while 3 sends floor=3.
	 */
	private void postComment(String content) {
		clearUploadState();

		// Built from the endpoint passed in the intent.
		UrlHelper helper = new UrlHelper(url);
		helper.putParam("content", content);
		helper.putParam("refer_id", referId);
		if (floor > 0) {
			helper.putParam("floor", floor);
		}
		helper.putParam("reply_id", replyId);
		// Any non-empty unsolved extra is sent as "1"; an absent or empty extra sends no unsolved
		// parameter.
		if (!TextUtils.isEmpty(unsolved)) {
			helper.putParam("unsolved", "1");
		}
		helper.putParam("value", type);

		helper.putParam("images", getImages());
		new HttpHelper(getRequestContext()).request(helper, this);
	}

	/**
	 * Posting is refused only when both the text and the image list are empty, so text made only
	 * of spaces still passes. Posting is also refused while an image upload is running.
	 */
	private void submit() {
		String value = contentInput.getText().toString();
		if (TextUtils.isEmpty(value) && TextUtils.isEmpty(getImages())) {
			CustomToast.show(R.string.post_empty_content);
		} else if (isUploading()) {
			CustomToast.show(R.string.toast_is_uploading);
		} else {
			postComment(value);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.comment_post_view;
	}

	/**
	 * Emptying the input before finish means the later onStop saves an empty draft, so a posted
	 * reply is not offered again next time. The caller reads the new reply_count from the result
	 * intent.
	 */
	@Override
	public void onResult(JsonObject jo, int id) {
		hideProgress();
		contentInput.setText(null);
		CustomToast.show(jo.get("msg"));
		Intent data = new Intent();
		data.putExtra("reply_count", jo.getInt("reply_count"));
		setResult(RESULT_OK, data);
		releaseRequest();
		finish();
		overridePendingTransition(0, R.anim.exit_to_down);
	}

	@Override
	public boolean onFinished(int id) {
		// Delegates failure handling to the parent upload screen.
		onRequestFailed();
		return false;
	}

	@Override
	public boolean onCacheResult(JsonObject jo, int id, boolean hasLocalCacheData) {
		return false;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void initDraftKey() {
		draftKeyPrefix = "reply_";
		loadDraft(draftKeyPrefix);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only delegates to the parent, which may handle image picking results.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		referId = intent.getStringExtra("refer_id");
		// A missing floor becomes -1, which postComment treats as not set.
		floor = intent.getIntExtra("floor", -1);

		type = intent.getIntExtra("type", 1);

		contentInput = (EditText) findViewById(R.id.content);
		final TextView tv_suggest_word_count = (TextView) findViewById(R.id.tv_suggest_word_count);

		uploadView = findViewById(R.id.upload_view);

		String refer_text = intent.getStringExtra("refer_text");
		url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(refer_text)) {
			contentInput.setHint(refer_text);
		}
		unsolved = intent.getStringExtra("unsolved");
		// Edit mode shows the upload area, loads the existing HTML content and images, and sets
		// replyId. replyId is not set anywhere else.
		if (intent.getBooleanExtra("is_edit", false)) {
			setTitle("编辑主题");
			uploadView.setVisibility(View.VISIBLE);
			contentInput.setText(Html.fromHtml(intent
					.getStringExtra("value")));
			replyId = intent.getStringExtra("reply_id");
			showImages(getIntent().getStringExtra("images"));
		} else {
			setTitle("发表主题");
			// This relies on draftKeyPrefix already being set by initDraftKey; edit mode skips the
			// draft and loads the given HTML instead. The draft is plain text, as onStop saves it.
			contentInput.setText(DraftCache.get(draftKeyPrefix
					+ "content"));
		}
		contentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows the current length against 200, for example 57/200. Nothing
				// here enforces that limit.
				tv_suggest_word_count.setText(s.length() + "/" + "200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		setRightButton(R.string.submit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// This second button triggers the same submit path as the title bar button.
		Button suggestBtn = (Button) findViewById(R.id.btn_suggest_commit);
		suggestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Show the soft keyboard shortly after the screen opens.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
						contentInput, 0);
			}
		}, 300);
	}

	/**
	 * Back closes the screen with the same exit animation as after posting. The parent's back
	 * handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.exit_to_down);
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page end and pause reports use the same page name that onResume starts.
		MobclickAgent.onPageEnd("CommentPostActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommentPostActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStop() {
		// Saves under the same key that onCreate reads the draft from.
		super.onStop();
		// An edit never replaces the reply draft.
		if (!getIntent().getBooleanExtra("is_edit", false)) {
			DraftCache.put(draftKeyPrefix + "content", contentInput.getText()
					.toString());
		}
	}

	@Override
	public void closePage() {
		// Adds the downward exit animation to the parent's close.
		super.closePage();
		overridePendingTransition(0, R.anim.exit_to_down);
	}

}
