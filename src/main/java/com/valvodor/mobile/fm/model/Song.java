/*
 * Holds one track's metadata and its like state, built from a server JSON object by buildSong,
 * where each field is read on its own so a missing key only blanks that field. The like byte is
 * private and read through isLike, isTrash and isNormal, which compare it with STATUS_LIKE,
 * STATUS_HATE and STATUS_NORMAL. buildSong fills the like byte through checkSongLike. toString and
 * getHashName read the public fields, and getHashName needs musicUrl to be set.
 */
package com.valvodor.mobile.fm.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Song {
	public final static byte STATUS_UN_CACHED = 0;
	public final static byte STATUS_CACHED = 1;
	/**
	 * STATUS_HATE shares the value 0 with STATUS_UN_CACHED, and STATUS_LIKE shares 1 with
	 * STATUS_CACHED, so a byte's meaning depends on which field holds it: status or like.
	 */
	public final static byte STATUS_HATE = 0;
	public final static byte STATUS_NORMAL = -1;
	public final static byte STATUS_LIKE = 1;

	public final static byte SCORE_DEFAULT = 5;
	public final static byte SCORE_COMPLETE = 1;
	public final static byte SCORE_NEXT = -1;
	public final static byte SCORE_HATE = -5;
	public String id;
	public String title;
	public String artist;
	public String album;
	public String pictureUrl;
	public String musicUrl;
	public String albumTitle;
	public String lyricId;
	public String lyric;

	public short listenCount;
	public int kind;

	public byte status;
	/**
	 * Kept private so reads go through getLike or the isLike, isTrash and isNormal checks; it
	 * holds one of the STATUS_LIKE, STATUS_NORMAL or STATUS_HATE bytes.
	 */
	private byte like;
	public short score;

	public boolean hasLyric() {
		// A null or empty lyricId, or one that parses to zero or less, means there is no lyric:
		// "0" gives false and "42" gives true. The id must be numeric text, since Long.valueOf
		// throws NumberFormatException otherwise.
		if (TextUtils.isEmpty(lyricId) || Long.valueOf(lyricId) <= 0) {
			return false;
		}
		return true;
	}

	public boolean isLike() {
		return like == STATUS_LIKE;
	}

	public boolean isTrash() {
		return like == STATUS_HATE;
	}

	public boolean isNormal() {
		return like == STATUS_NORMAL;
	}

	public byte getLike() {
		return like;
	}

	public void setLike(byte like) {
		this.like = like;
	}

	public Song(String title) {
		this.title = title;
	}
	/**
	 * Starts these five text fields as empty strings so callers read "" rather than null; the
	 * URLs, lyricId and lyric stay null.
	 */
	public Song()
	{

		id = "";
		title = "";
		artist = "";
		album = "";
		albumTitle = "";
	}
	public static Song buildSong(JSONObject jSong){
		Song song = new Song();
		byte song_like;
		song.status = STATUS_HATE;
		// Each key is read in its own try, so a missing or wrong-typed key falls back for that one
		// field (to "" or 0) instead of stopping the whole parse.
		try {
			song.album = jSong.getString("albumId");
		} catch (JSONException e) {
			song.album = "";
		}
		try {
			song.albumTitle = jSong.getString("albumName");
		} catch (JSONException e) {
			song.albumTitle = "";
		}
		try {
			song.artist = jSong.getString("artistName");
		} catch (JSONException e) {
			song.artist = "";
		}
		try {
			song.lyricId = jSong.getString("lyricId");
		} catch (JSONException e) {
			song.lyricId = "";
		}
		try {
			song.kind = jSong.getInt("kind");
		} catch (JSONException e) {
			song.kind = 0;
		}
		try {
			song.title = jSong.getString("name");
		} catch (JSONException e) {
			song.title = "";
		}
		try {
			song.pictureUrl = jSong.getString("bigCover");
		} catch (JSONException e) {
			song.pictureUrl = "";
		}
		try{
			song.musicUrl = jSong.getString("mp3");
		}catch (JSONException e){
			song.musicUrl = "";
		}
		try{
			song.id = jSong.getString("id");
		}catch (JSONException e){
			song.id = "";
		}
		try{
			// A missing "liked" key leaves the song at STATUS_NORMAL; a present one is mapped by
			// checkSongLike, so buildSong never sets the hate value.
			song_like = checkSongLike(jSong.getString("liked"));
			song.like = song_like;
		}catch (JSONException e){
			song.like = STATUS_NORMAL;
		}
		return song;
	}
	private static byte checkSongLike(String liked){
		byte like;
		// Only the exact text "true" means liked; "false", "TRUE" or any other text gives -1
		// (STATUS_NORMAL), never 0.
		if(liked.equals("true"))
			like = 1;
		else
			like = -1;
		return like;
	}

	@Override
	public String toString() {
		// Null fields are left out of the string, while like is always appended, so a song with a
		// title starts with ", title: ".
		String song_info = "";
		if (title != null) {
			song_info = song_info + ", title: " + title;
		}

		if (artist != null) {
			song_info = song_info + ", artist: " + artist;
		}

		if (albumTitle != null) {
			song_info = song_info + "AlbumTitle: " + albumTitle;
		}

		if (lyricId != null) {
			song_info = song_info + ", lyricId: " + lyricId + ", kind: " + kind;
		}

		if (album != null) {
			song_info = song_info + ", album: " + album;
		}

		if (pictureUrl != null) {
			song_info = song_info + ", pictureUrl: " + pictureUrl;
		}

		if (musicUrl != null) {
			song_info = song_info + ", musicUrl: " + musicUrl;
		}
		if (id != null) {
			song_info = song_info + ", sid: " + id;
		}
		song_info = song_info + ", like: " + like;
		return song_info;
	}

	public String getHashName() {
		// Turns the URL's String.hashCode into decimal text, so the same musicUrl always yields
		// the same name; musicUrl must be non-null here.
		return String.valueOf(musicUrl.hashCode());
	}

}
