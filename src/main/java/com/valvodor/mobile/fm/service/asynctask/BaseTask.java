/*
 * Base for the playback background tasks. Each instance captures the shared MediaPlayer and the
 * playlist manager when it is constructed. Subclasses override doInBackground and the result
 * callbacks, and the default here does nothing and returns null.
 */
package com.valvodor.mobile.fm.service.asynctask;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.player.PlayListManager;
import com.valvodor.mobile.fm.util.SgtFactory;

/**
 * 
 * 获取当前歌曲、当前播放列表的基类~
 * 各种任务流程基于此类产生~
 * 
 */

public class BaseTask extends AsyncTask<Object, Integer, Integer> {
    protected MediaPlayer player = FmApp.getInstance().getPlayerEngine()
            .getPlayer();

    protected PlayListManager plManager = SgtFactory.getPLManager();

    @Override
    protected Integer doInBackground(Object... params) {
        return null;
    }

}
