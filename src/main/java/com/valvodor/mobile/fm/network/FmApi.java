/*
 * Static client for the radio server's HTTP API. Each public method builds a parameter map with a
 * "method" name and its own fields, then passes it to doMethod and parses the JSON reply. A "code"
 * of 0 becomes the result (a boolean, string, JSON object, list or model objects); other codes and
 * parse errors are logged or swallowed and yield a default. doMethod adds the shared fields (api
 * key, terminal, the logged-in user's uid and session from FmApp, and the stored "g" preference),
 * then signParams signs the whole map before the POST. login and register record their outcome in
 * two static fields, so getLoginCode and getLoginError reflect only the most recent attempt.
 */
package com.valvodor.mobile.fm.network;

import android.text.TextUtils;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.model.User;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Logger;
import com.valvodor.mobile.fm.util.string.MD5;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state; the only mutable state is the two static login-result fields near
 * the end, shared by every caller.
 */
public final class FmApi {

	private final static String TAG = "FmApi";

	public static final String API_URL = "http://www.radio.example/api/";

	public static final String MUSIC_CARD_TYPE_FK = "fank";
	public static final String MUSIC_CARD_TYPE_TB = "1";
	public static final String MUSIC_CARD_TYPE_ZH = "zhenhuan";

	/**
	 * Single-character report types that report() sends as the "t" parameter via String.valueOf.
	 */
	public static final char TYPE_HATE = 'h';
	public static final char TYPE_INIT = 'i';
	public static final char TYPE_LIKE = 'l';
	public static final char TYPE_OVER = 'o';
	public static final char TYPE_PLAYING = 'p';
	public static final char TYPE_SKIP = 'n';
	public static final char TYPE_SUSPEND = 's';
	public static final char TYPE_UN_LIKE = 'u';

	/**
	 * Returns the "version" string from the reply's values, or "" when the code is non-zero, the
	 * reply cannot be parsed or a key is missing. As a side effect it stores the stringified
	 * newChannels and updateChannels values in FmRadio.
	 */
	public static String getChannelVersion() {
		String v = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "radio.channelsVersion");
		String response = doMethod(API_URL, params);
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r != 0) {
					Logger.e(TAG, "e happened getChannelVersion(): " + r
							+ params.toString());
				} else {
					JSONObject values = json.getJSONObject("values");
					// These setters run before the version is read, so FmRadio is updated even
					// when the version lookup then fails. A missing key makes get throw into the
					// catch, which skips the remaining steps and returns "".
					FmRadio.setNewChannel(values.get("newChannels").toString());
					FmRadio.setUpdatedChannel(values.get("updateChannels")
							.toString());
					// A missing "version" key makes getString throw, which lands in the catch and
					// leaves v as "".
					if (values != null && values.getString("version") != null)
						v = values.getString("version");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		return v;
	}

	/**
	 * app version
	 * 
	 * @return String
	 */

	public static String getRadioVersionName() {
		String versionName_return = "";
		Map<String, Object> map_2_return = new HashMap<String, Object>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "radio.version");
		String response = null;
		JSONObject json_mobile_version;
		JSONObject json_jsonObject;
		JSONObject json;
		int r;
		try {
			response = doMethod(API_URL, params);
			if (response != null) {
				json = new JSONObject(response);
				r = json.getInt("code");
				if (r == 0) {
					json_jsonObject = json.getJSONObject("values");
					json_mobile_version = (JSONObject) json_jsonObject
							.get("mobileVersion");
					map_2_return.put("id", json_mobile_version.get("id"));
					map_2_return.put("version",
							json_mobile_version.get("version"));
					map_2_return
							.put("content", json_mobile_version.get("content"));
					map_2_return.put("time", json_mobile_version.get("time"));
					map_2_return.put("force", json_mobile_version.get("force"));
					versionName_return = String
							.valueOf(map_2_return.get("version"));
				} else {
					Logger.e(TAG, "e happened getRadioVersionName(): " + r
							+ params);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return versionName_return;
	}

	/**
	 * Sends user.logout and returns the "version" field of the reply's values. It returns null
	 * when the code is non-zero, the key is missing or any exception occurs.
	 */
	public static String logout() {
		String s = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "user.logout");
		try {
			String response = doMethod(API_URL, params);
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r != 0) {
					Logger.e(TAG, "e happened logout(): " + r + params);
				} else {
					JSONObject jo = json.getJSONObject("values");
					if (jo != null && jo.getString("version") != null)
						s = jo.getString("version");
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;

	}

	/**
	 * Returns true only when the server answers code 0. A network or parse failure also returns
	 * false, so the caller cannot tell it apart from a logged-out session.
	 */
	public static boolean isLogin() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "user.isLogin");
		try {
			String response = doMethod(API_URL, params);
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r == 0)
					return true;
				else {
					Logger.e(TAG, "e happened isLogin(): " + r + params);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}

	public static boolean shareSong(String connect, String songId,
			String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "song.share");
		params.put("connect", String.valueOf(connect));
		// FmRadio.getCurChannel() is evaluated before the try, so an exception from this lookup
		// reaches the caller instead of yielding false.
		params.put("resource", String.valueOf(FmRadio.getCurChannel().getId()));
		params.put("songId", songId);
		params.put("fmId", String.valueOf(Preference.getSelectedFm()));
		params.put("content", content);
		try {
			String response = doMethod(API_URL, params);
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r == 0)
					return true;
				else {
					Logger.e(TAG, "e happened shareSong(): " + response
							+ params);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * Asks the server to unbind the given connect type, which is sent as decimal text. Returns
	 * true only on code 0.
	 */
	public static boolean unBindShare(int connect) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "user.unBind");
		params.put("connect", String.valueOf(connect));
		try {
			String response = doMethod(API_URL, params);
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r == 0)
					return true;
				else {
					Logger.e(TAG, "e happened unBindShare(): " + response
							+ params);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the reply's values object as received, or null on a non-zero code or a parse error.
	 * Nothing in it is interpreted here.
	 */
	public static JSONObject getBindList() {
		JSONObject jo = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "user.bindList");
		String response = doMethod(API_URL, params);
		try {
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r == 0)
					jo = json.getJSONObject("values");
				else {
					Logger.e(TAG, "e happened getBindList(): " + r
							+ params.toString());
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jo;
	}

	/**
	 * Removes the song from the local database first, then asks the server to undo the like or the
	 * hate depending on isLike(). The local delete stays in place even when the server call fails
	 * and false is returned.
	 */
	public static boolean updateSong(Song _s) {
		FmApp.db.deleteSong(_s);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", _s.isLike() ? "song.unLike" : "song.unHate");
		params.put("resource", _s.id);
		try {
			String response = doMethod(API_URL, params);
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r == 0)
					return true;
				else {
					Logger.e(TAG, "e happened updateSong(): " + response
							+ params.toString());
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts the given content under user.mobileSongs and returns true only when the reply code is
	 * 0.
	 */
	public static boolean mobileSongs(String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "user.mobileSongs");
		params.put("content", content);
		try {
			String response = doMethod(API_URL, params);
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r == 0)
					return true;
				else {
					Logger.e(TAG, "e happened mobileSongs(): " + response
							+ params.toString());
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}

	public static boolean crash(HashMap<String, String> map_2_send) {
		// The caller's map is copied, so the method, key, session and signature fields added here
		// and in doMethod never appear in it. A "method" entry in the input is overwritten.
		HashMap<String, String> params = new HashMap<String, String>(map_2_send);
		params.put("method", "radio.crash");
		boolean b = false;
		try {
			String response = doMethod(API_URL, params);
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r == 0)
					b = true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return b;

	}

	/**
	 * Returns true only when the reply parses and its code is 0. Every exception is swallowed.
	 */
	public static boolean feedback(String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "radio.feedBack");
		params.put("content", content);
		boolean b = false;
		try {
			String response = doMethod(API_URL, params);
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r == 0)
					b = true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns an empty list without any request when no user is logged in. Otherwise it fetches
	 * liked or hated songs and drops those with an empty musicUrl. If parsing fails partway, the
	 * songs added so far are still returned.
	 */
	public static List<Song> getUserSongs(boolean _like) {
		List<Song> musics = new ArrayList<Song>();
		if (!FmApp.isLogin())
			return musics;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", _like ? "song.likedSongs" : "song.hatedSongs");
		String response = doMethod(API_URL, params);
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r != 0) {
					Logger.e(TAG, "e happened findUserSongs(): " + r
							+ params.toString());
				} else {
					JSONArray ja = json.getJSONObject("values").getJSONArray(
							"songs");
					for (int i = 0; i < ja.length(); i++) {
						Song s = Song.buildSong(ja.getJSONObject(i));
						if (!FmUtil.isEmptyStr(s.musicUrl))
							musics.add(s);
					}
				}
				Logger.d(TAG, "我从服务器得知: 您有N首喜欢的歌曲~");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return musics;
	}

	/**
	 * Flattens the channel table. values holds arrays under the keys "0", "1" and "2"; each
	 * element is a group with a "rank" and a "channels" array. Every channel becomes a Channel
	 * carrying the key number k and its group's rank. For example,
	 * {"0":[{"rank":2,"channels":[c]}]} yields one Channel built from c with k = 0 and group rank
	 * 2. On a JSON error the channels parsed so far are returned.
	 */
	public static List<Channel> getChannelTable() {
		List<Channel> channelList = new ArrayList<Channel>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "radio.channels");
		String response = doMethod(API_URL, params);
		try {
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				String err = null;
				if (r != 0) {
					err = json.getString("message");
					Logger.e(TAG, "e happened getChannelTable(): " + err
							+ params.toString());
				} else {
					// Only the keys 0 to 2 are read; other keys in values are ignored, and absent
					// or null ones are skipped by isNull.
					for (int k = 0; k < 3; k++) {
						if (!json.getJSONObject("values").isNull(
								String.valueOf(k))) {
							JSONArray ja = json.getJSONObject("values")
									.getJSONArray(String.valueOf(k));
							for (int i = 0; i < ja.length(); i++) {
								JSONArray jaCC = ja.getJSONObject(i)
										.getJSONArray("channels");
								for (int j = 0; j < jaCC.length(); j++) {
									JSONObject co = jaCC.getJSONObject(j);
									Channel chan = new Channel(co
											.getLong("id"), co
											.getString("category"), k, co
											.getString("name"), co.getInt("rank"),
											co.getString("bigFigure"), null,
											co.getString("smallFigure"), null,
											co.getString("hundredFigure"), null,
											ja.getJSONObject(i).getInt("rank"),
											0, co.getString("desc"));
									channelList.add(chan);
								}
							}
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channelList;
	}

	/**
	 * Passes the channel's id to the long overload.
	 */
	public static Song[] report(Channel _channel, String reportSid,
			char reportType, String[] historySids, int _listen_time)
			throws IOException {
		return report(_channel.getId(), reportSid, reportType, historySids,
				_listen_time);
	}

	/**
	 * Requests the next playlist and returns the parsed songs. It returns null, not an empty
	 * array, when the code is non-zero or the reply cannot be parsed, and only code 505 is logged.
	 */
	public static Song[] report(long _channel_id, String reportSid,
			char reportType, String[] historySids, int _listen_time) {
		Song[] musics = null;
		// When the selected FM is 0 and the channel does not need a login, the requested channel
		// is replaced by a random one from FmUtil.getRandomChannel(false).
		if (Preference.getSelectedFm() == 0
				&& !Channel.needLogin(_channel_id)) {
			_channel_id = FmUtil.getRandomChannel(false).getId();
			Logger.w(TAG, "神啊, 诡异的问题又出现了~");
		}
		// Joins the history ids with commas and skips null entries. Whether a comma follows
		// depends only on the index, not on later nulls. ["a",null,"b"] gives "a,b", but
		// ["a","b",null] gives "a,b,".
		String history = "";
		if (historySids != null) {
			for (int i = 0; i < historySids.length; i++) {
				String h = historySids[i];
				if (h != null) {
					history += h;
					if (i != historySids.length - 1)
						history += ",";
				}
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "radio.playlist");
		params.put("t", String.valueOf(reportType));
		params.put("c", String.valueOf(_channel_id));
		params.put("s", reportSid);
		params.put("h", history);
		params.put("m", String.valueOf(_listen_time));
		params.put("f", String.valueOf(Preference.getSelectedFm()));
		String response = doMethod(API_URL, params);
		try {
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				if (r == 0) {
					JSONArray ja = json.getJSONObject("values").getJSONArray(
							"song");
					// The array is sized to the reply before parsing. If a song fails to parse,
					// the exception leaves the entries from that index on as null, and the partly
					// filled array is still returned.
					musics = new Song[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jSong = ja.getJSONObject(i);
						Song t_song = Song.buildSong(jSong);
						musics[i] = t_song;
						String msg = FmUtil.buildString(new Object[] { "添加 [",
								t_song.title, " -- ", t_song.artist, "] 到播放列表" });
						Logger.d(TAG, msg);
					}
				} else if (r == 505) {
					Logger.e(TAG, "e happened report(): " + response
							+ params.toString());
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Logger
					.e(TAG, "从服务器获取播放列表时发生异常: "
							+ e1.toString());
		}
		return musics;
	}

	/**
	 * 签名：按键名排序拼接键值，附加密钥后取MD5，放入api_sig
	 * 
	 * @param params
	 */
	private static void signParams(HashMap<String, String> params) {
		// TreeSet orders keys in natural String order, so the signature does not depend on HashMap
		// iteration order. Each key and value are appended with no separator, followed by the
		// fixed suffix. For example, {method:x, c:1} gives "c1methodx" plus the suffix before
		// hashing. A null value is appended as "null".
		StringBuilder sb = new StringBuilder();
		SortedSet<String> keySet = new TreeSet<String>(params.keySet());
		for (String key : keySet) {
			sb.append(key).append(params.get(key));
		}
		sb.append("secret");
		params.put("api_sig", MD5.getIns().hash(sb.toString()));
	}

	/**
	 * 服务器响应的内容
	 * 
	 * @param _baseUrl
	 * @param _params
	 * @return
	 */
	public static String doMethod(String _baseUrl,
			HashMap<String, String> _params) {
		// Mutates the caller's map by adding the shared fields and api_sig, so a map should not be
		// reused for a second call. It returns "" only when the URL is malformed; otherwise it
		// returns whatever UrlUtil.doPost returns.
		String response = "";
		try {
			_params.put("api_key", "key");
			_params.put("terminal", String.valueOf(Constants.TERMINAL));
			// The uid and session come from FmApp's current user, so a logged-in state changes
			// both the request and its signature.
			if (FmApp.isLogin()) {
				_params.put("uid", FmApp.getUser_2().userId);
				_params.put("session", FmApp.getUser_2().token);
			}
			String g = Preference.getUserG();
			if (g != null)
				_params.put("g", g);
			// Signing must come after every other field is added; a field put into the map after
			// this line would be posted unsigned.
			signParams(_params);
			response = UrlUtil.doPost(new URL(_baseUrl), UrlUtil
					.buildQuery(_params));
		} catch (MalformedURLException e) {
			Logger.e(TAG, "Error when doPost:" + _baseUrl);
		}
		return response;
	}

	/**
	 * 获取歌词
	 * 
	 * @return
	 */
	public static String getLyric(String id) {
		// An id of "0" skips the request and returns "". A null id throws before any request is
		// made. Any failure while fetching or parsing returns "" and logs the current song's id
		// when one is playing.
		String s = "";
		if (!id.equals("0")) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "song.lyric");
			params.put("lyricId", id);
			JSONObject json;
			try {
				String response = doMethod(API_URL, params);
				if (response != null) {
					json = new JSONObject(response);
					int r = json.getInt("code");
					if (r != 0) {
						Logger.e(TAG, "e happened lyric(): " + r + params);
					} else {
						JSONObject jo = json.getJSONObject("values");
						if (jo != null) {
							if (jo.getJSONObject("lyric") != null) {
								JSONObject lyric = jo.getJSONObject("lyric");
								if (lyric != null) {
									if (lyric.getString("content") != null)
										s = lyric.getString("content");
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Song cur_music = FmApp.getCurMusic();
				if (cur_music != null)
					Logger.e(TAG, "未从服务器取到歌词，歌曲ID为:" + cur_music.id);
			}
		}
		return s;
	}

	/**
	 * 邮箱、昵称、密码 注册
	 * 
	 * @param email
	 * @param _pwd
	 * @param name
	 * @return
	 */
	public static String register(String email, String _pwd, String name) {
		// Returns null on success and the server's message on a non-zero code. On an exception it
		// returns a fixed failure text and sets lastLoginCode to -3. The password is trimmed and
		// MD5-hashed before sending.
		String s = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "user.register");
		params.put("password", MD5.getIns().hash(_pwd.trim()));
		params.put("email", email.trim());
		params.put("name", name.trim());
		params.put("invitecode", "lw01");
		String response = null;
		try {
			response = doMethod(API_URL, params);
			if (response != null) {
				JSONObject json = new JSONObject(response);
				int r = json.getInt("code");
				// lastLoginCode is shared with login, so after a registration getLoginCode reports
				// this result.
				lastLoginCode = r;
				if (r != 0) {
					Logger.e(TAG,
							"e happened register(): " + response);
					s = json.getJSONObject("values").getString("message");
				} else
					s = null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			lastLoginCode = -3;
			s = "注册失败，请稍后重试";
		}
		return s;
	}

	/**
	 * 邮箱、密码 登录
	 * 
	 * @param _email
	 * @param _pwd
	 * @param cliVer
	 * @return
	 */
	public static User login(String _email, String _pwd, int cliVer) {
		// An empty email or password returns null at once, with no request and no change to
		// lastLoginCode. On code 0 it builds the User from values. On another code it stores the
		// server message in lastLoginErr. On a JSON error it sets lastLoginCode to -2 and returns
		// null.
		User user = null;
		if (TextUtils.isEmpty(_email) || TextUtils.isEmpty(_pwd))
			return user;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "user.login");
		params.put("password", MD5.getIns().hash(_pwd.trim()));
		params.put("account", _email.trim());
		Logger.d(TAG, "1->" + System.currentTimeMillis());
		String response = doMethod(API_URL, params);
		Logger.d(TAG, "2->" + System.currentTimeMillis());
		if (response != null) {
			JSONObject json;
			try {
				json = new JSONObject(response);
				int r = json.getInt("code");
				lastLoginCode = r;
				String err = null;
				if (r == 0) {
					JSONObject jo = json.getJSONObject("values");
					user = new User();
					user.userId = jo.getString("uid");
					user.token = jo.getString("session");
					user.name = jo.getString("name");
					user.email = jo.getString("email");
					user.normalHead = jo.getString("normalHead");
					// bindList and userCount arrive as JSON text inside values, so each is parsed
					// a second time.
					user.setBindList(new JSONObject(jo.getString("bindList")));
					user.setUserCount(new JSONObject(jo.getString("userCount")));
					// The avatar is downloaded within this call, so a successful login makes a
					// second network request before returning.
					user.setAvatarData(UrlUtil
							.getHttpBytes(user.normalHead));
				} else {
					// lastLoginErr is only written here and never cleared on success, so
					// getLoginError can still return the message from an earlier failed attempt.
					err = json.getJSONObject("values").getString("message");
					lastLoginErr = err;
					Logger.e(TAG, "e happened login(): " + r);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				lastLoginCode = -2;
				user = null;
			}

		}
		return user;
	}

	/**
	 * 上传本地歌曲, 返回音乐卡片及服务器反馈的对应ID
	 * 
	 * @param _songs
	 * @return
	 */
	public static String[] getMusicCard(String _songs, String _type) {
		// Always returns a two-element array: {content, ids}. On code 0, content is "r" with
		// newlines turned into <br> ("a\nb" becomes "a<br>b"), and ids is songIds as text. On
		// another code, content is the server message and ids stays "". On an exception, both keep
		// whatever was set before it.
		String content = "";
		String ids = "";
		HashMap<String, String> params = new HashMap<String, String>(3);
		params.put("method", "user.localSongs");
		params.put("songs", _songs);
		params.put("type", _type);
		String response = doMethod(API_URL, params);
		if (response != null) {
			try {
				JSONObject jo = new JSONObject(response);
				int code = jo.getInt("code");
				String err = null;
				if (code != 0) {
					err = "e happened report(): " + response + params.toString();
					Logger.w(TAG, err);
					JSONObject values = (JSONObject) jo.get("values");
					content = values.getString("message");
				} else {
					JSONObject values = jo.getJSONObject("values");
					content = values.getString("r").replace("\n", "<br>");
					ids = values.get("songIds").toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new String[] { content, ids };
	}

	/**
	 * 喜欢歌曲
	 * 
	 * @param _songIDs
	 *            a list of songsId , splited by ","
	 */
	public static boolean likeSongs(String _songIDs) {
		// _songIDs is sent unchanged as "resources"; returns true only when the reply code is 0.
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("method", "song.like");
		params.put("resources", _songIDs);
		String response = doMethod(API_URL, params);
		if (response != null) {
			try {
				JSONObject jo = new JSONObject(response);
				int code = jo.getInt("code");
				return code == 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 获取用户总数
	 * 
	 * @return
	 */
	public static JSONObject getUserCount() {
		// values.userCount is itself JSON text, so it is parsed into a new object. The method
		// returns null on a non-zero code or any exception.
		JSONObject userCount = null;
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("method", "user.count");
		String response = doMethod(API_URL, params);
		if (response != null) {
			try {
				JSONObject jo = new JSONObject(response);
				int code = jo.getInt("code");
				if (code == 0) {
					userCount = new JSONObject(jo.getJSONObject("values")
							.getString("userCount"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userCount;
	}

	/**
	 * Last server message from a failed login; starts as "".
	 */
	private static String lastLoginErr = "";
	/**
	 * Starts at -1 before any attempt. It then holds the server code from login or register, -2
	 * after a JSON error in login, or -3 after an exception in register.
	 */
	private static int lastLoginCode = -1;

	public static String getLoginError() {
		return lastLoginErr;
	}

	public static int getLoginCode() {
		return lastLoginCode;
	}

}
