/*
 * Hosts a web page for binding a sharing account, shows a spinner while it loads, and turns the
 * success redirect into an in-app result. myInit reads url, from and connect from the intent,
 * builds the handler (message 0 shows the progress dialog, 1 hides it) and starts loading.
 * BindWebViewClient keeps navigation inside the WebView and calls bindOrShare when a page starting
 * with successUrl begins. bindOrShare parses the query into a User and a result code and updates
 * the stored bind list on success. It then routes by from: null returns to the bind list, "share"
 * opens the share screen, and "login" may sign the user in and opens the player.
 */
package com.valvodor.mobile.fm.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.config.ShareBind;
import com.valvodor.mobile.fm.model.User;
import com.valvodor.mobile.fm.network.UrlUtil;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.FmUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BindActivity extends BaseActivity {
	/**
	 * Matched with startsWith, so the redirect still counts when a query string follows.
	 */
	private static String successUrl = "http://www.radio.example/user/bind/success";
	private ProgressDialog pd;
	private WebView webView;
	private String from;
	private String connect;

	private Handler handler;

	@Override
	protected void myCreate() {
		setContentView(R.layout.bind_share);
	}

	@Override
	protected void myDestroy() {
		// handler and pd are created in myInit, so this relies on myInit having run; clearing
		// messages stops late show or hide calls.
		handler.removeCallbacksAndMessages(null);
		pd.dismiss();
	}

	@Override
	protected View getRootView() {
		return findViewById(R.id.bind_root);
	}

	@Override
	public void myInit() {
		webView = (WebView) findViewById(R.id.webview_bind);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.setWebViewClient(new BindWebViewClient());
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress 100 sends message 1 to hide the spinner; this can happen once for each
				// page loaded during the flow.
				if (progress == 100)
					handler.sendEmptyMessage(1);
				super.onProgressChanged(view, progress);
			}
		});

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候...");
		Intent intent = getIntent();

		String url = intent.getStringExtra("url");
		from = intent.getStringExtra("from");
		connect = intent.getStringExtra("connect");
		// The chrome client above already refers to handler; progress callbacks only start with
		// loadUrl below, after this assignment.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		loadUrl(webView, url);
		// A null from is tracked as an empty last segment.
		tracker.trackPageView("/bind/" + connect + "/" + (from == null ? "" : from));
	}

	/**
	 * A worker thread sends message 0 to show the spinner, then posts the actual load back to the
	 * view's thread, where WebView calls must run.
	 */
	public void loadUrl(final WebView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				view.post(new Runnable() {
					@Override
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();
	}

	private class BindWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading here keeps every link inside this WebView instead of
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap fav_icon) {
			// The success address is caught as soon as it starts loading; any other page proceeds
			// normally.
			if (url.startsWith(successUrl)) {
				bindOrShare(url);
			} else {
				super.onPageStarted(view, url, fav_icon);
			}
		}
	}

	private void bindOrShare(String url) {
		Object[] obj = null;
		String msg = "";
		boolean isBindSuccess = false;
		// A bare success address with no query is not parsed and falls through to the generic
		// failure message.
		String successUrl2 = successUrl + "?";
		int code = 0;
		User user = null;
		if (url.startsWith(successUrl2)) {
			obj = getUserFromUrl(url);
			user = (User) obj[0];
			code = Integer.parseInt(obj[1].toString());
			// Codes: 0 is success, 1 and 3 mean already bound, and 2 means connection failure; any
			// other number leaves isBindSuccess false and msg empty.
			if (code == 0) {
				tracker.trackPageView("/bind/success/" + connect + "/" + (from == null ? "" : from));
				// ShareBind.valueOf needs connect to be exactly an enum constant name, which
				// BindListActivity supplies.
				FmUtil.updateBindList(ShareBind.valueOf(connect).getId(), true);
				isBindSuccess = true;
				msg = "绑定成功";
			} else if (code == 1) {
				isBindSuccess = false;
				msg = "该账号已经被绑定过，请尝试其他账号。";
			} else if (code == 2) {
				isBindSuccess = false;
				msg = "连接失败，请稍后重试。";
			} else if (code == 3) {
				isBindSuccess = false;
				msg = "该账号已经被绑定过，请尝试其他账号。";
			}
		} else {
			isBindSuccess = false;
			msg = "连接过程出现异常，请稍后重试";
		}
		if (from == null) {
			Intent i = new Intent(BindActivity.this, BindListActivity.class);
			i.putExtra("isBindSuccess", isBindSuccess);
			i.putExtra("msg", msg);
			toast(isBindSuccess ? "绑定成功:)" : "绑定失败:( 请稍后重试!");
			startActivity(i);
		} else if (from.equals("share")) {
			if (isBindSuccess) {
				Intent t_intent = getIntent();
				Bundle bdl = t_intent.getExtras();
				Intent i = new Intent(this, ShareActivity.class);
				// Song details are copied from the extras that started this activity, with the
				// channel and artist taken from the current playback.
				i.putExtra("song_id", bdl.getString("song_id"));
				i.putExtra("song_title", bdl.getString("song_title"));
				i.putExtra("song_channel", FmRadio.getCurChannel().getName());
				if (FmApp.getCurMusic() != null) {
					i.putExtra("song_artist", FmApp.getCurMusic().artist);
				}
				startActivity(i);
			} else {
				toast(msg);
			}
		} else if (from.equals("login")) {
			if (isBindSuccess) {
			    // Signs in only when a user was parsed and nobody is logged in yet; otherwise the
			    // player opens with the existing session.
			    if(user != null && !FmApp.isLogin()){
			        getDB().saveUser(user);
			        Preference.setOfflineMode(true);
	                FmApp.setUser(user);
	                toast(R.string.notify_login_succ);
			    }
				startActivity(new Intent(this, FmPlayerActivity.class));
			} else {
				toast(msg);
			}
		}
		// Runs on every path, including a from value that matches none of the three cases.
		this.finish();
	}

	private User initUser(Map<String, String> dic) {
		User user = new User();
		user.userId = dic.get("uid");
		user.token = dic.get("session");
		user.name = dic.get("user_name");
		user.email = dic.get("email");
		user.normalHead = dic.get("normalHead");
		return user;
	}

	/**
	 * Decodes the whole URL, takes the text after the first '?', splits it on '&' and '=', and
	 * keeps only pairs with exactly one '='; e.g. "?uid=7&code=0&x" gives {uid=7, code=0}.
	 * Decoding happens before splitting, so an encoded '&' or '=' inside a value also acts as a
	 * separator. Returns the user and the raw "code" string, which is null when absent.
	 */
	private Object[] getUserFromUrl(String url) {
		User user = new User();
		Map<String, String> dic = new HashMap<String, String>();

		try {
			String s = URLDecoder.decode(url, "UTF-8");
			String search_char = "?";
			int index = s.indexOf(search_char);
			String[] argsArr = s.substring(index + 1, s.length()).split("&");
			String[] tmpArr;
			if (argsArr != null && argsArr.length > 0) {
				for (String s1 : argsArr) {
					tmpArr = s1.split("=");
					if (tmpArr != null && tmpArr.length == 2) {
						dic.put(tmpArr[0], tmpArr[1]);
					}
				}

				user.userId = dic.get("uid");
				user.name = dic.get("user_name");
				user.normalHead = dic.get("normalHead");
				user.email = dic.get("email");
				user.token = dic.get("session");
				final User t_user = user;
				// The avatar downloads on its own thread so parsing returns at once; t_user is
				// shared with that thread.
				new Thread() {
					@Override
					public void run() {
						byte[] avatarData = UrlUtil.getHttpBytes(t_user.normalHead);
						t_user.setAvatarData(avatarData);
						// The signed-in user was saved before the picture arrived, so it is saved again.
						if (t_user == FmApp.getUser_2()) {
							getDB().saveUser(t_user);
						}
					}
				}.start();
				// likedCount is optional and is applied only when it is present and non-empty.
				String liked_count = dic.get("likedCount");
				if (!FmUtil.isEmptyStr(liked_count)) {
					user.setLikeCount(Integer.parseInt(liked_count));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new Object[]{ user, dic.get("code") };
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		}
	}



}
