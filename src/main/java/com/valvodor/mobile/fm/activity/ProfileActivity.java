/*
 * Shows the signed-in user's profile: name, avatar, a green-highlighted total listen count, and a
 * two-row list linking to the music card and the liked songs. The listen count is redrawn by
 * updateUI on each resume, and by a receiver that reacts to the player engine's completion event
 * while the screen is in front. The refresh and music-card actions show the shared progressDialog,
 * do their work on a plain thread, then post to waitHandler, which closes that dialog and rebuilds
 * the UI on the main thread. Logout clears the stored user state, reselects a channel and returns
 * to the player.
 */
package com.valvodor.mobile.fm.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.component.ui.CustomOKCancelDialog;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileActivity extends BaseActivity {

    private ListView statLv;
    private ImageView headIv;
    private StatLvAdapter adapter;
    private TextView listenCountTv;
    private TextView nameTv;

    protected ProgressDialog progressDialog;

    private IntentFilter intentFilter;

    /**
     * The handler is created on the thread that builds the activity, so handleMessage runs there.
     * It expects progressDialog to have been shown by refresh or by the music-card row before any
     * message arrives. It rebuilds the list so that counts fetched in the background appear.
     */
    protected Handler waitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            updateUI();
        }
    };

    @Override
    protected void myCreate() {
        tracker.trackPageView("/profile");

        setContentView(R.layout.profile);
        statLv = (ListView) findViewById(R.id.profile_stat_lv);
        headIv = (ImageView) findViewById(R.id.profile_header);
        listenCountTv = (TextView) findViewById(R.id.profile_listen_count);
        nameTv = (TextView) findViewById(R.id.profile_name);
    }

    @Override
    protected void myInit() {

        intentFilter = new IntentFilter();
        intentFilter.addAction(PlayerEngine.EVENT_COMPLETE);
    }

    @Override
    protected void myStart() {

        // Name and avatar are set on every start; a null avatar leaves whatever image the layout
        // already shows.
        nameTv.setText(FmApp.getUser_2().name);

        Bitmap avatar = FmApp.getUser_2().getAvatar();
        if (avatar != null) {
            headIv.setImageBitmap(avatar);
        }
    }

    @Override
    protected void myResume() {
        // Redraws first so the count is current, then listens for completion events only while the
        // activity is in front; myPause undoes the registration.
        updateUI();
        registerReceiver(listenCountIncReceiver, intentFilter);
    }

    @Override
    protected void myPause() {
        if (listenCountIncReceiver != null) {
            unregisterReceiver(listenCountIncReceiver);
        }
    }

    /**
     * The adapter is rebuilt rather than refreshed because StatLvAdapter reads the like count only
     * in its constructor.
     */
    private void updateUI() {
        String colored_txt = FmUtil.colorfulStr(String.valueOf(FmApp
                .getUser_2().getListenCount()), "green");
        listenCountTv.setText(Html.fromHtml("累计收听".concat(colored_txt).concat(
                "首")));

        adapter = new StatLvAdapter();
        statLv.setAdapter(adapter);
    }

    /**
     * Only the listen-count text is updated here, not the list; the count is read from the app
     * user at the moment the event arrives.
     */
    private BroadcastReceiver listenCountIncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String colored_txt = FmUtil.colorfulStr(String.valueOf(FmApp
                    .getUser_2().getListenCount()), "green");
            listenCountTv.setText(Html.fromHtml("累计收听".concat(colored_txt)
                    .concat("首")));
        }
    };

    public static final void launch(Context c) {
        Intent intent = new Intent(c, ProfileActivity.class);
        // CLEAR_TOP reuses an existing ProfileActivity in the task and drops the activities above
        // it instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }

    /**
     * Without any network it only shows a toast. Otherwise it refreshes the user off the main
     * thread and lets waitHandler close the dialog and redraw.
     */
    public void refresh(View _v) {
        if (!NetworkUtil.checkAllNetwork()) {
            toast(R.string.network_required_when_refresh);
        } else {

            // The dialog is indeterminate and cancelable, so the user can dismiss it; the thread
            // still runs and still signals waitHandler.
            progressDialog = ProgressDialog.show(this, "", "正在更新数据...", true,
                    true);

            new Thread() {
                @Override
                public void run() {

                    try {
                        // Waits 818 ms before the refresh call; an interrupt only prints the stack
                        // trace, and the refresh still happens.
                        Thread.sleep(818);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    FmUtil.refreshUser();
                    waitHandler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    @Override
    public void back(View _v) {
        finish();
        FmUtil.rightSlip(this);
    }

    public void logout(View _v) {

        CustomOKCancelDialog dialog = new CustomOKCancelDialog(this,
                R.style.noTitleDialog) {
            @Override
            public void btnOKClicked() {

                tracker.trackPageView("/profile/logout");
                dismiss();

                // Clears the in-memory and stored user data, the user key, offline mode and the
                // stored music card before choosing what to play next.
                FmApp.clearUser();
                Preference.clearUser();
                Preference.setUserG(null);
                Preference.setOfflineMode(false);
                Preference.setMusicCardTaobao("");

                int sel_fm = Preference.getSelectedFm();

                // For a private FM, a random channel is chosen, saved and handed to the player
                // engine, which then starts fetching with the init type. Any other FM just
                // restores the stored channel on the radio.
                if (sel_fm == Constants.FM_PRIVATE) {
                    Channel c = FmUtil.getRandomChannel(false);
                    Preference.setSelectedChannel(c.getId());

                    getPlayerEngine().changeChannel(c.getId());
                    FmUtil.startNextMusicTask(FmApi.TYPE_INIT);
                } else {
                    FmRadio.setCurrentChannel(Preference.getSelectedChannel());
                }

                FmUtil.logout();

                // Tells the player to change music only after the user data is gone, then opens
                // the player screen and closes this one.
                FmApp.getContext().sendBroadcast(
                        new Intent(FmPlayer.ACTION_CHANGE_MUSIC));

                FmPlayerActivity.launch(ProfileActivity.this);
                toast(getResources().getString(R.string.notify_logout_succ));

                finish();
            }

            @Override
            public void btnCancelClicked() {
                dismiss();
            }
        };
        dialog.msg = "您确定要注销吗?";
        dialog.show();
    }

    @Override
    protected View getRootView() {

        return findViewById(R.id.profile_root);
    }

    /**
     * Holds exactly two fixed rows. Index 0 is the music card with an empty count; index 1 is the
     * liked songs, with the like count captured once when the adapter is built.
     */
    private class StatLvAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> list_item = new ArrayList<HashMap<String, Object>>();

        private int like_songs_count; // 本地红心歌曲数量

        public StatLvAdapter() {
            like_songs_count = FmApp.getUser_2().getLikeCount();

            HashMap<String, Object> guess_dna = new HashMap<String, Object>();
            guess_dna.put("text", "音乐名片");
            guess_dna.put("count", "");
            list_item.add(guess_dna);

            HashMap<String, Object> like_music = new HashMap<String, Object>();
            like_music.put("text", "红心歌曲");
            like_music.put("count", like_songs_count);
            list_item.add(like_music);
        }

        @Override
        public int getCount() {
            return list_item.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map, so callers of getItem get an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int _p, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the click
            // listener captures the final position _p to pick its action.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(
                    FmApp.getContext()).inflate(R.layout.profile_lv_item, null);
            TextView name_tv = (TextView) layout
                    .findViewById(R.id.profile_stat_lv_item_name);
            TextView count_tv = (TextView) layout
                    .findViewById(R.id.profile_stat_lv_item_count);

            name_tv.setText(list_item.get(_p).get("text").toString());
            count_tv.setText(list_item.get(_p).get("count").toString());

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (_p) {
                        case 0:
                            // When checkMyNetwork fails, a stored music card is shown if one
                            // exists. Otherwise a toast asks for a wireless connection and nothing
                            // is fetched.
                            if (!NetworkUtil.checkMyNetwork()) {
                                String music_card = Preference.getMusicCard();
                                if (TextUtils.isEmpty(music_card)) {
                                    toast("亲, 连上无线网络再来试试吧!");
                                } else {
                                    ImageBoxActivity.launch(
                                            ProfileActivity.this, "1",
                                            music_card);
                                }
                                return;
                            }

                            progressDialog = ProgressDialog.show(
                                    ProfileActivity.this, "", "请您稍候", true, true);

                            new Thread() {
                                @Override
                                public void run() {


                                    // Reads up to 200 songs from the local database and sends them
                                    // in the artist:title:1; format built by getSongsInfoStr.
                                    List<Song> songs = getDB()
                                            .findUserSongs(200, true);

                                    String[] music_msg = FmApi.getMusicCard(
                                            getSongsInfoStr(songs), "1");

                                    // Index 0 of the reply is what gets stored and shown. An empty
                                    // value is replaced by a fixed message, so the image box never
                                    // receives an empty string.
                                    if (TextUtils.isEmpty(music_msg[0])) {
                                        music_msg[0] = "亲, 您的红心歌曲不够多哦~";
                                    }
                                    if (!TextUtils.isEmpty(music_msg[1])) {

                                    }

                                    Preference.setMusicCardTaobao(music_msg[0]);

                                    // Launched from the background thread, before waitHandler
                                    // closes the dialog.
                                    ImageBoxActivity.launch(
                                            ProfileActivity.this, "1",
                                            music_msg[0]);

                                    waitHandler.sendEmptyMessage(0);

                                }
                            }.start();

                            break;
                        case 1:
                            // Uses the count read when the adapter was built; with zero likes only
                            // a toast is shown.
                            if (like_songs_count > 0) {

                                Intent i = new Intent(ProfileActivity.this,
                                        LikeSongActivity.class);
                                i.putExtra("isLike", Boolean.TRUE);
                                startActivity(i);
                                FmUtil.leftSlip(ProfileActivity.this);
                            } else {
                                toast("您还没有喜欢的歌曲哦:)");
                            }
                            break;
                    }
                }
            });

            return layout;
        }

    }

    /**
     * Joins each song as artist:title:1 followed by a semicolon. For songs (A, X) and (B, Y) the
     * result is "A:X:1;B:Y:1;", and an empty list gives "".
     */
    private String getSongsInfoStr(List<Song> _song_list) {
        StringBuilder sb = new StringBuilder(200);

        for (Song s : _song_list) {

            sb.append(s.artist).append(":").append(s.title).append(":")
                    .append("1").append(";");
        }
        return sb.toString();
    }

    /**
     * Builds the same artist:title:1; format from the device's audio media sorted by title, using
     * cursor columns 4 and 1 of Constants.MUSIC_CURSOR. It stops after 20 rows; ++count is checked
     * after appending, so row 20 is included.
     */
    private String getLocalMusic() {
        StringBuilder sb = new StringBuilder(200);

        Cursor cursor = FmApp.getContext().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Constants.MUSIC_CURSOR,
                        null, null, MediaStore.Audio.Media.TITLE);

        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                sb.append(cursor.getString(4)).append(":");
                sb.append(cursor.getString(1)).append(":").append("1")
                        .append(";");

                if (++count >= 20) {
                    break;
                }
            } while (cursor.moveToNext());
        }
        return sb.toString();
    }

    /**
     * Treats a mostly horizontal rightward swipe as a request to open the player. The start point
     * is kept in lastMotionX and lastMotionY on ACTION_DOWN and compared on ACTION_UP.
     */
    private class PushListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View _v, MotionEvent _e) {

            int y = (int) _e.getY();
            int x = (int) _e.getX();

            float offsetY = 0;
            float offsetX = 0;
            float offsetY_offsetX = 0;
            int action_code = _e.getAction();
            switch (action_code) {
                case MotionEvent.ACTION_DOWN:
                    lastMotionY = y;
                    lastMotionX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    offsetY = y - lastMotionY;
                    offsetX = x - lastMotionX;
                    // Ratio of vertical to horizontal travel; for example, offsetX 100 and offsetY
                    // 30 give 0.3. With offsetX 0 the float division gives Infinity or NaN, and
                    // both fail the ratio test below.
                    offsetY_offsetX = Math.abs(offsetY / offsetX);

                    // Needs enough travel, a ratio no larger than TAN_30 and a positive offsetX,
                    // so only rightward swipes launch the player.
                    if ((Math.abs(offsetX) > Constants.MIN_SLIP_DOWN_DISTANCE || offsetY > Constants.MIN_SLIP_UP_DISTANCE)
                            && offsetY_offsetX <= Constants.TAN_30 && offsetX > 0) {

                        Intent i = new Intent(ProfileActivity.this,
                                FmPlayerActivity.class);
                        startActivity(i);

                        FmUtil.rightSlip(ProfileActivity.this);

                    }
                    break;
            }
            // Always consumes the event, so touches routed here get no further handling.
            return true;
        }
    }
}
