/*
 * Login screen offering email and password sign-in plus QQ and Weibo connect buttons. The connect
 * buttons build a connect URL carrying the terminal, current user id and session token, and hand
 * it to BindActivity. Email login checks that both fields are filled, shows progress dialog 0 and
 * runs LoginTask off the UI thread. On success it saves the user to the database, stores it in
 * FmApp, broadcasts a music change, opens the profile and syncs songs; on failure it shows FmApi's
 * error text or a default message. Every network action first checks connectivity and only shows a
 * toast when offline.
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
import com.valvodor.mobile.fm.config.ShareBind;
import com.valvodor.mobile.fm.model.User;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Utility;

public class LoginNewActivity extends BaseActivity {

	private static final String TAG = "LoginNewActivity";
	private EditText editEmailEt, editPwdEt;
	private String email, password;
	
	@Override
	public void myCreate() {
		tracker.trackPageView("/profile-login");
		setContentView(R.layout.login_new);
		editEmailEt = (EditText) findViewById(R.id.login_email);
		editPwdEt = (EditText) findViewById(R.id.login_pwd);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, LoginNewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //如果已启动则清除其以上的activity
		context.startActivity(intent);
	}

	public void back(final View view) {
		finish();
		FmUtil.rightSlip(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Id 0 is shown by login and dismissed in LoginTask.onPostExecute; it cannot be cancelled,
		// so the user waits for the task to finish.
		case 0:
			ProgressDialog progDialog = new ProgressDialog(this);
			progDialog.setTitle("登录中");
			progDialog.setMessage("请稍候...");
			progDialog.setIndeterminate(true);
			progDialog.setCancelable(false);
			return progDialog;
		default:
			return null;
		}
	}

	public void btnQQClick(View v) {
		if (!NetworkUtil.checkAllNetwork()) {
			toast(R.string.network_require);
		} else {
			String uid = "";
			if(FmApp.getUser_2() != null) {
				uid = FmApp.getUser_2().userId;
			}
			// With no logged-in user, both uid and session are empty strings; the path segments
			// are 3, the bind name and this query string.
			String extra = "?terminal=" + Constants.TERMINAL + "&uid=" + uid + "&session=" + (FmApp.getUser_2() == null?"":FmApp.getUser_2().token);
			String url = String.format("http://www.radio.example/connect/%d/%s/%s", 3, ShareBind.QZONE.toString(), extra);
			
			tracker.trackPageView("/login/qqconnect");
			Intent bindIntent = new Intent(this, BindActivity.class);
			bindIntent.putExtra("url", url);
			bindIntent.putExtra("from", "login");
			bindIntent.putExtra("connect", ShareBind.QZONE.toString());
			startActivity(bindIntent);
		}
	}

	public void btnWeiboClick(View v) {
		if (!NetworkUtil.checkAllNetwork()) {
			toast(R.string.network_require);
		} else {
			String uid = "";
			if(FmApp.getUser_2() != null) {
				uid = FmApp.getUser_2().userId;
			}
			String extra = "?terminal=" + Constants.TERMINAL + "&uid=" + uid + "&session=" + (FmApp.getUser_2() == null?"":FmApp.getUser_2().token);
			String url = String.format("http://www.radio.example/connect/%d/%s/%s", 3, ShareBind.WEIBO.toString(), extra); 
			
			tracker.trackPageView("/login/sinaConnect");
			Intent bindIntent = new Intent(this, BindActivity.class);
			bindIntent.putExtra("url", url);
			bindIntent.putExtra("from", "login");
			bindIntent.putExtra("connect", ShareBind.WEIBO.toString());
			startActivity(bindIntent);
		}
	}

	public void login(View v) {
		if (!NetworkUtil.checkAllNetwork()) {
			toast(R.string.network_require);
		} else {
			email = editEmailEt.getText().toString();
			password = editPwdEt.getText().toString();
			// Either field empty stops the login here with a toast, before any dialog or task
			// starts.
			if (email == null || email.length() == 0 || password == null || password.length() == 0) {
				Toast.makeText(LoginNewActivity.this, "邮箱和密码不能为空哦！", Toast.LENGTH_LONG).show();
			} else {
				showDialog(0);
				tracker.trackPageView("/user/login");
				new LoginTask().execute(email, password);
			}
		}
	}

	public void reg(View v) {
		RegActivity.launch(this);
	}

	@Override
	protected View getRootView() {
		return findViewById(R.id.login_root);
	}

	private class LoginTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// With fewer than two arguments it returns false, so onPostExecute shows the failure
			// message.
			if (params.length < 2) { return false; }
			return login(params[0], params[1]);
		}

		private boolean login(String email, String password) {
			boolean updated = true;

			// A null user means failure; FmApi's login code and error text are then read on the UI
			// thread in onPostExecute.
			User user = FmApi.login(email, password, Utility.getClientVersion());
			if (user != null) {
				getDB().saveUser(user);
				// Offline mode is switched on after a successful login and off after a failed one.
				Preference.setOfflineMode(true);
				FmApp.setUser(user);

				// Sent only after FmApp holds the new user, so the broadcast follows the stored
				// login state.
				FmApp.getContext().sendBroadcast(new Intent(FmPlayer.ACTION_CHANGE_MUSIC));
			} else {
				Preference.setOfflineMode(false);
				updated = false;
			}

			return updated;
		}

		@Override
		protected void onPostExecute(Boolean updated) {
			// Runs on the UI thread; the dialog is dismissed first so it closes in both branches.
			dismissDialog(0);
			if (updated) {
				tracker.trackPageView("/user/login-success");
				toast(R.string.notify_login_succ);
				ProfileActivity.launch(LoginNewActivity.this);
				FmUtil.syncSongs();
				
				finish();
			} else {
				tracker.trackPageView("/user/login-fail/" + FmApi.getLoginCode());
				// An empty error string from FmApi falls back to the generic failure message.
				if (FmApi.getLoginError().length() > 0) {
					toast(FmApi.getLoginError());
				} else {
					toast(getResources().getString(R.string.notify_login_fail));
				}
			}
		}
	}
}
