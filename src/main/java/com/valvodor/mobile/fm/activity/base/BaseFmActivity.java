/*
 * Lists the channels from getChannels grouped by category, for screens hosted inside a parent
 * activity. myCreate wraps each channel in a SectionListItem, marks the first item of each
 * category to show a heading, and hands the array to SectionAdapter. The adapter draws each row
 * and highlights the channel now playing. It also wires two click handlers: the info icon opens a
 * dialog with the channel description, and the row itself selects the channel. Without network,
 * the row allows only the heart channel for a logged-in user and otherwise cycles through warning
 * toasts.
 */
package com.valvodor.mobile.fm.activity.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.LoginNewActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.service.FmService;
import com.valvodor.mobile.fm.component.ui.CustomOKCancelDialog;
import com.valvodor.mobile.fm.component.ui.SectionListItem;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.file.FileUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseFmActivity extends BaseActivity
{
  private SectionListItem[] sectionItems;
  private ListView listView;
  /**
   * Static, so the warning cycle is shared by every instance of every subclass and carries over
   * between screens.
   */
  private static int cur_offline_channel_click_times = 0;

  @Override
  protected final void myCreate()
  {
    tracker.trackPageView("/channelList");
    setContentView(R.layout.channel_fm);
    listView = (ListView) findViewById(R.id.channel_fm_lv);
    // With null, no adapter is set and the list stays empty.
    Channel[] myChannels = getChannels();
    if (myChannels != null)
    {
      Set<String> section_title_set = new HashSet<String>(5);
      sectionItems = new SectionListItem[myChannels.length];
      for (int i = 0; i < sectionItems.length; i++)
      {
        sectionItems[i] = new SectionListItem(myChannels[i], myChannels[i].getCategory());
        // add returns true only for a category not seen yet, so only the first item of each
        // category shows the heading. For categories A, A, B, A the heading shows on items 0 and
        // 2, and A does not reappear at item 3.
        if (section_title_set.add(myChannels[i].getCategory()))
          sectionItems[i].showTitle = true;
      }
      listView.setAdapter(new SectionAdapter(this, sectionItems));
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Every key, back included, is passed to the hosting parent activity instead of being handled
    // here.
    return super.getParent().onKeyDown(keyCode, event);
  };

  @Override
  protected final View getRootView()
  {
    return findViewById(R.id.channel_fm_lv);
  }

  protected abstract Channel[] getChannels();

  private class SectionAdapter extends ArrayAdapter<SectionListItem>
  {
    private final SectionListItem[] items;

    public SectionAdapter(Context context, SectionListItem[] items)
    {
      super(context, items.hashCode(), items);
      this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
      View layout = convertView;
      // Reuses a recycled row when the list supplies one. Every field below is set in each branch,
      // so a recycled row keeps no old state.
      if (layout == null)
      {
        layout = LayoutInflater.from(FmApp.getContext()).inflate(R.layout.channel_section_item, null);
      }

      TextView section_title = (TextView) layout.findViewById(R.id.channel_section_title);
      if (section_title != null)
      {
        if (items[position].showTitle)
        {
          section_title.setText(items[position].section);
          section_title.setVisibility(View.VISIBLE);
        }
        else
          section_title.setVisibility(View.GONE);
      }

      final SectionListItem currentItem = items[position];
      if (currentItem != null)
      {
        final Channel c = (Channel) currentItem.item;
        ImageView img = (ImageView) layout.findViewById(R.id.channel_section_item_img);
        
        TextView title = (TextView) layout.findViewById(R.id.channel_section_item_title);
        if (title != null)
          title.setText(c.getName());

        ImageView status_ic = (ImageView)layout.findViewById(R.id.channel_section_item_status_ic);
        // The playing channel gets the green highlight. Other rows alternate by position: row 0 is
        // grey_3, row 1 white, row 2 grey_3.
        if (FmRadio.getCurChannel().getId() == c.getId())
        {
          title.setBackgroundColor(resources.getColor(R.color.green_2));
          title.setTextColor(resources.getColor(R.color.white));
        }
        else
        {
          title.setBackgroundColor(resources.getColor(position % 2 == 0 ? R.color.grey_3 : R.color.white));
          title.setTextColor(resources.getColor(R.color.grey));
        }
        if (c.status == Channel.STATUS_NEW)//new
        {
          status_ic.setImageBitmap(FileUtil.readBitMap(R.drawable.channel_new_ic));
          status_ic.setVisibility(View.VISIBLE);
        }
        else if (c.status == Channel.STATUS_UPDATED)//updated
        {
          status_ic.setImageBitmap(FileUtil.readBitMap(R.drawable.channel_updated_ic));
          status_ic.setVisibility(View.VISIBLE);
        }
        else
        {
          status_ic.setVisibility(View.GONE);
        }
        
        // Ids 0 and 1 use fixed images. Id 0 shows the user's avatar when logged in, else a
        // default header; id 1 shows the heart image; other ids use the channel's own small
        // bitmap.
        if (c.getId() == 0)
        {
          if (FmApp.isLogin())
            img.setImageBitmap(FmApp.getUser_2().getAvatar());
          else
            img.setImageBitmap(FileUtil.readBitMap(R.drawable.default_header));
        }
        else if (c.getId() == 1)
          img.setImageBitmap(FileUtil.readBitMap(R.drawable.channel_fm_heart));
        else
          img.setImageBitmap(c.getMinBitmap());

        ImageView channel_info_iv = (ImageView) layout.findViewById(R.id.channel_section_item_desc_ic);
        // The info icon has its own listener, so tapping it shows the description without
        // selecting the channel.
        channel_info_iv.setOnClickListener(new View.OnClickListener()
        {

          @Override
          public void onClick(View v)
          {
            CustomOKCancelDialog dialog = new CustomOKCancelDialog(BaseFmActivity.this, R.style.noTitleDialog, false)
            {

              @Override
              public void btnOKClicked()
              {
                dismiss();
              }

              @Override
              public void btnCancelClicked()
              {
              }
            };

            dialog.msg = c.getDesc();
            dialog.show();
          }
        });

        layout.setOnClickListener(new View.OnClickListener()
        {

          @Override
          public void onClick(View v)
          {
            long channelId = c.getId();
            if (!NetworkUtil.checkMyNetwork())
            {
              // Offline, only the heart channel can play, and only for a logged-in user.
              if (channelId == Constants.CHANNEL_HEART && FmApp.isLogin())
              {
                FmService.launch(BaseFmActivity.this, FmService.ACTION_SELECT_CHANNEL, Channel.HEART_CHANNEL);
                FmPlayerActivity.launch(BaseFmActivity.this);
                FmUtil.leftSlip(BaseFmActivity.this);
              }
              else
              {
                // The post-increment picks the toast for the current count. The first tap shows
                // message 0 and the second message 1. The third shows message 2 and resets the
                // count to 0, so a fourth tap starts over.
                switch (cur_offline_channel_click_times++)
                {
                case 0:
                  toast(R.string.network_disabled_only_offline_channel);
                  break;
                case 1:
                  toast(R.string.network_disabled_do_not_click_again);
                  break;
                case 2:
                  toast(R.string.network_disabled_never_click_again);
                  cur_offline_channel_click_times = 0;
                  break;
                default:
                  break;
                }
              }
            }
            else
            {
              tracker.trackPageView("/channel/select/" + channelId);
              if (Channel.needLogin(channelId) && !FmApp.isLogin())
              {
                LoginNewActivity.launch(BaseFmActivity.this);
              }
              else
              {
                // Returns before leftSlip, so no transition runs when the user has no liked songs.
                if (channelId == Channel.HEART_CHANNEL && FmApp.getUser_2().getLikeCount() < 1)
                {
                  toast("请您添加至少1首红心歌曲，再来试试吧:)");
                  return;
                }
                // The service is asked to switch only when a different channel is picked; picking
                // the current one just reopens the player.
                if (channelId != FmRadio.getCurChannel().getId())
                  FmService.launch(BaseFmActivity.this, FmService.ACTION_SELECT_CHANNEL, channelId);
                FmPlayerActivity.launch(BaseFmActivity.this);
              }
              // Runs after either the login launch or the player launch.
              FmUtil.leftSlip(BaseFmActivity.this);
            }
          }
        });
      }
      return layout;
    }
  }
}
