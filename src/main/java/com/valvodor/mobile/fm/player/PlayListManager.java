/*
 * Keeps the queue of upcoming songs and the listening history that is reported to the server.
 * getNext polls the queue, refilling it on the calling thread when it is empty and, online, in the
 * background when fewer than two songs remain. doPrefetch either replaces the queue with songs
 * from FmApi.report or, offline, adds shuffled cached songs from the database. History comes in
 * through appendHistory, is sent with each report as sid strings and is trimmed to numHistory in
 * getNext. playList is locked on itself, and historyQueue on this instance.
 */
package com.valvodor.mobile.fm.player;

import android.os.AsyncTask;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.History;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PlayListManager implements IPlayListManager {

    private static final String TAG = "PlayListManager";
    /**
     * Online, a background refill starts once fewer than this many songs remain after getNext; the
     * constructor fixes it at 2.
     */
    private int fetchThreshold;

    private Queue<Song> playList;
    private Queue<History> historyQueue;
    private ArrayList<IPlayListObserver> observerList;

    /**
     * Upper bound on queued songs after any refill.
     */
    private int numPrefetch;
    /**
     * getNext trims the history down to this many entries, dropping the oldest.
     */
    private int numHistory;

    public PlayListManager(int _numPrefetch, int _numHistory) {
        fetchThreshold = 2;
        playList = new LinkedList<Song>();
        historyQueue = new LinkedList<History>();
        observerList = new ArrayList<IPlayListObserver>();
        numPrefetch = _numPrefetch;
        numHistory = _numHistory;
    }

    public void registerObserver(IPlayListObserver observer) {
        if (!observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    public void unregisterObserver(IPlayListObserver observer) {
        if (observerList.contains(observer)) {
            observerList.remove(observer);
        }
    }

    /**
     * Entries equal, by History.equals, to one already in the history are skipped, as are null
     * songs.
     */
    public synchronized void appendHistory(Song _song, char _type) {
        if (_song != null) {
            History h = new History(_song, _type);
            if (!historyQueue.contains(h)) {
                historyQueue.add(h);
            }
        }
    }

    private void doPrefetch(char reason) {
        doPrefetch(reason, FmApp.getCurMusic());
    }

    /**
     * Offline, this appends songs from the database without clearing the queue. Online, it
     * reports _song and replaces the whole queue with at most numPrefetch songs from the server.
     */
    private void doPrefetch(char reason, Song _song) {
        if (FmRadio.isOffline) {
            fetchFromDB();
            return;
        }

        String cur_music_id = "";
        if (_song != null) {
            cur_music_id = _song.id;
        }
        String[] historySids = getHistoryArr();
        Song[] musics;
        try {
            // Playback position in whole seconds; for example, 95400 ms gives 95.
            int listen_time = FmApp.getInstance().getPlayerEngine().getCurPos() / 1000;
            // Without an allowed network, or on an IOException, the method returns and leaves the
            // current queue as it is. The queue is replaced only when the server returns at least
            // one song.
            if (!NetworkUtil.checkMyNetwork()) {
                musics = null;
            } else {
                musics = FmApi.report(FmRadio.getCurChannel(), cur_music_id, reason, historySids, listen_time);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "IO e fetching new list, current size " + playList.size());
            return;
        }
        if (musics == null || musics.length == 0) {
            Logger.e(TAG, "musics == 0");
            return;
        }
        synchronized (playList) {
            clearList();
            for (Song song : musics) {
                if (playList.size() >= numPrefetch) {
                    break;
                }
                playList.add(song);
            }
        }
    }

    /**
     * Reports an action on the current song without touching the queue. Returns -1 when the
     * argument is missing or IO fails, and 0 otherwise, including when there is no current song to
     * report.
     */
    private class AsyncPlayActionNoUpdatePlayList extends AsyncTask<Character, Integer, Integer> {
        public AsyncPlayActionNoUpdatePlayList () {
        }

        @Override
        protected Integer doInBackground(Character... params) {
            try {
                if (params.length < 1) {
                    return -1;
                }
                Song cur_music = FmApp.getCurMusic();
                if (cur_music != null) {
                    String[] historySids = getHistoryArr();
                    int listen_time = FmApp.getInstance().getPlayerEngine().getCurPos() / 1000;
                    FmApi.report(FmRadio.getCurChannel(), cur_music.id, params[0], historySids, listen_time);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }
    }


    /**
     * Returns a copy of the last four history entries, oldest first; with six entries, those are
     * indices 2 to 5. The cast holds because the constructor makes historyQueue a LinkedList.
     */
    public List<History> getRecentListenMusics() {
        List<History> t_list = (LinkedList<History>) historyQueue;
        List<History> r_list;
        if (t_list.size() >= 4) {
            int length = t_list.size();
            r_list = new LinkedList<History>(t_list.subList(length - 4, length));
        } else {
            r_list = new LinkedList<History>(t_list);
        }
        return r_list;
    }

    /**
     * Sids follow queue order, oldest entry first, and are built under the same lock appendHistory
     * uses.
     */
    private synchronized String[] getHistoryArr() {
        String[] historySids = new String[historyQueue.size()];
        History[] history_arr = new History[historyQueue.size()];
        historyQueue.toArray(history_arr);
        for (int i = 0; i < history_arr.length; i++) {
            historySids[i] = History.genSid(history_arr[i]);
        }
        return historySids;
    }

    public void playActionNoUpdatePlayList(char reason) {
        new AsyncPlayActionNoUpdatePlayList().execute(reason);
    }

    public void requestList(char reason) {
        doPrefetch(reason);
    }

    public void requestList(char reason, Song _song) {
        doPrefetch(reason, _song);
    }

    public void requestListAsync(char reason) {
        new AsyncPlayListFetcher().execute(reason);
    }

    public void clearList() {
        synchronized (playList) {
            playList.clear();
        }
    }

    public List<Song> getList() {
        return null;
    }

    /**
     * An empty queue triggers a blocking prefetch on the caller's thread; null is returned when
     * that also yields nothing.
     */
    public Song getNext() {
        if (playList.isEmpty()) {
            doPrefetch(FmApi.TYPE_INIT);
        }
        // Offline, the song being left loses one score point and gains one listen in the database
        // before the next song is taken.
        if (FmRadio.isOffline) {
            Song c_song = FmApp.getCurMusic();
            if (c_song != null) {
                FmApp.db.modifySongScore(c_song.id, c_song.score - 1, c_song.listenCount + 1);
            }
        }
        Song mi;
        synchronized (playList) {
            mi = playList.poll();
        }
        if (mi == null) {
            Logger.e(TAG, "null playlist item. back");
            return null;
        }
        synchronized (this) {
            // For example, with numHistory 5 and seven entries, the two oldest are dropped.
            while (historyQueue.size() > numHistory) {
                historyQueue.poll();
            }
        }
        // For example, a queue of two drops to one after the poll, which starts an
        // AsyncPlayListFetcher with TYPE_PLAYING.
        if (!FmRadio.isOffline && playList.size() < fetchThreshold) {
            requestListAsync(FmApi.TYPE_PLAYING);
        }

        return mi;
    }

    private class AsyncPlayListFetcher extends AsyncTask<Character, Integer, Integer> {

        @Override
        protected Integer doInBackground(Character... params) {
            doPrefetch(params[0]);
            return 0;
        }

    }

    public Song getLast() {
        return null;
    }

    /**
     * 获得离线列表
     */
    private void fetchFromDB() {
        // Loads at most the preference's cache-size limit of songs, shuffles them and appends them
        // until numPrefetch is reached; a null result leaves the queue unchanged.
        List<Song> musics = FmApp.db.findOfflineMusics(Preference.getMaxCacheSongs());
        if (musics == null) {
            return;
        }
        Collections.shuffle(musics);
        for (Song m : musics) {
            if (playList.size() >= numPrefetch) {
                break;
            }
            playList.add(m);
        }
    }
}
