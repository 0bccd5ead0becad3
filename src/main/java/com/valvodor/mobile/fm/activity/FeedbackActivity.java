/*
 * Collects feedback text and a contact address and submits them on a background thread, then
 * reports the result on the UI thread. send checks the network and the input, shows a cancelable
 * progress dialog and starts the worker. The worker posts 1 for success or 0 for failure to
 * waitHandler, which dismisses the dialog, shows a toast and closes the screen only on success.
 */
package com.valvodor.mobile.fm.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.util.FmUtil;

public class FeedbackActivity extends BaseActivity {

	private EditText editContent, editMail;
	protected ProgressDialog progressDialog;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the activity; this is what lets the worker thread change the UI.
	 */
	protected Handler waitHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			progressDialog.dismiss();
			toast(msg.what == 1 ? "提交成功，感谢您的反馈 :)" : "提交失败, 请稍后重试 :(");
			if (msg.what == 1) {
				finish();
			}
		}
	};

	@Override
	public void myCreate() {
		tracker.trackPageView("/feedback");
		setContentView(R.layout.feedback);
		editContent = (EditText) findViewById(R.id.feedback_content_et);
		editMail = (EditText) findViewById(R.id.feedback_from_et);

		// Prefills the address only when a user is already cached and the stored email passes
		// checkEmail.
		if (FmApp.isLogin() && FmUtil.checkEmail(FmApp.getUser_2().email)) {
			editMail.setText(FmApp.getUser_2().email);
		}
	}

	@Override
	protected View getRootView() {
		return findViewById(R.id.feedback_root);
	}

	public void send(View _v) {

		if (!NetworkUtil.checkAllNetwork()) {
			toast("亲, 您的网络好像有问题哦~");
			return;
		}

		final String content = editContent.getText().toString().trim();
		final String mail = editMail.getText().toString().trim();

		if (TextUtils.isEmpty(content)) {
			toast("亲, 您什么都还没写呀:(");
			return;
		}

		// Only the content is required; an empty contact address is still sent.
		progressDialog = ProgressDialog.show(this, "", "正在发送...", true, true);
		new Thread() {
			@Override
			public void run() {
				try {
					// An interrupt is only logged, and the feedback is still sent. The report
					// joins the content, the Android release and the contact address.
					Thread.sleep(818L);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				waitHandler.sendEmptyMessage(FmApi.feedback(content + " - [android_v:" + Build.VERSION.RELEASE + "] - 联系方式 :" + mail) ? 1 : 0);
			}
		}.start();
	}

	@Override
	public void back(View _v) {
		finish();
	}
}
