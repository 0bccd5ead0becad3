/*
 * Stores FM channels, songs and the signed-in user in one SQLite database with three tables
 * (channels, songs and user_), and converts rows to and from Channel, Song and User objects. Every
 * public method calls open() first. open() builds the DBHelper if needed and re-fetches the handle
 * into the shared db field, so callers never open the database themselves. Write paths hold the
 * static lock around open() and their changes, while most reads rely only on the lock that open()
 * takes. Songs move between status 0 (not cached) and 1 (cached) across saveServerMusics2Local,
 * findSongs2DownLoad, modifySongsStatus2Cached and deleteSongsCached, and some of these also add
 * or remove music files through FileUtil. Many queries splice caller-supplied numbers or
 * comma-separated id lists directly into the SQL text, so callers must pass values already written
 * in SQL form.
 */
package com.valvodor.mobile.fm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.model.User;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Logger;
import com.valvodor.mobile.fm.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 数据库操作类
 */
public final class DBUtil {

    /**
     * Zero-length array used only as a monitor; it is static, so every DBUtil instance serialises
     * on the same object. Java monitors are reentrant, so methods that hold it can still call
     * open(), which locks it again.
     */
    private static final byte[] lock = new byte[0];
    private static final String TAG = "DataBase"; //NON-NLS
    /**
     * Handle re-assigned by every open() call; all queries and updates in this class go through
     * whichever handle was fetched last.
     */
    private SQLiteDatabase db;
    private DBHelper dbHelper;

    /**
     * 打开DB
     *
     * @param _writable 可写操作标志
     */
    public void open(boolean _writable) {
        // The lock makes creating the helper and swapping db atomic, so two threads cannot each
        // build their own DBHelper.
        synchronized (lock) {
            if (dbHelper == null) {
                dbHelper = new DBHelper();
            }
            // SQLiteOpenHelper keeps one open database per helper, so repeated calls return the
            // same connection instead of opening new ones; the readable form is normally that same
            // writable connection.
            if (_writable) {
                db = dbHelper.getWritableDatabase();
            } else {
                db = dbHelper.getReadableDatabase();
            }
        }
    }

    /**
     * 关闭DB
     */
    public void close() {
        // Closing the helper closes the database it opened; the field is then cleared so the next
        // open() builds a fresh DBHelper.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * 将新频道插入到数据库中
     *
     * @param _c 频道对象
     */
    public void modifyChannel(Channel _c) {
        Logger.d(TAG, "添加频道 ".concat(_c.getName()));
        Cursor cursor = null;
        try {
            synchronized (lock) {
                // Opening inside the lock keeps another thread from replacing db between open()
                // and the insert below.
                open(true);
                //ContentValues保存将要插入或更新的行数据
                ContentValues values = new ContentValues();
                values.put("channel_id", _c.getId());
                values.put("category", _c.getCategory());
                values.put("fm", _c.getFm());
                values.put("name", _c.getName());
                values.put("seq_id", _c.getSeqId());
                values.put("bigImgUrl", _c.bigImgUrl);
                values.put("bigImgData", _c.bigImgData);
                values.put("smallImgUrl", _c.smallImgUrl);
                values.put("smallImgData", _c.smallImgData);
                values.put("minImgUrl", _c.minImgUrl);
                values.put("minImgData", _c.minImgData);
                values.put("category_rank", _c.categoryRank);
                values.put("desc", _c.getDesc());
                //插入失败时抛出异常
                db.insertOrThrow("channels", null, values);
            }
        } catch (Exception e) {
            // Any failure, such as a constraint violation from insertOrThrow, is only printed, so
            // the caller gets no signal that the channel was not added.
            e.printStackTrace();
        } finally {
            close(cursor);
        }
    }

    /**
     * 更新{@link Channel}信息，_update_img为false时不更新图片数据
     *
     * @param _c           {@link Channel}对象
     * @param _update_img 是否更新图片
     */
    public void modifyChannel(Channel _c, boolean _update_img) {
        Logger.d(TAG, "正在更新频道".concat(_c.getName()));
        Cursor cursor = null;
        try {
            synchronized (lock) {
                open(true);
                //查询频道数据
                cursor = db.rawQuery("select * from channels where channel_id="
                        + _c.getId(), null);
                // Only an existing row is updated: if no channel with this id is stored, nothing
                // is written and no row is inserted. For id 5 the query text is "select * from
                // channels where channel_id=5".
                if (cursor.moveToFirst()) {
                    //ContentValues保存将要插入或更新的行数据
                    ContentValues valuesUpdate = new ContentValues();
                    valuesUpdate.put("category", _c.getCategory());
                    valuesUpdate.put("fm", _c.getFm());
                    valuesUpdate.put("name", _c.getName());
                    valuesUpdate.put("seq_id", _c.getSeqId());
                    // With the flag false, the six image URL and blob columns are left out of the
                    // update, so the stored images stay as they were.
                    if (_update_img) {
                        valuesUpdate.put("bigImgUrl", _c.bigImgUrl);
                        valuesUpdate.put("bigImgData", _c.bigImgData);
                        valuesUpdate.put("smallImgUrl", _c.smallImgUrl);
                        valuesUpdate.put("smallImgData", _c.smallImgData);
                        valuesUpdate.put("minImgUrl", _c.minImgUrl);
                        valuesUpdate.put("minImgData", _c.minImgData);
                    }
                    valuesUpdate.put("category_rank", _c.categoryRank);
                    valuesUpdate.put("desc", _c.getDesc());
                    //更新频道
                    db.update("channels", valuesUpdate, "channel_id=?",
                            new String[]{String.valueOf(_c.getId())});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
    }

    /**
     * 修改{@link Song}的状态
     *
     * @param s {@link Song}音乐信息
     */
    public void modifySongStatus(Song s, int status) {
        // Status 0 means the song is no longer cached, so its local music file is removed before
        // the row is changed. Exceptions from either step are not caught here and reach the
        // caller.
        if (status == 0) {
            FileUtil.removeMusic(s);
        }
        synchronized (lock) {
            open(true);
            //更新songs字段
            ContentValues valuesUpdate = new ContentValues();
            valuesUpdate.put("status", status);
            db.update("songs", valuesUpdate, "id=?", new String[]{s.id});
        }
    }

    /**
     * 修改歌曲状态信息为1-已缓存
     *
     * @param _song_ids 歌曲ID列表，以逗号分隔
     */
    public void modifySongsStatus2Cached(String _song_ids) {
        synchronized (lock) {
            open(true);
            // The id list is inserted as-is, so for "12,34" the statement becomes "update songs
            // set status = 1 where id in (12,34)".
            String sql = "update songs set status = 1 where id in (".concat(_song_ids).concat(")");
            db.execSQL(sql);
        }
    }

    /**
     * 更新歌曲的评分
     *
     * @param id       歌曲id
     * @param score    打分
     * @param listenCount 收听次数
     */
    public void modifySongScore(String id, int score, int listenCount) {
        synchronized (lock) {
            open(true);
            ContentValues valuesUpdate = new ContentValues();
            valuesUpdate.put("score", score);
            valuesUpdate.put("listen_count", listenCount);
            // Marking the row as local makes findLocalSongs return it and keeps deleteSongsByIds
            // from removing it.
            valuesUpdate.put("from_local", true);
            db.update("songs", valuesUpdate, "id=?", new String[]{id});
        }
    }

    /**
     * 获取离线音乐列表（最大数不超过_max_num）
     *
     * @param _max_num 返回歌曲的最大数量
     * @return 离线音乐列表 （歌曲状态缓存有效且喜欢值为1）
     */
    public List<Song> findOfflineMusics(int _max_num) {
        List<Song> list = new ArrayList<Song>();
        Cursor cursor = null;
        try {
            // No lock is held here beyond the one open() takes. The query keeps cached (status 1)
            // liked songs, highest score first, and "limit 0,n" returns at most n rows starting at
            // the first.
            open(false);
			//歌曲状态缓存有效且喜欢值为1
            cursor = db.rawQuery(FmUtil.buildString(new Object[]{
					"select * from songs where status = ", Byte.valueOf((byte) 1),
					" and like = ", Byte.valueOf((byte) 1), " order by score desc limit 0,", _max_num
            }), null);
            // With no matching rows the list stays empty; unlike findSongsByScore, this method
            // never returns null.
            if (cursor.moveToFirst()) {
                do {
                    list.add(buildSong(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 获取指定数量的未缓存歌曲
     *
     * @param count 未缓存歌曲的最大数量
     * @return 未缓存的歌曲对象列表
     */
    public List<Song> findSongs2DownLoad(int count) {
        List<Song> list = new ArrayList<Song>();
        Cursor cursor = null;
        try {
            open(false);
            // Picks liked songs not yet cached (status 0), least-listened first, so songs heard
            // less often are downloaded before others.
            cursor = db
                    .rawQuery(FmUtil.buildString(new Object[]{
                            "select * from songs where status = ", Byte.valueOf((byte) 0),
                            " and like = ", Byte.valueOf((byte) 1), " order by listen_count limit 0,", count
                    }), null);
            if (cursor.moveToFirst()) {
                do {
                    Song s = buildSong(cursor);
                    // Rows without a music URL cannot be downloaded, so they are deleted (through
                    // FmApp.db) while the cursor is still being walked. They do not count toward
                    // the result, so the list can be shorter than count even when count rows
                    // matched.
                    if (FmUtil.isEmptyStr(s.musicUrl)) {
                        FmApp.db.deleteSong(s);
                    } else {
                        list.add(s);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 获取歌曲
     *
     * @param _max_num 最大数量
     * @return 已缓存且喜欢值为1的歌曲按得分排列的列表
     */
    public List<Song> findSongsByScore(int _max_num) {
        Cursor cursor = null;
        try {
            //打开数据连接
            open(false);
            //存放Song对象的List
            List<Song> list = new ArrayList<Song>();
            //根据得分查询Songs
            cursor = db.rawQuery("select * from songs where status = 1 and like =1 order by score limit 0,"
                    + _max_num, null);
            // Returns null rather than an empty list when nothing matches. Order here is by score
            // ascending, the opposite of findOfflineMusics.
            if (cursor.moveToFirst() == false) return null;
            do {
                Song s = buildSong(cursor);
                list.add(s);
            } while (cursor.moveToNext());
            return list;
        } finally {
            close(cursor);
        }
    }

    /**
     * 获取用户歌曲
     *
     * @param _max_song 歌曲的最大数量
     * @param _is_like 喜欢标志
     * @return 用户歌曲列表
     */
    public List<Song> findUserSongs(int _max_song, boolean _is_like) {
        List<Song> list = new ArrayList<Song>();
        Cursor cursor = null;
        try {
            open(false);
            // No status filter and no ordering: cached and uncached rows with the given like value
            // are returned in whatever order SQLite yields, up to _max_song rows.
            String sql = "select * from songs where like = ".concat(_is_like ? "1" : "0")
                    .concat(" limit 0,").concat(String.valueOf(_max_song));
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    Song s = buildSong(cursor);
                    list.add(s);
                } while (cursor.moveToNext());
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 获取本地音乐列表
     *
     * @param _status 按状态标志
     * @return 歌曲列表
     */
    public List<Song> findLocalSongs(byte _status) {
        List<Song> list = new ArrayList<Song>();
        Cursor cursor = null;
        try {
            open(false);
            StringBuilder sql = new StringBuilder(65);
            sql.append("select * from songs where like = ");
            // The parameter is compared against the like column, not status; for _status 1 the
            // query reads "select * from songs where like = 1 and from_local = 1". The builder
            // capacity of 65 only pre-sizes the buffer.
            sql.append(_status);
            sql.append(" and from_local = 1");
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    Song s = buildSong(cursor);
                    list.add(s);
                } while (cursor.moveToNext());
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 根据频道ID获取{@link Channel}对象列表
     *
     * @param ids     频道ID
     * @param isInIds 频道ID是否存在
     * @return {@link Channel}对象列表
     */
    public List<Channel> findChannelsByIds(String ids, boolean isInIds) {
        List<Channel> list = new ArrayList<Channel>();
        Cursor cursor = null;
        try {
            open(false);
            String columnName = "channel_id";
            // The flag switches between "in" and "not in"; for ids "3,7" and isInIds false the
            // query becomes "... where channel_id  not  in(3,7)", and the extra spaces are
            // harmless.
            cursor = db.rawQuery("select * from channels where " + columnName
                    + " " + (isInIds ? "" : " not ") + " in(" + ids + ")", null);
            if (cursor.moveToFirst()) {
                do {
                    Channel channel = buildChannel(cursor);
                    list.add(channel);
                } while (cursor.moveToNext());
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 生成{@link Channel}对象
     *
     * @param cursor 数据集
     * @return 返回新生成的{@link Channel}对象
     */
    private Channel buildChannel(Cursor cursor) {
        // Columns are looked up by name, so this works whatever the column order of channels is,
        // as long as the cursor selected every column used here, which "select *" does.
        int channel_id_index = cursor.getColumnIndex("channel_id");
        int category_index = cursor.getColumnIndex("category");
        int fm_index = cursor.getColumnIndex("fm");
        int name_index = cursor.getColumnIndex("name");
        int seq_id_index = cursor.getColumnIndex("seq_id");
        int bigImgUrl_index = cursor.getColumnIndex("bigImgUrl");
        int bigImgData_index = cursor.getColumnIndex("bigImgData");
        int smallImgUrl_index = cursor.getColumnIndex("smallImgUrl");
        int smallImgData_index = cursor.getColumnIndex("smallImgData");
        int minImgUrl_index = cursor.getColumnIndex("minImgUrl");
        int minImgData_index = cursor.getColumnIndex("minImgData");
        int category_rank_index = cursor.getColumnIndex("category_rank");
        int status_index = cursor.getColumnIndex("status");
        int desc_index = cursor.getColumnIndex("desc");
        // The Channel constructor takes its values by position, so the argument order here must
        // match its parameter list exactly.
        return new Channel(
                //频道ID
                cursor.getLong(channel_id_index),
                //分类
                cursor.getString(category_index),
                //所属FM
                cursor.getInt(fm_index),
                //频道名
                cursor.getString(name_index),
                //序号
                cursor.getInt(seq_id_index),
                //大图片地址
                cursor.getString(bigImgUrl_index),
                //大图片数据
                cursor.getBlob(bigImgData_index),
                //小图标地址
                cursor.getString(smallImgUrl_index),
                //小图标数据
                cursor.getBlob(smallImgData_index),
                //微图标地址
                cursor.getString(minImgUrl_index),
                //微图标数据
                cursor.getBlob(minImgData_index),
                //频道排序分数
                cursor.getInt(category_rank_index),
                //频道状态
                cursor.getInt(status_index),
                //频道简介
                cursor.getString(desc_index));
    }

    /**
     * 生成歌曲对象
     *
     * @param cursor 已经查询完毕的数据集，游标指向当前记录
     * @return 生成的歌曲对象
     */
    private Song buildSong(Cursor cursor) {
        // Unlike buildChannel, columns are read by position 0 to 12, so this needs "select *" on a
        // songs table whose columns run id, like, albumtitle, album, artist, title, pictureUrl,
        // musicUrl, lyricId, lyric, status, listen_count, score. listen_count and score are
        // narrowed to short, so a stored 40000 becomes -25536.
        Song s = new Song();
        //ID
        s.id = cursor.getString(0);
        //喜欢标志
        s.setLike((byte) cursor.getInt(1));
        //所属专辑名称
        s.albumTitle = cursor.getString(2);
        //所属专辑
        s.album = cursor.getString(3);
        //艺术家
        s.artist = cursor.getString(4);
        //歌曲名
        s.title = cursor.getString(5);
        //歌曲图片地址
        s.pictureUrl = cursor.getString(6);
        //歌曲地址
        s.musicUrl = cursor.getString(7);
        //歌词资源ID
        s.lyricId = cursor.getString(8);
        //歌词
        s.lyric = cursor.getString(9);
        //缓存状态
        s.status = (byte) cursor.getInt(10);
        //收听次数
        s.listenCount = (short) cursor.getInt(11);
        //评分
        s.score = (short) cursor.getInt(12);
        //已缓存的歌曲取本地歌词
        if (s.status == Song.STATUS_CACHED) {
            // The lyric just read from column 9 is replaced by the file-based lyric, so for cached
            // songs the database lyric is never used.
            s.lyric = FileUtil.getLyric(s.lyricId);
        }
        return s;
    }

    /**
     * 通过SQL COUNT查找指定状态的歌曲数量
     *
     * @param status 状态
     * @return 指定状态的歌曲数量
     */
    public int getSongCountByStatus(int status) {
        Cursor cursor = null;
        try {
            synchronized (lock) {
                open(false);
                int count = 0;
                // Only liked songs are counted. count(*) always returns one row, so the zero
                // default only applies if the cursor is unexpectedly empty.
                cursor = db
                        .rawQuery("select count(*) from songs where status = " + status
                                + " and like = 1", null);
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                return count;
            }
        } finally {
            close(cursor);
        }
    }

    /**
     * 获取已收听的歌曲数量SQL：COUNT
     *
     * @return 已收听的歌曲数量
     */
    public int getListenSongCount() {
        Cursor cursor = null;
        try {
            synchronized (lock) {
                open(false);
                int count = 0;
                // Counts songs that have been played at least once and are both cached and liked.
                cursor = db
                        .rawQuery("select count(*) from songs where listen_count > 0 and status = 1 and like = 1",
                                null);
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                return count;
            }
        } finally {
            close(cursor);
        }
    }

    /**
     * 插入或替换服务器端{@link Song}音乐信息到数据库
     *
     * @param _song_list {@link Song}音乐信息列表
     */
    public void saveServerMusics2Local(List<Song> _song_list) {
        synchronized (lock) {
            open(true);
            // The whole list is written in one transaction, so either every song is stored or, if
            // any replace throws, none are.
            db.beginTransaction();
            try {
                for (Song s : _song_list) {
                    //ContentValues保存将要插入或更新的行数据
                    ContentValues values = new ContentValues();
                    values.put("id", s.id);
                    values.put("like", s.getLike());
                    values.put("albumtitle", s.albumTitle);
                    values.put("album", s.album);
                    values.put("artist", s.artist);
                    values.put("title", s.title);
                    values.put("pictureUrl", s.pictureUrl);
                    values.put("musicUrl", s.musicUrl);
                    values.put("lyricId", s.lyricId);
                    values.put("lyric", s.lyric);
                    values.put("status", s.status);
                    // Server songs always start at the default score and as non-local. When a
                    // replace hits an existing key, SQLite deletes the old row, so columns not set
                    // here, such as listen_count, take their defaults instead of their earlier
                    // values.
                    values.put("score", Song.SCORE_DEFAULT);
                    values.put("from_local", false);
                    //替换失败时抛出异常，事务不会被标记为成功
                    db.replaceOrThrow("songs", null, values);
                }
                // Without this mark, endTransaction would roll back; if replaceOrThrow throws,
                // this line is skipped and the exception propagates to the caller after the
                // rollback.
                db.setTransactionSuccessful();
            } finally {
                // Runs even on failure so the transaction is always ended and the lock is released
                // with the database in a consistent state.
                db.endTransaction();
            }
        }
    }

    /**
     * 修改{@link Song}音乐信息
     *
     * @param s         {@link Song}音乐信息
     * @param _is_local 判断是否为本地音乐
     */
    public void modifySong(Song s, boolean _is_local) {
        // A null song is ignored. Any exception inside is printed and swallowed, so the caller
        // cannot tell whether the write happened.
        if (s != null) {
            Cursor cursor = null;
            //保存将要插入或更新的行数据
            ContentValues values = new ContentValues();
            try {
                synchronized (lock) {
                    open(true);
                    //查询表songs中指定id的数据
                    cursor = db.rawQuery("select * from songs where id="
                            + s.id, null);
                    // A missing row is inserted with every field. An existing row has only
                    // from_local and like changed, so its status, score and listen count stay as
                    // stored.
                    if (cursor.moveToFirst() == false) {
                        //插入songs数据
                        values.put("id", s.id);
                        values.put("like", s.getLike());
                        values.put("albumtitle", s.albumTitle);
                        values.put("album", s.album);
                        values.put("artist", s.artist);
                        values.put("title", s.title);
                        values.put("pictureUrl", s.pictureUrl);
                        values.put("musicUrl", s.musicUrl);
                        values.put("lyricId", s.lyricId);
                        values.put("lyric", s.lyric);
                        values.put("status", s.status);
                        values.put("score", Song.SCORE_DEFAULT);
                        values.put("from_local", _is_local);
                        // insert, unlike insertOrThrow, reports a failure by returning -1, and
                        // that result is ignored here.
                        db.insert("songs", null, values);
                    } else {
                        //更新Songs数据
                        values.put("from_local", _is_local);
                        values.put("like", s.getLike());
                        // The same ContentValues object is used, but on this path it holds only
                        // the two keys put just above.
                        db.update("songs", values, " id = ?", new String[]{s.id});
                        // Un-liking a stored song also deletes its downloaded music file; its
                        // status column is not changed here.
                        if (!s.isLike()) {
                            FileUtil.removeMusic(s);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(cursor);
            }
        }
    }

    /**
     * 获取该设备已存在的所有的频道信息
     *
     * @return 该设备已存在的所有的频道信息列表
     */
    public Channel[] getChannels() {
        Cursor cursor = null;
        try {
            open(false);
            ArrayList<Channel> list = new ArrayList<Channel>();
            // Channels are ordered by category_rank descending, then seq_id ascending; for ranks
            // 5, 9 and 9 with seq_ids 1, 3 and 2, the order is (9,2), (9,3), (5,1).
            cursor = db.rawQuery(
                    "select * from channels order by category_rank desc , seq_id",
                    null);
            // An empty table yields null rather than an empty array, so callers such as
            // isChannelIdValid must check for null.
            if (cursor.moveToFirst() == false) {
                return null;
            }
            do {
                Channel channel = buildChannel(cursor);
                list.add(channel);
            } while (cursor.moveToNext());
            return list.toArray(new Channel[list.size()]);
        } finally {
            close(cursor);
        }
    }

    /**
     * 获取FM ID为2的频道列表
     *
     * @return FM ID为2的频道列表
     */
    public Channel[] findArtistChannels() {
        return findChannelsByFmId(Constants.FM_ARTIST);
    }

    /**
     * 获取FM ID为1的频道列表
     *
     * @return FM ID为1的频道列表
     */
    public Channel[] findPublicChannels() {
        return findChannelsByFmId(Constants.FM_PUBLIC);
    }

    /**
     * 获取FM ID为0的频道列表
     *
     * @return FM ID为0的频道列表
     */
    public Channel[] findPrivateChannels() {
        return findChannelsByFmId(Constants.FM_PRIVATE);
    }

    /**
     * @return 获取新增或更新过的频道
     */
    public Channel[] findLatestChannels() {
        Cursor cursor = null;
        try {
            open(false);
            // Status is non-zero only for channels that updateChannelStatus marked as new (1) or
            // updated (2). Results are grouped by category first.
            ArrayList<Channel> list = new ArrayList<Channel>();
            //按分类、排序分数、序号查找
            cursor = db
                    .rawQuery(
                            "select * from channels where status != 0 order by category, category_rank desc , seq_id",
                            null);
            if (cursor.moveToFirst() == false) {
                return null;
            }
            do {
                Channel channel = buildChannel(cursor);
                list.add(channel);
            } while (cursor.moveToNext());
            return list.toArray(new Channel[list.size()]);
        } finally {
            close(cursor);
        }
    }


    /**
     * Returns the channels of one FM, ordered by category_rank ascending, which is the reverse of
     * getChannels, then seq_id, or null when that FM has none.
     */
    public Channel[] findChannelsByFmId(int _fm_id) {
        Cursor cursor = null;
        try {
            open(false);
            ArrayList<Channel> list = new ArrayList<Channel>();
            //按FM查找频道，按排序分数和序号排列
            cursor = db.rawQuery("select * from channels where fm = " + _fm_id
                    + " order by category_rank, seq_id", null);
            if (cursor.moveToFirst() == false) {
                return null;
            }
            do {
                Channel channel = buildChannel(cursor);
                list.add(channel);
            } while (cursor.moveToNext());
            return list.toArray(new Channel[list.size()]);
        } finally {
            close(cursor);
        }
    }

    /**
     * Builds a lookup of every stored channel; unlike the array getters, an empty table gives an
     * empty map, not null.
     */
    public HashMap<String, Channel> getChannelMap() {
        Cursor cursor = null;
        try {
            open(false);
            HashMap<String, Channel> map = new HashMap<String, Channel>();
            cursor = db.rawQuery("select * from channels", null);
            if (cursor.moveToFirst() == false) {
                return map;
            }
            do {
                Channel channel = buildChannel(cursor);
                // The key is the first column of the channels table read as text, so a duplicate
                // key keeps only the last channel seen.
                map.put(cursor.getString(0), channel);
            } while (cursor.moveToNext());
            return map;
        } finally {
            close(cursor);
        }
    }

    /**
     * 根据频道ID查询频道信息
     *
     * @param id 频道ID
     * @return 匹配的频道信息
     */
    public Channel getChannel(long id) {
        Cursor cursor = null;
        try {
            open(false);
            cursor = db.rawQuery(
                    "select * from channels where channel_id=" + id, null);
            // Only the first matching row is used; null means no channel has this id.
            if (cursor.moveToFirst() == false) {
                return null;
            } else {
                return buildChannel(cursor);
            }
        } finally {
            close(cursor);
        }
    }

    /**
     * 判断频道ID是否有效
     *
     * @param id 频道ID
     * @return 是否有效标志
     */
    public boolean isChannelIdValid(long id) {
        // Loads every channel, with all image blobs, and scans linearly; an empty table (null
        // array) means no id is valid.
        Channel[] channels = getChannels();
        if (channels == null) {
            return false;
        }
        for (Channel c : channels) {
            if (id == c.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭数据库游标
     *
     * @param c 数据库游标对象
     */
    protected void close(Cursor c) {
        // Accepts null or an already closed cursor, so every finally block can call it whatever
        // state the try reached.
        if (null != c && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * 清空数据库频道表中的背景图像数据
     *
     * @param ids 频道Id
     */
    public void delBigBitmap(String ids) {
        synchronized (lock) {
            open(true);
            // The column is set to an empty string rather than NULL, and other channel columns are
            // untouched. ids is a comma-separated list placed inside "in (...)".
            db.execSQL("update channels set bigImgData = '' where channel_id in ("
                    + ids + ")");
        }
    }

    /**
     * 清空数据库频道表中小图标数据
     *
     * @param ids 频道ID
     */
    public void delSmallBitmap(String ids) {
        synchronized (lock) {
            open(true);
            // Same as delBigBitmap, but clears the small icon data.
            db.execSQL("update channels set smallImgData = '' where channel_id in ("
                    + ids + ")");
        }
    }

    /**
     * 从数据库中删除缓存的歌曲信息
     *
     * @param _count 删除歌曲数量
     */
    public int deleteSongsCached(int _count) {
        Cursor cursor = null;
        int count = 0;
        try {
            synchronized (lock) {
                open(true);
                // Walks cached liked songs from lowest score upward, so the least-valued songs are
                // evicted first.
                cursor = db.rawQuery(FmUtil.buildString(new Object[]{
                            "select id, musicUrl from songs where status = ",
                            Byte.valueOf((byte) 1),
                            " and like = ",
                            Byte.valueOf((byte) 1), " order by score"
                }), null);
                if (cursor.moveToFirst()) {
                    do {
                        // Resetting status to 0 makes the song eligible for findSongs2DownLoad
                        // again. The id is read as a long, so this relies on numeric song ids.
                        db.execSQL(FmUtil.buildString(new Object[] {
                                "update songs set status = ",
                                Byte.valueOf((byte) 0),
                                " where id = ",
                                cursor.getLong(0)
                        }));
                        // The file name is the String hashCode of the music URL, in
                        // Constants.MUSIC_DIR. A null musicUrl would throw here, and because no
                        // transaction is used, rows already reset stay reset.
                        String file_name = String.valueOf(cursor.getString(1).hashCode());
                        File file = new File(Constants.MUSIC_DIR, file_name);
                        file.delete();
                        // Counts every processed song whether or not the file delete succeeded.
                        // moveToNext runs before the count check, and the body runs once before
                        // any check, so _count 0 still evicts one song. With _count 2 and five
                        // rows, exactly two are evicted.
                        count++;
                    } while (cursor.moveToNext() && count < _count);
                }
            }
        } finally {
            close(cursor);
        }
        return count;
    }

    /**
     * 删除数据库中所有歌曲
     */
    public void deleteAllSongs() {
        synchronized (lock) {
            open(true);
            Logger.d(TAG, "开始删除数据库所有音乐信息...");
            long begin = System.currentTimeMillis();
            // Only rows are removed; downloaded music files are left on disk.
            db.execSQL("delete from songs");
            long end = System.currentTimeMillis();
            Logger.d(TAG, "删除数据库所有音乐信息完成, 耗时 " + (end - begin) + " ms.");
        }
    }

    /**
     * 删除数据库中不在指定ID列表中的非本地歌曲
     *
     * @param _song_ids 歌曲ID
     */
    public void deleteSongsByIds(String _song_ids) {
        synchronized (lock) {
            open(true);
            // Keeps every listed id and every local song; for "1,2" all server songs other than 1
            // and 2 are removed. Music files are not touched.
            db.execSQL("delete from songs where id not in (" + _song_ids + ") and from_local = 0");
        }
    }

    /**
     * 从数据库中删除单首歌曲
     *
     * @param _s 待删除歌曲对象
     */
    public void deleteSong(Song _s) {
        if (_s != null) {
            synchronized (lock) {
                open(true);
                // The row is removed under the lock; the file removal below runs after the lock is
                // released.
                db.delete("songs", "id = ?", new String[]{_s.id});
            }
            FileUtil.removeMusic(_s);
        }
    }

    /**
     * 从数据库中删除指定多个ID的频道
     *
     * @param _channel_ids 频道ID
     */
    public void deleteChannel(String _channel_ids) {
        synchronized (lock) {
            open(true);
            // Only channel rows are removed; ids is a comma-separated list placed inside "in
            // (...)".
            db.execSQL("delete from channels where channel_id in (" + _channel_ids + ")");
        }
    }

    /**
     * 根据歌曲ID获取歌曲{@link Song}对象
     *
     * @param id 歌曲ID
     * @return 匹配的{@link Song}对象
     */
    public Song getSongById(String id) {
        Cursor cursor = null;
        try {
            open(false);
            // A null id is rejected explicitly. It happens after open(), so the database is
            // already open when the exception is thrown.
            if (id == null) {
                throw new NullPointerException();
            }
            // The id is passed as a bound argument, so it is matched as text without quoting.
            cursor = db.rawQuery("select * from songs where id = ?",
                    new String[]{id});
            if (cursor.moveToFirst() == false) {
                return null;
            } else {
                return buildSong(cursor);
            }
        } finally {
            close(cursor);
        }
    }

    /**
     * 更新频道状态信息
     *
     * @param new_channels     新增的频道ID
     * @param updated_channels 需要更新的频道ID
     */
    public void updateChannelStatus(String new_channels, String updated_channels) {
        synchronized (lock) {
            open(true);
            db.beginTransaction();
            // All channels are first reset to 0, so only ids listed in this call keep a non-zero
            // status. An id in both lists ends at 2 because the later statement wins; for new "3"
            // and updated "3,5", channels 3 and 5 become 2 and all others 0.
            db.execSQL("update channels set status = 0");
            db.execSQL("update channels set status = 1 where channel_id in (" + new_channels + ")");
            // If any statement throws, the lines after it are skipped, so the transaction is
            // neither marked successful nor ended.
            db.execSQL("update channels set status = 2 where channel_id in (" + updated_channels + ")");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 保存用户信息数据
     *
     * @param _user 用户信息
     */
    public void saveUser(User _user) {
        // The lock is held across the database write, the preference write and the avatar file
        // write, so all three stay in step with concurrent saves.
        synchronized (lock) {
            open(true);
            Cursor cursor = null;
            try {
                //保存将要插入或更新的行数据
                ContentValues cv = new ContentValues();
                cv.put("id", _user.userId);
                cv.put("user_info", _user.toString());
                cv.put("user_count", _user.getUserCount().toString());
                cv.put("bind_list", _user.getBindList().toString());
                cv.put("avatar", _user.getAvatarData());
                //查询表user_中所有的数据
                cursor = db.rawQuery("select * from user_", null);
                //如果用户信息存在
                if (cursor.moveToFirst()) {
                    //从用户表中删除所有用户信息
                    db.delete("user_", null, null);
                }
                //将用户信息插入到用户表中
                db.insertOrThrow("user_", null, cv);
                //写入用户信息到preference文件
                Preference.saveUser(_user.toString(), _user.getUserCount().toString(), _user.getBindList().toString());
                //保存头像图片到头像目录下
                FileUtil.saveBinaryData(Constants.AVATAR_DIR, "avatar", _user.getAvatarData());
            } catch (Exception e) {
                // Failures are printed and swallowed. Because the delete and insert are not in a
                // transaction, a failing insert leaves user_ empty, and the preference and avatar
                // writes after it are skipped.
                e.printStackTrace();
            } finally {
                close(cursor);
            }
        }
    }

    /**
     * 从数据库中读取用户信息
     *
     * @return 用户信息{@link User}
     */
    public User getUserFromDb() {
        Cursor cursor = null;
        try {
            open(false);
            cursor = db.rawQuery("select * from user_", null);
            // Only the first row is read; saveUser keeps user_ to a single row.
            if (!cursor.moveToFirst()) {
                return null;
            }
            int index_user_info = cursor.getColumnIndex("user_info");
            int index_user_count = cursor.getColumnIndex("user_count");
            int index_bind_list = cursor.getColumnIndex("bind_list");
            int index_avatar = cursor.getColumnIndex("avatar");

            // Each text column must hold a JSON object, as saveUser stores with toString().
            JSONObject user_info = new JSONObject(cursor.getString(index_user_info));
            JSONObject user_count = new JSONObject(cursor.getString(index_user_count));
            JSONObject bind_list = new JSONObject(cursor.getString(index_bind_list));
            byte[] avatar_data = cursor.getBlob(index_avatar);
            return new User(user_info, user_count, bind_list, avatar_data);
        } catch (Exception e) {
            // A JSON parse error or a missing column ends here, so a corrupt row and an empty
            // table both return null.
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return null;
    }

    /**
     * 删除数据库中的用户信息
     */
    public void deleteUser() {
        synchronized (lock) {
            open(true);
            // Clears only the table; the preference data and avatar file written by saveUser stay
            // in place.
            db.delete("user_", null, null);
        }
    }

    /**
     * 数据库userdb.sqlite的打开辅助类
     */
    private static class DBHelper extends SQLiteOpenHelper {

        /**
         * 构造函数
         */
        public DBHelper() {
            // Uses the application context from FmApp, so a helper can be built from any thread
            // without an activity. The name and version come from Constants, and the null factory
            // selects the default cursor factory.
            super(FmApp.getContext(), Constants.DB_NAME, null, Constants.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * 当数据库被打开时执行操作
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }
}
