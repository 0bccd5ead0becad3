/*
 * Drives the account screens end to end against a test server: logging in by form and by web
 * sign-in, registering, the profile page with its refresh and logout, the music card, the
 * pinyin-grouped liked-song list, sharing, and binding or unbinding services. Each test starts
 * from the player and reaches screens by clicking through the app. It waits for asynchronous
 * server replies before asserting on toasts, the top activity, the saved user and the server's
 * recorded state. The demo account has the name 小美, two liked songs and a bound weibo service.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.BindActivity;
import com.valvodor.mobile.fm.activity.BindListActivity;
import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.ImageBoxActivity;
import com.valvodor.mobile.fm.activity.LikeSongActivity;
import com.valvodor.mobile.fm.activity.LoginNewActivity;
import com.valvodor.mobile.fm.activity.ProfileActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.RegActivity;
import com.valvodor.mobile.fm.activity.SettingActivity;
import com.valvodor.mobile.fm.activity.ShareActivity;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13, J16 to J21 and J26: the account, sharing and binding jobs. */
public class AccountTest extends PhoneTest {

    /**
     * The test server's demo account; its password is "demo123".
     */
    private static final String DEMO = "demo@radio.example";

    /**
     * Clicking the profile button while logged out lands on the login screen, which is returned
     * once it is on top.
     */
    private Activity loginScreen() {
        openPlayer().findViewById(R.id.btnProfile).performClick();
        waitFor("the login screen", () -> phone.top() instanceof LoginNewActivity);
        return phone.top();
    }

    /**
     * Sets the field's text directly rather than simulating key presses.
     */
    private void type(Activity _a, int _id, String _text) {
        ((TextView) _a.findViewById(_id)).setText(_text);
    }

    /**
     * Builds the row from the adapter instead of finding a laid-out child, so it works before the
     * list is drawn. Position 0 is the music card and position 1 the liked songs.
     */
    private View profileRow(int _position) {
        ListView rows = phone.top().findViewById(R.id.profile_stat_lv);
        return rows.getAdapter().getView(_position, null, rows);
    }

    @Test
    public void login_savesTheUser_opensProfile_syncsLikedSongs() {
        login(openPlayer(), DEMO, "demo123");
        assertEquals("小美", FmApp.db.getUserFromDb().name);
        assertEquals(FmApp.getContext().getString(R.string.notify_login_succ), ShadowToast.getTextOfLatestToast());
        // Liked songs are synced after login completes, hence the wait; the demo account has two.
        waitFor("the liked songs synced", () -> FmApp.db.findUserSongs(10, true).size() == 2);
    }

    @Test
    public void login_emptyFieldOrWrongPassword_saysWhy() {
        Activity login = loginScreen();
        type(login, R.id.login_email, DEMO);
        // Only the email is filled, so the screen refuses locally. The wrong-password attempt
        // below reaches the server and shows its message.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("邮箱和密码不能为空哦！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_pwd, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the server's message", () -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login leaves the user logged out and on the login screen.
        assertFalse(FmApp.isLogin());
        assertTrue(phone.top() instanceof LoginNewActivity);
    }

    @Test
    public void register_newEmail_logsIn_takenEmailOrEmptySaysWhy() {
        loginScreen().findViewById(R.id.login_reg_btn).performClick();
        waitFor("the register screen", () -> phone.top() instanceof RegActivity);
        Activity reg = phone.top();
        // With all three fields empty, the form is rejected before any request.
        reg.findViewById(R.id.reg_reg_btn).performClick();
        assertEquals("邮箱、密码和昵称不能为空哦！", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.reg_email, DEMO);
        type(reg, R.id.reg_pwd, "secret1");
        type(reg, R.id.reg_name, "新人");
        reg.findViewById(R.id.reg_reg_btn).performClick();
        // The progress dialog is checked right after the click, before the reply arrives.
        assertTrue("注册中 shows while the server answers", ShadowDialog.getLatestDialog().isShowing());
        // The demo email is already taken, so registration fails with the server's message.
        waitFor("the answer", () -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));

        type(reg, R.id.reg_email, "new@radio.example");
        reg.findViewById(R.id.reg_reg_btn).performClick();
        waitFor("the profile", () -> phone.top() instanceof ProfileActivity);
        assertEquals("新人", text(phone.top(), R.id.profile_name));
        // A successful registration also logs in, opens the profile and creates the account on the
        // server.
        assertTrue(server.users.containsKey("new@radio.example"));

        // J21: a new user has no liked songs to list
        profileRow(1).performClick();
        assertEquals("您还没有喜欢的歌曲哦:)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLogin_successAddressLogsIn_failureCodeSaysWhy() {
        loginScreen().findViewById(R.id.login_QQLogin_btn).performClick();
        waitFor("the sign-in page", () -> phone.top() instanceof BindActivity);
        WebView page = phone.top().findViewById(R.id.webview_bind);
        // Calling onPageStarted directly feeds the client the success address as if the page had
        // loaded it. code=1 means the account is already bound, and nobody is logged in.
        page.getWebViewClient().onPageStarted(page, "http://www.radio.example/user/bind/success?code=1", null);
        assertEquals("该账号已经被绑定过，请尝试其他账号。", ShadowToast.getTextOfLatestToast());
        assertFalse(FmApp.isLogin());

        loginScreen().findViewById(R.id.login_QQLogin_btn).performClick();
        waitFor("the sign-in page", () -> phone.top() instanceof BindActivity);
        WebView page2 = phone.top().findViewById(R.id.webview_bind);
        String session = server.user(DEMO).session;
        // With code=0, the app builds the user from the query parameters; the session is the
        // server's own record for the demo user.
        page2.getWebViewClient().onPageStarted(page2, "http://www.radio.example/user/bind/success?code=0&uid=700&session=" + session
                + "&user_name=小美&email=" + DEMO + "&normalHead=" + server.base() + "/avatar/700.png&likedCount=2", null);
        assertTrue(FmApp.isLogin());
        assertEquals("小美", FmApp.getUser_2().name);
        assertEquals(2, FmApp.getUser_2().getLikeCount());
        // After web sign-in, the app returns to the player.
        waitFor("the player", () -> phone.top() instanceof FmPlayerActivity);
    }

    @Test
    public void profile_showsTheUser_refreshReloads_logoutKeepsPlaying() {
        login(openPlayer(), DEMO, "demo123");
        Activity profile = phone.top();
        assertEquals("小美", text(profile, R.id.profile_name));
        assertTrue(((ImageView) profile.findViewById(R.id.profile_header)).getDrawable().getIntrinsicWidth() == 16);
        assertEquals("累计收听12首", text(profile, R.id.profile_listen_count));
        assertEquals("2", ((TextView) profileRow(1).findViewById(R.id.profile_stat_lv_item_count)).getText().toString());

        // Changing the server's count shows that refresh fetches fresh data rather than reusing
        // the saved user.
        server.user(DEMO).listenCount = 30;
        profile.findViewById(R.id.profile_refresh).performClick();
        waitFor("the new count", () -> text(profile, R.id.profile_listen_count).equals("累计收听30首"));

        profile.findViewById(R.id.profile_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout asks first; pressing OK in the CustomOKCancelDialog performs it.
        confirm.findViewById(R.id.custom_dialog_ok_btn).performClick();
        assertFalse(FmApp.isLogin());
        assertEquals(FmApp.getContext().getString(R.string.notify_logout_succ), ShadowToast.getTextOfLatestToast());
        waitFor("the player", () -> phone.top() instanceof FmPlayerActivity);
        // Logging out removes the saved user but leaves playback running.
        assertNull(FmApp.db.getUserFromDb());
        assertTrue(FmApp.getInstance().getPlayerEngine().isPlaying());
    }

    @Test
    public void profile_refreshWithoutNetwork_saysSo() {
        login(openPlayer(), DEMO, "demo123");
        phone.app().setNoNetwork();
        phone.top().findViewById(R.id.profile_refresh).performClick();
        // The toast is checked without waiting, so the no-network case is decided before any
        // request.
        assertEquals(FmApp.getContext().getString(R.string.network_required_when_refresh), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicCard_isMadeFromTheLikedSongs_andShownOfflineToo() {
        login(openPlayer(), DEMO, "demo123");
        waitFor("the liked songs synced", () -> FmApp.db.findUserSongs(10, true).size() == 2);
        profileRow(0).performClick();
        waitFor("the card", () -> phone.top() instanceof ImageBoxActivity);
        // The card text comes from the two liked songs.
        assertEquals("我的音乐名片\n红心歌曲 2 首\n最爱的歌手: 王菲", text(phone.top(), R.id.image_box_msg));
        phone.top().finish();

        // Without network, reopening the profile and the card still shows the same text, so the
        // card must come from saved data.
        phone.app().setNoNetwork();
        phone.start(ProfileActivity.class);
        profileRow(0).performClick();
        // Requires the card screen to stay open, not just appear.
        waitFor("the saved card", () -> phone.top() instanceof ImageBoxActivity && !phone.top().isFinishing());
        assertEquals("我的音乐名片\n红心歌曲 2 首\n最爱的歌手: 王菲", text(phone.top(), R.id.image_box_msg));
    }

    @Test
    public void likedSongs_groupedByPinyinInitials_indexJumps() {
        login(openPlayer(), DEMO, "demo123");
        waitFor("the liked songs synced", () -> FmApp.db.findUserSongs(10, true).size() == 2);
        phone.start(ProfileActivity.class);
        profileRow(1).performClick();
        waitFor("the liked songs", () -> phone.top() instanceof LikeSongActivity);
        Activity liked = phone.top();
        ListView songs = liked.findViewById(R.id.like_song_list);
        ListView index = liked.findViewById(R.id.list_index);
        phone.turn();
        // Two songs become four rows: a section title row before each song, sorted by pinyin
        // initial, with 稻香 under D and 红豆 under H.
        assertEquals(4, songs.getCount());
        String[] expected = {"D", "稻香", "H", "红豆"};
        for (int i = 0; i < 4; i++) {
            // Title rows are Song items whose title is the section letter.
            assertEquals(expected[i], ((com.valvodor.mobile.fm.model.Song) songs.getItemAtPosition(i)).title);
        }
        // Row 2 is the H title row and cannot be selected.
        assertFalse(songs.getAdapter().isEnabled(2));
        assertEquals("H", index.getItemAtPosition(1));
        // Clicking "H" in the index list jumps the song list to that section.
        index.performItemClick(index.getAdapter().getView(1, null, index), 1, 1);
        // Advances the main looper 100 ms so that the jump is applied before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the group's title row is not selectable: the jump lands on its first song
        assertEquals(3, songs.getSelectedItemPosition());
    }

    @Test
    public void share_sendsToEveryBoundService_andCloses() {
        login(openPlayer(), DEMO, "demo123");
        FmPlayerActivity player = phone.start(FmPlayerActivity.class);
        phone.settle();
        player.findViewById(R.id.player_btn_share).performClick();
        waitFor("the share screen", () -> phone.top() instanceof ShareActivity);
        Activity share = phone.top();
        assertEquals("我正在听#周杰伦#的《晴天》, 来自#美乐电台#的华语~", text(share, R.id.share_content));
        // The demo user has a bound service, so the prompt to bind one stays hidden.
        assertEquals(View.GONE, share.findViewById(R.id.share_2bind_btn).getVisibility());

        share.findViewById(R.id.share_share_btn).performClick();
        waitFor("shared", () -> share.isFinishing());
        assertEquals("分享成功, 再接再厉哦~", ShadowToast.getTextOfLatestToast());
        // With one bound service, exactly one share is recorded, tagged WEIBO and carrying the
        // same text.
        assertEquals(1, server.shares.size());
        assertEquals("WEIBO:1001:我正在听#周杰伦#的《晴天》, 来自#美乐电台#的华语~", server.shares.get(0));
    }

    @Test
    public void share_loggedOutOrNothingBound() {
        FmPlayerActivity player = openPlayer();
        player.findViewById(R.id.player_btn_share).performClick();
        // When logged out, sharing is refused with a toast.
        assertEquals(FmApp.getContext().getString(R.string.login_required_when_share), ShadowToast.getTextOfLatestToast());

        login(player, "lin@radio.example", "lin123");
        player = phone.start(FmPlayerActivity.class);
        phone.settle();
        player.findViewById(R.id.player_btn_share).performClick();
        waitFor("the share screen", () -> phone.top() instanceof ShareActivity);
        // This account has nothing bound, so the share button is hidden and the bind button is
        // offered instead.
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.share_2bind_btn).getVisibility());
        assertEquals(View.GONE, phone.top().findViewById(R.id.share_share_btn).getVisibility());
        phone.top().findViewById(R.id.share_2bind_btn).performClick();
        waitFor("the bind list", () -> phone.top() instanceof BindListActivity);
    }

    @Test
    public void bindList_unbindAsksThenUnbinds_unboundOpensSignIn() {
        login(openPlayer(), DEMO, "demo123");
        phone.start(SettingActivity.class).findViewById(R.id.setting_bindList_btn).performClick();
        waitFor("the bind list", () -> phone.top() instanceof BindListActivity);
        ListView list = phone.top().findViewById(R.id.bind_list_lv);
        View weibo = list.getAdapter().getView(0, null, list);
        // Row 0 is the bound weibo service, shown with an empty status; row 1 is unbound and shows
        // "待绑定".
        assertEquals("新浪微博", ((TextView) weibo.findViewById(R.id.bind_list_item_name)).getText().toString());
        assertEquals("", ((TextView) weibo.findViewById(R.id.bind_list_item_status)).getText().toString());
        View qzone = list.getAdapter().getView(1, null, list);
        assertEquals("待绑定", ((TextView) qzone.findViewById(R.id.bind_list_item_status)).getText().toString());

        weibo.performClick();
        // Unbinding asks for confirmation first; OK clears key "256" both on the server and in the
        // local user's bind list.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
        waitFor("unbound on the server", () -> !server.user(DEMO).bind.get("256"));
        assertFalse(FmApp.getUser_2().getBindList().optBoolean("256"));

        qzone.performClick();
        waitFor("the sign-in page", () -> phone.top() instanceof BindActivity);
        WebView page = phone.top().findViewById(R.id.webview_bind);
        // The success address for an unbound service sets key "261" and returns to the bind list.
        page.getWebViewClient().onPageStarted(page, "http://www.radio.example/user/bind/success?code=0&uid=700", null);
        assertTrue(FmApp.getUser_2().getBindList().optBoolean("261"));
        assertEquals("绑定成功:)", ShadowToast.getTextOfLatestToast());
        waitFor("the bind list again", () -> phone.top() instanceof BindListActivity);
    }
}
