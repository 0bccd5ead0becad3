/*
 * Reconciles the locally stored channels with a fresh channel list from the server. Channels the
 * server no longer lists are deleted, except the two system channels. Unknown channels are added,
 * and known ones are sorted into image updates or info updates before being written through
 * FmApp.db. Thumbnail bytes are fetched over HTTP before each image write, so the stored channel
 * carries its image data. Afterwards the channel cache in FmRadio is cleared, so later reads
 * reload from the database.
 */
package com.valvodor.mobile.fm.service;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.network.UrlUtil;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 频道更新业务模块~
 * 
 */

public final class ChannelUpdateUtil {
    private static final String TAG = "ChannelUpdateUtil";
    
    /**
     * 更新频道结构和信息
     * 
     * @param _channels 最新的频道列表
     */
    public synchronized void updateChannels(final List<Channel> _channels) {
        // Builds a comma-separated id list: ids 3, 7 and 12 give "3,7,12,", and the next lines cut
        // the trailing comma, leaving "3,7,12".
        StringBuilder sb = new StringBuilder();
        for (Channel c : _channels) {
            sb.append(c.getId()).append(",");
        }
        String server_channels = sb.toString();
        server_channels = server_channels.toString().substring(0, server_channels.length() - 1);
        // Whatever findChannelsByIds returns for the server ids with the false flag is handed to
        // deleteChannels as the channels to remove.
        List<Channel> del_list = FmApp.db.findChannelsByIds(server_channels, false); 
        if(!del_list.isEmpty()){									//若客户端有需要删除的频道，则调用删除操作
        	deleteChannels(del_list);
        }
       
        List<Channel> need2Add = new ArrayList<Channel>();
        List<Channel> need2UpdateInfo = new ArrayList<Channel>();
        List<Channel> need2UpdateImage = new ArrayList<Channel>();
        // Local channels are keyed by the id as a string, which is why every lookup below wraps
        // the id in String.valueOf.
        final HashMap<String, Channel> db_channel = FmApp.db.getChannelMap();
        // With an empty local table every server channel is an addition, and no per-channel
        // comparison runs.
        if (db_channel.isEmpty()) {			//直接添加到数据库的频道
            need2Add = _channels;
        } else {
            for (final Channel c : _channels) {
            	final Channel t_c = db_channel.get(String.valueOf(c.getId()));
                if (!db_channel.keySet().contains(String.valueOf(c.getId()))) {
                    need2Add.add(c);
                    continue;
                } else if (!c.minImgUrl.equals(t_c.minImgUrl) || t_c.minImgData == null) {
                    need2UpdateImage.add(c);
                    continue;
                } else if (c.getName().equals(t_c.getName()) && c.getSeqId() == t_c.getSeqId()) {
                    continue;
                } else {
                    need2UpdateInfo.add(c);
                    continue;
                }
            }
        }
        // Writes run after the delete above, in the order additions, image updates, info updates.
        updateChannelInfo(need2Add, need2UpdateInfo, need2UpdateImage);
        // Passes the id strings held in FmRadio's new and updated fields to updateChannelStatus.
        FmApp.db.updateChannelStatus(FmRadio.getNewChannel(), FmRadio.getUpdatedChannel());
        Logger.d(TAG, "添加 " + need2Add.size() + " 个频道;");
        Logger.d(TAG, "更新 " + need2UpdateInfo.size() + " 个频道[INFO];");
        Logger.d(TAG, "更新 " + need2UpdateImage.size() + " 个频道[IMAGE];");
        // Flags the update as done, then drops FmRadio's cached array and map so the next read
        // loads the updated table.
        FmApp.setChannelUpdated(true);
        FmRadio.clearChannels();
    }

    /**
     * 对频道列表进行遍历，并实现对数据库的修改
     * 
     * @param _2Add    需要添加的频道
     * @param _2UpdateInfo 需要更新的频道信息
     * @param _2UpdateImage 需要更新的频道图片
     */
    private void updateChannelInfo(final List<Channel> _2Add, final List<Channel> _2UpdateInfo,
            final List<Channel> _2UpdateImage) {
    	//遍历_2Add
        for (final Channel c : _2Add) {
			// Null entries are skipped. An added channel is stored even with no thumbnail URL or a
			// failed download, keeping the minImgData it arrived with.
			if (c != null) {
				if (!c.minImgUrl.equals("")) {
					downloadImageData(c);
				}
				FmApp.db.modifyChannel(c);
			}
        }
        //遍历_2UpdateImage
        for (final Channel c : _2UpdateImage) {
            // An image update with an empty URL writes nothing at all. A failed download is still
            // written with modifyChannel(c, true).
            if (c != null && !c.minImgUrl.equals("")) {
                downloadImageData(c);
                FmApp.db.modifyChannel(c, true);
            }
        }
        //遍历_2UpdateInfo
        for (final Channel c : _2UpdateInfo) {
            if (c != null) {
                FmApp.db.modifyChannel(c, false);
            }
        }
    }

    /**
     * Downloads the thumbnail at minImgUrl into _c.minImgData. A malformed URL, an I/O error or a
     * null result leaves the field unchanged and is only logged.
     */
    private void downloadImageData(final Channel _c) {
    	byte[] min_pic_data = null;
		try {
			min_pic_data = UrlUtil.doGetAndReturnBytes(new URL(_c.minImgUrl), 655350L);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (min_pic_data == null) {
			Logger.e(TAG, "HttpFetcher can't find " + _c.minImgUrl);
		} else {
			_c.minImgData = min_pic_data;
		}
    }
    
    /**
     * 对指定频道进行删除
     * 
     * @param channelDelList	删除的频道List<Channel>
     */
   
    private void deleteChannels(List<Channel> channelDelList){
    	String delChannels ="";
    	// Ids equal to Constants.CHANNEL_HEART or CHANNEL_PRIVATE are never deleted, even when the
    	// server list lacks them.
    	for(Channel c : channelDelList){								//防止系统级频道被删除
    		if (c.getId() != Constants.CHANNEL_HEART &&
    				c.getId() != Constants.CHANNEL_PRIVATE){
    			delChannels += String.valueOf(c.getId()).concat(",");
    		}
    	}
    	// If every candidate was protected, the string stays empty and deleteChannel is not
    	// called. Otherwise the trailing comma is cut: "5,9," becomes "5,9".
    	if(delChannels.length()>0){
    		delChannels = delChannels.substring(0, delChannels.length()-1);
    		FmApp.db.deleteChannel(delChannels);
    	}
    }
}
