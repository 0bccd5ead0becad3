/*
 * Covers the player screen: the saved channel's first song, the mobile data prompt, skip, pause,
 * like, hate, song end, lyrics, looping, the pull that changes the channel, the recent list and
 * the options menu. Each test opens the player through the shared helpers, then acts on views or
 * the player engine. It waits for the screen, the engine or the server replacement to show the
 * result. Timed behaviour, such as the progress bar and lyric lines, is driven by advancing the
 * main looper's clock with idleFor. Song ends are simulated by calling the media player's
 * completion listener.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.ArtistFmActivity;
import com.valvodor.mobile.fm.activity.ChannelGroupActivity;
import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.LaunchActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.SettingActivity;
import com.valvodor.mobile.fm.component.ui.CustomOKCancelDialog;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.util.SgtFactory;
import com.valvodor.mobile.fm.widget.FmWidgetProvider;
import com.valvodor.mobile.fm.widget.FmWidgetProviderLarge;

import fmstub.RadioServer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.stream.IntStream;

/** J3 to J12 and J27: the player screen. */
public class PlayerTest extends PhoneTest {

    private PlayerEngine engine() {
        // The engine is looked up anew on every call, since the app instance holds it.
        return FmApp.getInstance().getPlayerEngine();
    }

    private void idleFor(long _ms) {
        // Advances the main looper's clock and runs the tasks due in that time, which is how
        // playback progress and lyric highlighting move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(_ms));
    }

    @Test
    public void playsTheSavedChannel() {
        FmPlayerActivity player = openPlayer();

        // The saved channel opens on its first song.
        assertEquals("华语频道", text(player, R.id.textChannel));
        assertEquals("晴天", text(player, R.id.textTitle));
        assertEquals("周杰伦", text(player, R.id.textArtist));
        assertTrue(player.findViewById(R.id.player_btn_like).isEnabled());
        // the trash can is for the private and heart channels only
        assertFalse(player.findViewById(R.id.buttonHate).isEnabled());
        assertTrue(engine().isPlaying());
        // The cover counts as ready once it is a bitmap drawable 24 px high.
        waitFor("the cover with its reflection", () -> {
            ImageView cover = player.findViewById(R.id.player_imageCover);
            return cover.getDrawable() instanceof BitmapDrawable && cover.getDrawable().getIntrinsicHeight() == 24;
        });
        // After five seconds of looper time the bar must have reached at least 4, which leaves a
        // unit of slack.
        idleFor(5000);
        assertTrue(((ProgressBar) player.findViewById(R.id.song_track_pb)).getProgress() >= 4);
        NotificationManager nm = (NotificationManager) FmApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The playing notification's ticker joins title and artist with " -- ".
        assertEquals("晴天 -- 周杰伦", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
    }

    @Test
    public void onMobileData_asksFirst_andOkPlays() {
        // Without wifi, playing needs the user's consent to use mobile data.
        phone.app().setWifi(false);
        phone.start(LaunchActivity.class);
        // Taps the guide's skip button if the guide is showing. The trailing && false stops that
        // branch from ending the wait, so only the player ends it.
        waitFor("the player", () -> phone.top() instanceof FmPlayerActivity
                || phone.top().findViewById(R.id.help_skip_btn) != null && phone.top().findViewById(R.id.help_skip_btn).performClick() && false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomOKCancelDialog);
        assertEquals("您是否要使用移动网络收听，这将耗费大量数据流量！", ((TextView) dialog.findViewById(R.id.custom_dialog_msg_tv)).getText().toString());
        // Nothing is opened in the engine until the user agrees.
        assertFalse(engine().isOpen());

        dialog.findViewById(R.id.custom_dialog_ok_btn).performClick();
        waitFor("a song", () -> text(phone.top(), R.id.textTitle).equals("晴天"));
        // Agreeing is stored, so the user is not asked again.
        assertTrue(Preference.getUseMobileNetwork());
    }

    @Test
    public void skip_playsTheNextSong_andReportsIt() {
        FmPlayerActivity player = openPlayer();
        player.findViewById(R.id.buttonSkip).performClick();
        // Skip stays disabled while the next song loads, so it cannot be pressed twice.
        assertFalse(player.findViewById(R.id.buttonSkip).isEnabled());
        waitFor("the next song", () -> text(player, R.id.textTitle).equals("红豆"));
        assertEquals("王菲", text(player, R.id.textArtist));
        // The server records a report carrying the skipped song's id.
        assertTrue(server.reports.contains("n:1001"));

        // 周杰伦频道 has two songs: 晴天 comes round again with its own cover, held since its first play
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(FmApp.getContext()));
        // Both home screen widgets exist before the channel switch, so each one receives the
        // covers pushed after it.
        View small = home.getViewFor(home.createWidget(FmWidgetProvider.class, R.layout.widget));
        View large = home.getViewFor(home.createWidget(FmWidgetProviderLarge.class, R.layout.widget_large));
        phone.start(ArtistFmActivity.class);
        ListView channels = phone.top().findViewById(R.id.channel_fm_lv);
        // Row 1 of the artist list is a two-song channel. Two skips bring its first song round
        // again.
        channels.getAdapter().getView(1, null, channels).performClick();
        waitFor("周杰伦频道", () -> phone.top() instanceof FmPlayerActivity && text(phone.top(), R.id.textTitle).equals("晴天"));
        phone.settle();
        FmPlayerActivity jay = (FmPlayerActivity) phone.top();
        for (String next : new String[] {"稻香", "晴天"}) {
            jay.findViewById(R.id.buttonSkip).performClick();
            waitFor(next, () -> text(jay, R.id.textTitle).equals(next));
        }
        // The expected colour is the top-left pixel of the cover fetched through the app's own
        // fetcher. The player and both widgets must show that same pixel.
        byte[] cover = SgtFactory.getHttpFetcher().getContent(FmApp.getCurMusic().pictureUrl);
        int colour = BitmapFactory.decodeByteArray(cover, 0, cover.length).getPixel(0, 0);
        waitFor("晴天's cover", () -> pixel(jay.findViewById(R.id.player_imageCover)) == colour
                && pixel(small.findViewById(R.id.widget_album)) == colour && pixel(large.findViewById(R.id.widget_album)) == colour);
    }

    private static int pixel(ImageView _v) {
        return ((BitmapDrawable) _v.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void pauseAndResume() {
        FmPlayerActivity player = openPlayer();
        ImageButton pp = player.findViewById(R.id.player_btn_pause);
        // Pausing swaps the icon to play, stops the engine and disables skip until playback
        // resumes.
        pp.performClick();
        waitFor("paused", () -> imageRes(pp) == R.drawable.btn_play);
        assertFalse(engine().isPlaying());
        assertFalse(player.findViewById(R.id.buttonSkip).isEnabled());

        pp.performClick();
        waitFor("playing again", () -> imageRes(pp) == R.drawable.btn_pause);
        assertTrue(engine().isPlaying());
        // Resuming sends a report for song 1001 to the server.
        assertTrue(server.reports.contains("s:1001"));
    }

    @Test
    public void like_whenLoggedIn_turnsTheSongLiked() {
        login(openPlayer(), "demo@radio.example", "demo123");
        FmPlayerActivity player = phone.start(FmPlayerActivity.class);
        ImageButton like = player.findViewById(R.id.player_btn_like);
        String song = FmApp.getCurMusic().id;
        // The local like count is read before the click, so each toggle can be checked against it.
        int likes = FmApp.getUser_2().getLikeCount();

        like.performClick();
        // The icon and the server's liked list both have to change before the wait ends.
        waitFor("liked", () -> imageRes(like) == R.drawable.btn_love && server.user("demo@radio.example").liked.contains(song));
        assertEquals(likes + 1, FmApp.getUser_2().getLikeCount());

        like.performClick();
        waitFor("unliked", () -> imageRes(like) == R.drawable.btn_unlove && !server.user("demo@radio.example").liked.contains(song));
        assertEquals(likes, FmApp.getUser_2().getLikeCount());
    }

    @Test
    public void like_whenLoggedOut_asksForLogin() {
        FmPlayerActivity player = openPlayer();
        player.findViewById(R.id.player_btn_like).performClick();
        // Logged out, a like is refused with a toast and nothing is sent.
        assertEquals(FmApp.getContext().getString(R.string.login_required_when_like), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hate_onThePrivateChannel_bansTheSongAndPlaysTheNext() {
        login(openPlayer(), "demo@radio.example", "demo123");
        phone.start(com.valvodor.mobile.fm.activity.PrivateFmActivity.class);
        ListView channels = phone.top().findViewById(R.id.channel_fm_lv);
        // Row 0 of the private list is the private channel. Hate becomes enabled only on it.
        channels.getAdapter().getView(0, null, channels).performClick();
        waitFor("the private channel", () -> phone.top() instanceof FmPlayerActivity && text(phone.top(), R.id.textChannel).equals("私人频道")
                && phone.top().findViewById(R.id.buttonHate).isEnabled());
        phone.settle();
        FmPlayerActivity player = (FmPlayerActivity) phone.top();
        String hated = text(player, R.id.textTitle);
        String id = FmApp.getCurMusic().id;

        // The trash can bans the current song on the server and moves on to a different, non-empty
        // title.
        player.findViewById(R.id.buttonHate).performClick();
        waitFor("the next song", () -> !text(player, R.id.textTitle).equals(hated) && !text(player, R.id.textTitle).isEmpty());
        assertTrue(server.user("demo@radio.example").banned.contains(id));
    }

    @Test
    public void songEnd_playsTheNext_andCountsTheListen() {
        login(openPlayer(), "demo@radio.example", "demo123");
        FmPlayerActivity player = phone.start(FmPlayerActivity.class);
        int listened = FmApp.getUser_2().getListenCount();
        String ended = FmApp.getCurMusic().id;

        // Simulates the end of the song. The wait needs both a new current song and the title view
        // showing it.
        shadowOf(engine().getPlayer()).invokeCompletionListener();
        waitFor("the next song", () -> FmApp.getCurMusic() != null && !FmApp.getCurMusic().id.equals(ended)
                && text(player, R.id.textTitle).equals(FmApp.getCurMusic().title));
        // The finished song is reported and counted once in the user's listens.
        waitFor("the report", () -> server.reports.contains("o:" + ended));
        assertEquals(listened + 1, FmApp.getUser_2().getListenCount());
    }

    @Test
    public void lyrics_followPlayback_andTapGoesBackToTheCover() {
        FmPlayerActivity player = openPlayer();
        ImageView cover = player.findViewById(R.id.player_imageCover);
        // A drag of zero distance is a tap on the cover, which swaps it for the lyrics of five
        // lines.
        drag(cover, 50, 50, 0, 0);
        View lyricLayout = player.findViewById(R.id.layout_music_lyric);
        assertEquals(View.VISIBLE, lyricLayout.getVisibility());
        ListView lines = player.findViewById(R.id.list_lyric);
        assertEquals(5, lines.getCount());
        assertEquals("故事的小黄花", lines.getItemAtPosition(0));
        assertEquals("童年的荡秋千", lines.getItemAtPosition(4));

        idleFor(6000);
        assertEquals(1, lines.getCheckedItemPosition());
        idleFor(5000);
        assertEquals(2, lines.getCheckedItemPosition());

        // Tapping any line hides the lyrics and shows the cover again.
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        assertEquals(View.GONE, lyricLayout.getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void fourthTap_loopsTheSong_andAgainStops() {
        FmPlayerActivity player = openPlayer();
        View target = player.findViewById(R.id.textTitle);
        // The first three taps on the title change nothing. The fourth turns looping on and marks
        // the artist with a trailing dot.
        for (int i = 0; i < 3; i++) {
            target.performClick();
        }
        assertFalse(engine().getPlayer().isLooping());
        target.performClick();
        assertTrue(engine().getPlayer().isLooping());
        assertEquals("周杰伦.", text(player, R.id.textArtist));
        // Four more taps turn looping off and remove the dot.
        for (int i = 0; i < 4; i++) {
            target.performClick();
        }
        assertFalse(engine().getPlayer().isLooping());
        assertEquals("周杰伦", text(player, R.id.textArtist));
    }

    @Test
    public void pullPast200_changesToARandomChannel_shorterPullDoesNot() {
        FmPlayerActivity player = openPlayer();
        View cover = player.findViewById(R.id.player_imageCover);
        // A pull of 150 px starts no service. A pull of 250 px sends a select-channel intent.
        drag(cover, 50, 50, 0, 150);
        assertNull(shadowOf(FmApp.getInstance()).peekNextStartedService());

        drag(cover, 50, 50, 0, 250);
        Intent select = shadowOf(FmApp.getInstance()).peekNextStartedService();
        assertEquals("fm.valvodor.action.player_select_channel", select.getAction());
        long channel = select.getLongExtra("extra.channel_id", -1);
        // The random channel must have an id above 1 that the database knows.
        assertTrue(channel > 1 && FmApp.db.isChannelIdValid(channel));
        waitFor("the channel playing", () -> Preference.getSelectedChannel() == channel && engine().isPlaying());
    }

    @Test
    public void recentList_showsPlayedSongs_closeReturns() {
        FmPlayerActivity player = openPlayer();
        player.findViewById(R.id.buttonSkip).performClick();
        waitFor("the next song", () -> text(player, R.id.textTitle).equals("红豆"));

        player.findViewById(R.id.player_btn_recent).performClick();
        // The recent list replaces the main player view.
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_plist_layout).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player_main).getVisibility());
        ListView list = player.findViewById(R.id.player_rlist_lv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("晴天", ((TextView) row.findViewById(R.id.player_rlist_item_title)).getText().toString());
        // Row 0 is the song before the skip, with its album wrapped in double angle brackets.
        assertEquals("<<叶惠美>>", ((TextView) row.findViewById(R.id.player_rlist_item_album_title)).getText().toString());
        row.findViewById(R.id.player_rlist_item_like).performClick();
        assertEquals(FmApp.getContext().getString(R.string.login_required_when_like), ShadowToast.getTextOfLatestToast());

        // back(null) closes the list and shows the main view again.
        player.back(null);
        assertEquals(View.GONE, player.findViewById(R.id.player_plist_layout).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_main).getVisibility());

        // logged in, the heart on an older row likes and unlikes that row's song, not the one playing
        login(player, "lin@radio.example", "lin123");
        FmPlayerActivity again = phone.start(FmPlayerActivity.class);
        phone.settle();
        for (String next : new String[] {"后来", "稻香"}) {
            again.findViewById(R.id.buttonSkip).performClick();
            waitFor(next, () -> text(again, R.id.textTitle).equals(next));
        }
        phone.settle();
        again.findViewById(R.id.player_btn_recent).performClick();
        ListView recent = again.findViewById(R.id.player_rlist_lv);
        // Rows are searched by title, because position depends on the whole play history.
        View later = IntStream.range(0, recent.getCount()).mapToObj(i -> recent.getAdapter().getView(i, null, recent))
                .filter(r -> ((TextView) r.findViewById(R.id.player_rlist_item_title)).getText().toString().equals("后来")).findFirst().get();
        ImageButton heart = later.findViewById(R.id.player_rlist_item_like);
        RadioServer.User lin = server.user("lin@radio.example");
        int likes = FmApp.getUser_2().getLikeCount();
        heart.performClick();
        // The icon flips at once, before the server has answered.
        assertEquals(R.drawable.btn_player_rlist_un_like, imageRes(heart));
        waitFor("后来 liked", () -> lin.liked.contains("1003") && server.reports.contains("l:1003"));
        assertEquals(likes + 1, FmApp.getUser_2().getLikeCount());
        heart.performClick();
        assertEquals(R.drawable.btn_player_rlist_like, imageRes(heart));
        waitFor("后来 unliked", () -> !lin.liked.contains("1003") && server.reports.contains("u:1003"));
        assertEquals(likes, FmApp.getUser_2().getLikeCount());
        // Toggling an older row leaves the song that is playing unliked, both locally and on the
        // server.
        assertEquals("稻香", FmApp.getCurMusic().title);
        assertFalse(FmApp.getCurMusic().isLike());
        assertFalse(lin.liked.contains("1004"));
    }

    @Test
    public void menu_opensChannelsAndSettings_exitStopsThePlayer() {
        FmPlayerActivity player = openPlayer();
        // The menu is built and prepared by hand on a RoboMenu, so the visibility checks run
        // through the activity's own callbacks.
        RoboMenu menu = new RoboMenu(player);
        player.onCreateOptionsMenu(menu);
        player.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_channels).isVisible());
        assertTrue(menu.findItem(R.id.menu_settings).isVisible());

        shadowOf(player).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(FmApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(player).clickMenuItem(R.id.menu_channels);
        assertEquals(ChannelGroupActivity.class.getName(), shadowOf(FmApp.getInstance()).getNextStartedActivity().getComponent().getClassName());

        // Exit finishes the player, closes the engine, stops the player service from within and
        // clears every notification.
        shadowOf(player).clickMenuItem(R.id.menu_exit);
        phone.turn();
        assertTrue(player.isFinishing());
        assertFalse(engine().isOpen());
        assertTrue(shadowOf(phone.playerService()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) FmApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
