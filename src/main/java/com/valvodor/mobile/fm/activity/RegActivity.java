/*
 * Registers a new account from the email, password and name fields, then signs in with the same
 * credentials. Registration runs on a plain thread and reports back through runOnUiThread, while
 * login runs in an AsyncTask. Each step shows its own non-cancelable progress dialog by id: 1 for
 * registering and 0 for login. A successful login opens the profile screen and closes this one.
 */
package com.valvodor.mobile.fm.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.User;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Utility;

public class RegActivity extends BaseActivity {

	private static final String TAG = "RegActivity";

	private EditText emailEt;
	private EditText pwdEt;
	private EditText nameEt;

	private String email;
	private String password;
	private String name;

	@Override
	public void myCreate() {
		tracker.trackPageView("/reg");
		setContentView(R.layout.reg);

		emailEt = (EditText) findViewById(R.id.reg_email);
		pwdEt = (EditText) findViewById(R.id.reg_pwd);
		nameEt = (EditText) findViewById(R.id.reg_name);
	}

	public static void launch(Context _c) {
		Intent intent = new Intent(_c, RegActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_c.startActivity(intent);
	}

	@Override
	public void back(View _v) {
		finish();
		FmUtil.rightSlip(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 0 and 1 map to the login and registration dialogs; any other id returns null.
		ProgressDialog dialog = null;
		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setTitle("登录中");
			dialog.setMessage("请稍候...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			break;
		case 1:
			dialog = new ProgressDialog(this);
			dialog.setTitle("注册中");
			dialog.setMessage("请稍候...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			break;
		}
		return dialog;
	}

	public void reg(View _v) {

		email = emailEt.getText().toString();
		password = pwdEt.getText().toString();
		name = nameEt.getText().toString();

		// Only email and password are checked here; an empty name is still sent to the register
		// call.
		if (email == null || email.length() == 0 || password == null || password.length() == 0) {
			Toast.makeText(this, "邮箱、密码和昵称不能为空哦！", Toast.LENGTH_LONG).show();
			return;
		}

		showDialog(1);
		// Asked on a new thread so the dialog shows; the answer is handled on the UI thread.
		new Thread() {
			@Override
			public void run() {
				final String msg = FmApi.register(email, password, name);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(1);
						// A null message from register means success; any other value is shown as
						// the error text.
						if (msg != null) {
							toast(msg);
							tracker.trackPageView("/user/reg-fail/" + FmApi.getLoginCode());
						} else {
							tracker.trackPageView("/user/reg-success/");
							toast("注册成功:)");
							showDialog(0);
							// Login starts only after the registration dialog is dismissed and the
							// login dialog is shown, so at most one of the two is open.
							new LoginTask().execute(email, password);
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected View getRootView() {
		return findViewById(R.id.reg_root);
	}

	private class LoginTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * The params passed to the async task should contain two string
		 * variables: email = param[0]; password = param[1];
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			// With fewer than two params it returns false without calling the API.
			return params.length >= 2 ? login(params[0], params[1]) : false;
		}

		private boolean login(String _username, String _pwd) {

			boolean result = true;

			// A null user is the only failure signal. On success the user is stored in the
			// database and the app, and a music-change broadcast lets the player pick up the new
			// account.
			User user = FmApi.login(_username, _pwd, Utility.getClientVersion());

			if (user != null) {

				getDB().saveUser(user);
				Preference.setOfflineMode(true);

				FmApp.setUser(user);
				FmApp.getContext().sendBroadcast(new Intent(FmPlayer.ACTION_CHANGE_MUSIC));

			} else {
				Preference.setOfflineMode(false);
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissDialog(0);
			if (result) {
				tracker.trackPageView("/user/login-success");
				toast(R.string.notify_login_succ);
				ProfileActivity.launch(RegActivity.this);
				FmUtil.syncSongs();
				finish();
			} else {
				tracker.trackPageView("/user/login-fail/" + FmApi.getLoginCode());
				// Shows the API's own error text when it has any, and otherwise the generic
				// failure string.
				if (FmApi.getLoginError().length() > 0) {
					toast(FmApi.getLoginError());
				} else
					toast(getResources().getString(R.string.notify_login_fail));

			}
		}
	}

}
