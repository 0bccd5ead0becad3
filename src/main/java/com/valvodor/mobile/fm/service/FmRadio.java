/*
 * Holds process-wide static channel state. The channel array and an id-keyed map are loaded lazily
 * from FmApp.db and dropped by clearChannels. The current channel is resolved through the map,
 * falling back to the selection saved in Preference. It also keeps the new and updated channel id
 * strings and the offline flag that the song tasks read.
 */
package com.valvodor.mobile.fm.service;

import android.text.TextUtils;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.Channel;

import java.util.HashMap;

/**
 * 频道列表的存储容器
 * 
 */
public final class FmRadio {
	/**
	 * Read by the song tasks to choose between writing to the local database and sending requests
	 * through the playlist manager.
	 */
	public static boolean isOffline = false;
	
	private static String newChannel;
	
	private static String updatedChannel;
	
	private static Channel currentChannel;
	
	private static Channel[] allChannel;
	
	private static HashMap<Long, Channel> channelMap = new HashMap<Long, Channel>(); 
	
	private static HashMap<Long, Channel> getChannelMap(){
		// Rebuilt while empty: clearChannels empties it after a channel update.
		if(channelMap.isEmpty()){
			final Channel[] all_channel = FmRadio.getChannelList();
			channelMap = new HashMap<Long, Channel>();
			for(Channel c : all_channel){
				channelMap.put(c.getId(), c);
			}
		}
		return channelMap;
	}

	/**
	 * 设置当前频道
	 * 
	 * @param _cur_channel
	 */
	public static void setCurrentChannel(final long _cur_channel){
		// An id that is not in the map sets currentChannel to null, so getCurChannel retries from
		// the preference on its next call.
		currentChannel = getChannelMap().get(_cur_channel);
	}
	
	public static Channel getCurChannel(){
		if(currentChannel == null){
			setCurrentChannel(Preference.getSelectedChannel());
		}
		return currentChannel;
	}
	
	public static Channel[] getChannelList(){
		if(allChannel == null){
			// Loaded once and kept until clearChannels resets it to null.
			allChannel = FmApp.db.getChannels();
		}
		return allChannel;
	}
	
	/**
	 * 频道更新后清空列表和映射, 下次使用时从数据库重建
	 */
	public static void clearChannels(){
		allChannel = null;
		// The map is cleared rather than nulled, because getChannelMap treats an empty map as the
		// signal to rebuild.
		channelMap.clear();
	}
	
	public static String getNewChannel(){
		return newChannel;
	}
	
	public static void setNewChannel(final String _new_channels){
		if(!TextUtils.isEmpty(_new_channels)){
			// Drops the last character, so "4,8," becomes "4,8". An empty or null argument keeps
			// the previous value.
			newChannel = _new_channels.substring(0, _new_channels.length() - 1);
		}
	}
	
	public static String getUpdatedChannel(){
		return updatedChannel;
	}
	
	public static void setUpdatedChannel(final String _updated_channels){
		if(!TextUtils.isEmpty(_updated_channels)){
			updatedChannel = _updated_channels.substring(0, _updated_channels.length() - 1);
		}
	}
}
