/*
 * Pairs a played song with the type char of the action that ended it. The constructor also looks
 * up the song's cover bytes in the HTTP fetcher and keeps the decoded bitmap in a static queue
 * shared by all instances and capped at five. Equality and hash use only the song, so entries with
 * the same song but different types are equal.
 */
package com.valvodor.mobile.fm.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.SgtFactory;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A played song together with the action that ended it.
 */
public class History {

    public Song song;
    public char type;

    private static int recentAlbumLimit = 5;
    /**
     * Shared by every History and filled only by the constructor, oldest first.
     */
    private static Queue<Bitmap> recentAlbum = new LinkedList<Bitmap>();

    public History(final Song _song, final char type) {
        song = _song;
        this.type = type;
        byte[] pic_data = SgtFactory.getHttpFetcher().getContent(song.pictureUrl);

        // keep only the most recent album covers, recycling the oldest one
        if (pic_data != null) {
            Bitmap bm = BitmapFactory.decodeByteArray(pic_data, 0, pic_data.length);
            // With five covers stored, the oldest is polled and recycled before the new one is
            // added; the sixth cover therefore brings the size to 4 and back to 5, never above the
            // limit.
            if (recentAlbum.size() >= recentAlbumLimit) {
                Bitmap t_bm = recentAlbum.poll();
                if (t_bm != null)
                    t_bm.recycle();
            }
            recentAlbum.add(bm);
        }


    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof History))
            return false;
        // The type is ignored, so a TYPE_OVER and a TYPE_SUSPEND entry for the same song compare
        // equal.
        return ((History) o).song.equals(song);
    }

    @Override
    public int hashCode() {
        return song.hashCode();
    }

    @Override
    public String toString() {
        return song.toString();
    }

    public static String genSid(History _h) {
        // Joins the song id, ":" and the type through FmUtil.buildString.
        return FmUtil.buildString(_h.song.id, ":", _h.type);
    }
}
