/*
 * Downloads album pictures off the main thread and keeps their bytes in memory, keyed by picture
 * URL. fetch starts one FetcherTask per URL that is neither cached nor already downloading. The
 * task reads the picture from a file under Constants.ALBUM_DIR or over HTTP. Its onPostExecute
 * stores the bytes, trims the cache to ten entries and tells each registered observer the URL, and
 * observers then pull the bytes with getContent. taskMap tracks running downloads and is cleared
 * when a task finishes or is cancelled, so the same URL can be fetched again after a failure.
 */
package com.valvodor.mobile.fm.network;

import android.os.AsyncTask;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.player.IHttpFetcherObserver;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.Logger;
import com.valvodor.mobile.fm.util.Utility;
import com.valvodor.mobile.fm.util.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFetcher {

    private static final String TAG = "HttpFetcher";
    private ArrayList<IHttpFetcherObserver> observerList;

    /**
     * Insertion-ordered, so the first key is the oldest stored picture; that entry is evicted once
     * the cache passes ten entries.
     */
    private HashMap<String, byte[]> contentMap;
    /**
     * URLs with a download still running. Writes synchronize on the map itself because tasks
     * remove their own entry from AsyncTask callbacks.
     */
    private HashMap<String, FetcherTask> taskMap;

    public HttpFetcher() {
        observerList = new ArrayList<IHttpFetcherObserver>();
        contentMap = new LinkedHashMap<String, byte[]>();
        taskMap = new HashMap<String, FetcherTask>();
    }

    /**
     * Requests are deduplicated by pictureUrl: a second call for a URL that is cached or still
     * downloading does nothing, so observers get one success per completed download.
     */
    public void fetch(Song _song) {
        String url = _song.pictureUrl;
        if (!contentMap.containsKey(url) &&
                !taskMap.containsKey(url)) {
            FetcherTask task = new FetcherTask(_song);
            synchronized(taskMap) {
                taskMap.put(url, task);
            }
            task.execute();
        }
    }

    /**
     * Returns null until a download for url has completed, and again after the entry has been
     * evicted; callers use the key passed to onHttpFetchSuccess.
     */
    public byte[] getContent(String url) {
        return contentMap.get(url);
    }

    /**
     * Adding the same observer twice is ignored, so it receives each success once.
     */
    public void registerObserver(IHttpFetcherObserver observer) {
        if (!observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    public void unregisterObserver(IHttpFetcherObserver observer) {
        if (observerList.contains(observer)) {
            observerList.remove(observer);
        }
    }

    /**
     * One download of one song's picture. The execute arguments are ignored; everything comes from
     * the Song given to the constructor.
     */
    private class FetcherTask extends AsyncTask<String, Integer, byte[]> {

        private Song song;
        /**
         * Outcome code: a Constants reason, or the HTTP status when it is not 200. It is set only
         * in doInBackground.
         */
        private int reason;
        public FetcherTask(Song _song) {
            song = _song;
        }

        /**
         * Frees the URL in taskMap so a later fetch can start a new download.
         */
        @Override
        protected void onCancelled() {
            synchronized (taskMap) {
                taskMap.remove(song.pictureUrl);
            }
        }

        @Override
        protected byte[] doInBackground(String... args) {
            byte[] result;
            // The disk copy is named by the URL's hashCode, so two URLs with equal hash codes map
            // to the same file.
            File albumFile = new File(Constants.ALBUM_DIR, song.pictureUrl.hashCode() + "");
            // In offline mode this branch reads from disk even when the file is missing; online, a
            // file that is present skips the network.
            if (FmRadio.isOffline || albumFile.exists()) {
                result = FileUtil.getBinaryData(Constants.ALBUM_DIR, String.valueOf(song.pictureUrl.hashCode()));
            } else {
                // read from Internet
                HttpGet httpRequest = new HttpGet(song.pictureUrl);

                httpRequest.setHeader("User-Agent", String.valueOf(Utility.getSdkVersionName()));
                httpRequest.setHeader("Connection", "Keep-Alive");
                httpRequest.setHeader("referer", "http://www.fm-site.example");
                // setHeader replaces the earlier User-Agent value, so when UrlUtil.userAgent is
                // set it wins, with FmApp.metricsPixels appended.
                if (UrlUtil.userAgent != null) {
                    httpRequest.setHeader("User-Agent", UrlUtil.userAgent + FmApp.metricsPixels);
                }
                InputStream in = null;
                result = null;
                HttpResponse rsp = null;
                DefaultHttpClient hc = new DefaultHttpClient();
                try {
                    // Cancellation is checked right after the response arrives, before any of the
                    // body is read.
                    rsp = hc.execute(httpRequest);
                    if (isCancelled()) {
                        this.reason = Constants.REASON_CANCELLED;
                        return result;
                    }
                    publishProgress(70);
                } catch (Exception e) {
                    Logger.e(TAG, "Error getting response of downloading picture: " + e.toString());
                    this.reason = Constants.REASON_NETWORK_IO_ERROR;
                    return result;
                }
                int status = rsp.getStatusLine().getStatusCode();
                // Any status other than 200, for example 404, ends with a null result and that
                // status code as the reason.
                if (status != 200) {
                    Logger.e(TAG,
                            "Error getting response of downloading music: status " + status + " url:" + song.pictureUrl);
                    this.reason = status;
                    hc.getConnectionManager().shutdown();
                    return result;
                }

                try {
                    in = rsp.getEntity().getContent();
                    long total = rsp.getEntity().getContentLength();
                    publishProgress(80);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    long readCount = 0;
                    // A negative total means the length is unknown, so reading continues until the
                    // stream ends; otherwise each read is capped at the bytes still owed. For a
                    // total of 20000 and an 8192 buffer, the reads ask for 8192, 8192 and then
                    // 3616.
                    while (total < 0 || readCount < total) {
                        if (isCancelled()) {
                            this.reason = Constants.REASON_CANCELLED;
                            result = null;
                            return result;
                        }
                        int toRead = total < 0 ? buffer.length
                                : (int) Math.min(buffer.length, total - readCount);
                        int count = in.read(buffer, 0, toRead);
                        if (count == -1) {
                            break;
                        }
                        out.write(buffer, 0, count);
                        readCount += count;
                    }
                    // A body that ends before its declared length is no picture.
                    result = total < 0 || readCount == total ? out.toByteArray() : null;
                    if (isCancelled()) {
                        this.reason = Constants.REASON_CANCELLED;
                        result = null;
                        return result;
                    }
                    this.reason = Constants.NO_REASON;
                } catch (Exception e) {
                    Logger.e(TAG, "Error getting picture: " + e.toString());
                    this.reason = Constants.NO_REASON;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs on every path that got a response, closing the client's connections.
                    hc.getConnectionManager().shutdown();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(byte[] content) {
            String key = song.pictureUrl;

            synchronized (taskMap) {
                taskMap.remove(key);
            }

            // A null result is never stored, so a later fetch of the URL tries again. A cancelled
            // result is dropped only while observers are registered.
            if (content == null) {
                return;
            }

            if (isCancelled()) {
                if (!observerList.isEmpty()) {
                    return;
                }
            }
            contentMap.put(key, content);
            // keep only the 10 most recently added pictures
            while (contentMap.size() > 10) {
                Set<String> keySet = contentMap.keySet();
                Iterator<String> it = keySet.iterator();
                while (it.hasNext()) {
                    contentMap.remove(it.next());
                    break;
                }
            }
            // Observers receive only the URL and read the bytes through getContent.
            for (IHttpFetcherObserver observer : observerList) {
                observer.onHttpFetchSuccess(key);
            }
        }
    }
}
