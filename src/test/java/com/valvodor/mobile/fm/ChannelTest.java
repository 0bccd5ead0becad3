/*
 * Covers the channel list and the channel update. Each test opens the list from the player, then
 * reads its rows through the adapter of whichever tab's embedded activity is current. Dragging a
 * tab button with no movement acts as a tap that switches the tab. Because every list opened sends
 * a delayed channel update, the @After hook waits until the number of deliveries matches the
 * number of lists opened before the next test's app starts.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.ChannelGroupActivity;
import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.LoginNewActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.service.FmIntentService;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.Channel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14 the channel list and J15 the channel update. */
public class ChannelTest extends PhoneTest {

    /**
     * Each list sends the channel update 5 s after it opens, from a timer that outlives the test:
     * sent later, it would reach the next test's app before that app has its database.
     */
    @After
    public void letTheChannelUpdatesGo() {
        // Counts every channel list this test opened, including ones already finished, because
        // each one started its own timer.
        long lists = phone.activities.stream().filter(c -> c.get() instanceof ChannelGroupActivity).count();
        // One delivered update action per list, so no timer is still pending when the next test
        // builds its app.
        waitFor("the channel updates", () -> phone.delivered.stream().filter(FmIntentService.ACTION_UPDATE_CHANNEL::equals).count() == lists);
    }

    private ChannelGroupActivity openChannels() {
        // The player's channel button is the path a user takes, so openPlayer runs first and a
        // song is playing.
        openPlayer().findViewById(R.id.btnChannelLists).performClick();
        waitFor("the channel list", () -> phone.top() instanceof ChannelGroupActivity);
        return (ChannelGroupActivity) phone.top();
    }

    /** The list of the tab shown: the group embeds it as an activity of its own. */
    private static ListView list(ChannelGroupActivity _group) {
        // The group hosts each tab as a child activity, so the current one changes when a tab
        // button is tapped, and later calls read the new tab's list.
        return _group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.channel_fm_lv);
    }

    private static View row(ChannelGroupActivity _group, int _position) {
        ListView list = list(_group);
        // Builds the row afresh from the adapter with no recycled view, so it always shows the
        // adapter's current data whether or not the row is on screen.
        return list.getAdapter().getView(_position, null, list);
    }

    private static String rowText(ChannelGroupActivity _group, int _position, int _id) {
        return ((TextView) row(_group, _position).findViewById(_id)).getText().toString();
    }

    @Test
    public void tabsListTheChannels_currentMarked_tapPlays() {
        ChannelGroupActivity group = openChannels();
        // Five rows in the first tab, grouped into sections. A row that starts a section shows its
        // section title, and the rows after it hide it.
        assertEquals(5, list(group).getCount());
        assertEquals("风格", rowText(group, 0, R.id.channel_section_title));
        assertEquals("轻音乐", rowText(group, 0, R.id.channel_section_item_title));
        assertEquals(View.GONE, row(group, 1).findViewById(R.id.channel_section_title).getVisibility());
        assertEquals("语言", rowText(group, 2, R.id.channel_section_title));
        assertEquals("华语", rowText(group, 2, R.id.channel_section_item_title));
        // The saved channel's row carries the green background, and the other rows do not.
        int marked = FmApp.getContext().getResources().getColor(R.color.green_2);
        assertEquals(marked, ((ColorDrawable) row(group, 2).findViewById(R.id.channel_section_item_title).getBackground()).getColor());
        assertTrue(marked != ((ColorDrawable) row(group, 3).findViewById(R.id.channel_section_item_title).getBackground()).getColor());

        // The info icon on a row opens a dialog with the channel's description and only an OK
        // button.
        row(group, 2).findViewById(R.id.channel_section_item_desc_ic).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("华语流行金曲", ((TextView) info.findViewById(R.id.custom_dialog_msg_tv)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.custome_dialog_cancel_btn).getVisibility());
        info.findViewById(R.id.custom_dialog_ok_btn).performClick();

        // A drag of zero distance at (5, 5) is a tap on the tab button, and it switches the list
        // helpers to that tab.
        drag(group.findViewById(R.id.channel_personal_btn), 5, 5, 0, 0);
        assertEquals("私人频道", rowText(group, 0, R.id.channel_section_item_title));
        assertEquals("红心频道", rowText(group, 1, R.id.channel_section_item_title));
        drag(group.findViewById(R.id.channel_artist_btn), 5, 5, 0, 0);
        assertEquals("王菲", rowText(group, 0, R.id.channel_section_item_title));
        assertEquals("周杰伦", rowText(group, 1, R.id.channel_section_item_title));

        drag(group.findViewById(R.id.channel_common_btn), 5, 5, 0, 0);
        // Tapping a row selects and plays that channel, and stores its id as the selected channel.
        row(group, 3).performClick();
        waitFor("the chosen channel playing", () -> phone.top() instanceof FmPlayerActivity
                && text(phone.top(), R.id.textTitle).equals("Yesterday"));
        assertEquals("欧美频道", text(phone.top(), R.id.textChannel));
        assertEquals(2199023255578L, Preference.getSelectedChannel());

        // a one-song channel keeps playing its song after the player asks again
        phone.top().findViewById(R.id.btnChannelLists).performClick();
        waitFor("the channel list", () -> phone.top() instanceof ChannelGroupActivity);
        // Row 0 of the reopened list is a channel with a single song. After settle lets the
        // player's next request finish, the same song must still show and play.
        row((ChannelGroupActivity) phone.top(), 0).performClick();
        waitFor("卡农", () -> phone.top() instanceof FmPlayerActivity && text(phone.top(), R.id.textTitle).equals("卡农"));
        phone.settle();
        assertEquals("卡农", text(phone.top(), R.id.textTitle));
        assertTrue(FmApp.getInstance().getPlayerEngine().isPlaying());
    }

    @Test
    public void privateChannelsAskForLogin_heartNeedsALikedSong_offlineOnlyHeart() {
        ChannelGroupActivity group = openChannels();
        drag(group.findViewById(R.id.channel_personal_btn), 5, 5, 0, 0);
        // Without a login, the private channel sends the user to the login screen instead of
        // playing.
        row(group, 0).performClick();
        waitFor("the login screen", () -> phone.top() instanceof LoginNewActivity);

        loginOnScreen("zhao@radio.example", "zhao123");
        // Started directly, this is a new list that reads the logged-in state.
        group = phone.start(ChannelGroupActivity.class);
        drag(group.findViewById(R.id.channel_personal_btn), 5, 5, 0, 0);
        // Row 1 is the heart channel. This user has no liked song, so a toast refuses it.
        row(group, 1).performClick();
        assertEquals("请您添加至少1首红心歌曲，再来试试吧:)", ShadowToast.getTextOfLatestToast());

        // With no network only the offline channel is allowed. A second tap on the same row gets a
        // different toast asking the user not to tap again.
        phone.app().setNoNetwork();
        row(group, 0).performClick();
        assertEquals(FmApp.getContext().getString(R.string.network_disabled_only_offline_channel), ShadowToast.getTextOfLatestToast());
        row(group, 0).performClick();
        assertEquals(FmApp.getContext().getString(R.string.network_disabled_do_not_click_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void update_addsChangesAndDeletesChannels_andMarksThem() {
        ChannelGroupActivity group = openChannels();
        String version = "5b1f0a6e2d3c4b7a8e9f0a1b2c3d4e5f";
        // The update stores its new version only after applying it, so this wait comes before the
        // database checks.
        waitFor("the new channel version", () -> Preference.getChannelVersion().equals(version));

        // One channel is deleted, one is added with STATUS_NEW and a small bitmap, one is renamed
        // and marked STATUS_UPDATED, and an untouched one stays STATUS_NORMAL.
        assertNull(FmApp.db.getChannel(2199023255579L));
        Channel added = FmApp.db.getChannel(2199023255582L);
        assertEquals("民谣", added.getName());
        assertEquals(Channel.STATUS_NEW, added.getStatus());
        assertNotNull(added.getMinBitmap());
        Channel renamed = FmApp.db.getChannel(2199023255581L);
        assertEquals("摇滚乐", renamed.getName());
        assertEquals(Channel.STATUS_UPDATED, renamed.getStatus());
        assertEquals(Channel.STATUS_NORMAL, FmApp.db.getChannel(2199023255577L).getStatus());

        // A new list reads the updated database. The added channel appears as row 2 with its
        // status icon visible, while row 0 shows none.
        group.finish();
        group = openChannels();
        assertEquals("民谣", rowText(group, 2, R.id.channel_section_item_title));
        assertEquals(View.VISIBLE, row(group, 2).findViewById(R.id.channel_section_item_status_ic).getVisibility());
        assertEquals(View.GONE, row(group, 0).findViewById(R.id.channel_section_item_status_ic).getVisibility());

        // The channel the update added plays like any other.
        row(group, 2).performClick();
        waitFor("the new channel playing", () -> phone.top() instanceof FmPlayerActivity && text(phone.top(), R.id.textTitle).equals("董小姐"));
        assertEquals("民谣频道", text(phone.top(), R.id.textChannel));
    }
}
