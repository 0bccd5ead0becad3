/*
 * Small HTTP helpers over HttpURLConnection. open applies the shared timeouts and user agent, and
 * the public methods build on it for form posts, size-limited downloads into memory, and song
 * downloads to disk. Most of them catch failures, log them and report null or false;
 * doGetAndReturnBytes instead throws IOException to its caller. Every connection is disconnected
 * in a finally block.
 */
package com.valvodor.mobile.fm.network;

import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.Logger;
import com.valvodor.mobile.fm.util.file.FileUtil;
import com.valvodor.mobile.fm.util.file.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求工具, 走 java.net, 所以 JVM 的代理设置同样生效.
 */
public class UrlUtil {

    private static final String TAG = "UrlUtil";
    /**
     * Milliseconds, used for both the connect and the read timeout, so each wait gives up after 15
     * seconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * FmApp.onCreate 中设置, 随每个请求发送.
     */
    public static String userAgent;

    /**
     * Only configures the connection; nothing is sent until a stream or the response code is
     * requested.
     */
    private static HttpURLConnection open(URL _url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        return conn;
    }

    /**
     * 提交表单, 返回响应内容; 失败时返回null.
     */
    public static String doPost(URL _url, String _query) {
        HttpURLConnection conn = null;
        try {
            conn = open(_url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(_query.getBytes("UTF-8"));
            out.close();
            // The status is not checked here; an error status makes getInputStream throw, which
            // the catch turns into null.
            byte[] body = StreamUtils.toByteArray(conn.getInputStream());
            // Decoded as UTF-8 whatever charset the server declares.
            return body == null ? null : new String(body, "UTF-8");
        } catch (IOException e) {
            Logger.e(TAG, "doPost " + _url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 按UTF-8编码的 key=value&key=value 表单.
     */
    public static String buildQuery(HashMap<String, String> _params) {
        StringBuilder sb = new StringBuilder();
        try {
            // HashMap order is unspecified, so the parameter order in the query can differ from
            // the insertion order.
            for (Map.Entry<String, String> e : _params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder encodes spaces as '+', so {"q":"a b"} gives "q=a+b", and a null value
                // gives "q=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this wrap only satisfies the checked exception.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * 下载图片等小文件, 最多 Constants.MAX_IMG_SIZE 字节; 失败时返回null.
     */
    public static byte[] getHttpBytes(String _url) {
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it also ends in
            // null.
            return _url == null ? null : doGetAndReturnBytes(new URL(_url), Constants.MAX_IMG_SIZE);
        } catch (IOException e) {
            Logger.e(TAG, "getHttpBytes " + _url + ": " + e);
            return null;
        }
    }

    /**
     * GET请求的内容; 状态不是200或内容超过 _max 字节时返回null.
     */
    public static byte[] doGetAndReturnBytes(URL _url, long _max) throws IOException {
        HttpURLConnection conn = open(_url);
        try {
            // getContentLength is -1 when no length is sent, which passes this check, and the read
            // loop then enforces the limit. Example: _max 100 with a declared length of 150
            // returns null before reading.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || conn.getContentLength() > _max) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    // Stops as soon as the running total exceeds _max, so at most one buffer
                    // beyond the limit is held.
                    if (out.size() > _max) {
                        return null;
                    }
                }
            } finally {
                in.close();
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 把歌曲下载到 Constants.MUSIC_DIR, 文件名为 {@link Song#getHashName()}.
     *
     * @return 是否下载完整
     */
    public static boolean getHttpMusicBytes(Song _song) {
        HttpURLConnection conn = null;
        try {
            conn = open(new URL(_song.musicUrl));
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // A null stream from FileUtil means there is no file to write, which is reported as
            // failure.
            OutputStream out = FileUtil.musicSaveStream(_song.getHashName());
            return out != null && StreamUtils.streamCopy(conn.getInputStream(), out, Long.valueOf(_song.id));
        } catch (Exception e) {
            Logger.e(TAG, "getHttpMusicBytes " + _song.musicUrl + ": " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
