/*
 * Lists the user's liked songs grouped under letter headers, with a side index that jumps the list
 * to a group. getListViewData loads songs from the database and buckets them by a key taken from
 * each title's first character. It flattens the buckets into one list in which each group starts
 * with a placeholder Song holding the key. positionList and indexList are filled in step, so index
 * entry i maps to the row of header i. The adapter treats any row whose title is in indexList as a
 * disabled header and inflates a separate layout for it.
 */
package com.valvodor.mobile.fm.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.string.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户喜欢歌曲列表
 */

public class LikeSongActivity extends BaseActivity {

	private static final String TAG = "LikeSongActivity";

	private ListView songListView,indexListView;
	private Song selectedSong;
	private MyAdapter mAdapter;

	/**
	 * Row offset of each group header in songList, parallel to indexList.
	 */
	private List<Integer> positionList = new ArrayList<Integer>();
	private List<String> indexList = new ArrayList<String>();
	private List<Song> songList;

	@Override
	public void myCreate() {
		tracker.trackPageView("/likeSongList");
		setContentView(R.layout.like_songs);
		songListView = (ListView) findViewById(R.id.like_song_list);
		indexListView = (ListView) findViewById(R.id.list_index);
	}

	@Override
	protected void myInit() {
		final StringBuilder sb = new StringBuilder();
		indexListView.setDividerHeight(0);
		indexListView.setVerticalScrollBarEnabled(false);
		indexListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setBackgroundDrawable(LikeSongActivity.this.resources
						.getDrawable(R.drawable.submit_btn));

				sb.setLength(0);
				sb.append("indexNum ").append(position);
				sb.append(" :").append(positionList.get(position));
				// Scrolls so the chosen group's header row sits at the top of the song list.
				songListView.setSelectionFromTop(positionList.get(position), 0);
			}
		});
		initSongListView();

	}

	// 构造songListView
	private void initSongListView() {
		// Drops any pending build so repeated calls queue only one rebuild, which then runs on the
		// UI thread through the handler below.
		initSongListHandler.removeCallbacksAndMessages(null);
		initSongListHandler.sendEmptyMessage(0);
	}

	private Handler initSongListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mAdapter = new MyAdapter(LikeSongActivity.this,
					android.R.layout.simple_expandable_list_item_1,
					getListViewData());
			songListView.setAdapter(mAdapter);
			indexListView.setAdapter(new ArrayAdapter<String>(
					LikeSongActivity.this, R.layout.like_songs_item_index,
					indexList));
		};
	};

	// 初始化 listview试图
	private List<Song> getListViewData() {
		List<Song> songs = getDB()
				.findUserSongs(Constants.MAX_DB_SONG_COUNT, true);
		Map<String, List<Song>> songsMap = new HashMap<String, List<Song>>();

		if (songs.isEmpty()) {
			return new ArrayList<Song>();
		} else {
			for (Song song : songs) {
				// Titles must be non-empty for substring(0, 1); the key is the uppercased
				// PinyinUtil.cn2py result for the first character.
				String key = PinyinUtil.cn2py(song.title.substring(0, 1))
						.toUpperCase();
				if (!songsMap.containsKey(key)) {
					List<Song> listSong = new ArrayList<Song>();
					songsMap.put(key, listSong);
				}
				songsMap.get(key).add(song);
			}

			List<String> index_data = new ArrayList<String>(songsMap.keySet());
			// Headers appear in case-insensitive alphabetical order of their keys.
			Collections.sort(index_data, String.CASE_INSENSITIVE_ORDER);

			songList = new ArrayList<Song>();
			int position = 0;
			for (String s : index_data) {
				positionList.add(position);
				indexList.add(s);
				Song obj = new Song(s);
				songList.add(obj);
				songList.addAll(songsMap.get(s));

				// Each group takes its size plus one header row: with A holding 2 songs and B
				// holding 1, positionList becomes [0, 3] and songList is [A, song, song, B, song].
				position += songsMap.get(s).size() + 1;

			}
			return songList;
		}
	}

	@Override
	protected View getRootView() {
		return findViewById(R.id.like_song_root);
	}

	public void back(final View view) {
		finish();
		FmUtil.rightSlip(this);
	}

	class MyAdapter extends ArrayAdapter<Song> {

		public MyAdapter(Context context, int textViewResourceId,
				List<Song> objects) {
			super(context, textViewResourceId, objects); 
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are the placeholder Songs whose title is an index key, so they cannot be
			// clicked.
			Song next = getItem(position);
			if (indexList.contains(next.title))
				return false;
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			View view = null;
			// Same header test as isEnabled; the header text gets three leading spaces, and song
			// rows show title and artist.
			if (indexList.contains(getItem(position).title)) {
				view = mInflater.inflate(R.layout.like_songs_item_tag, null);
				TextView textv = ((TextView) view
						.findViewById(R.id.group_list_index_text));
				textv.setText("   " + getItem(position).title);
			} else {
				view = mInflater.inflate(R.layout.like_songs_item, null);
				TextView name = (TextView) view
						.findViewById(R.id.group_list_item_name);
				name.setText(getItem(position).title);

				TextView artist = (TextView) view
						.findViewById(R.id.group_list_item_artist);
				artist.setText(getItem(position).artist);
			}
			return view;
		}

	}

}
