/*
 * Holds one radio channel: id, sequence, name, fm group, category, description, a status flag, and
 * big, small and mini cover images, each as a URL and as raw bytes. The static needLogin marks ids
 * 0 and 1 as needing a logged-in user, and the bitmap getters refuse those same ids.
 */
package com.valvodor.mobile.fm.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class Channel {

    /**
     * Ids 0 and 1 are reserved: needLogin returns true for them and the bitmap getters return null
     * for them.
     */
    public static final long PRIVATE_CHANNEL = 0L;
    public static final long HEART_CHANNEL = 1L;

    /**
     * Values for status: normal, new or updated.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_NEW = 1;
    public static final int STATUS_UPDATED = 2;

    public static final String DEFAULT_CHANNEL_VERSION = "ddc860c7e8f5ab9086fab28147a1f855";

    /**
     * A channel made with the no-argument constructor starts as STATUS_NORMAL.
     */
    public int status = STATUS_NORMAL;
    private long id;
    private int seqId;
    private String name;
    private int fm;
    private String category;
    public String bigImgUrl;
    public byte[] bigImgData;
    public String smallImgUrl;
    public byte[] smallImgData;
    public String minImgUrl;
    public byte[] minImgData;
    public int categoryRank;
    private String desc;
    public Channel() {
    }

    /**
     * The image byte arrays are stored by reference, not copied.
     */
    public Channel(long id, String category, int fm, String name, int seqId, String _big_img_url,
                   byte[] _big_img_data, String _small_img_url, byte[] _small_img_data,
                   String _min_img_url, byte[] _min_img_data, int categoryRank, int _status, String _desc) {
        this.id = id;
        this.seqId = seqId;
        this.name = name;
        this.fm = fm;
        this.category = category;
        bigImgData = _big_img_data;
        bigImgUrl = _big_img_url;
        smallImgData = _small_img_data;
        smallImgUrl = _small_img_url;
        minImgUrl = _min_img_url;
        minImgData = _min_img_data;
        this.categoryRank = categoryRank;
        this.status = _status;
        this.desc = _desc;
    }

    public String getName() {
        return name;
    }

    /**
     * Null or empty names are ignored, so setName("") keeps the previous name.
     */
    public void setName(String _name) {
        if (!TextUtils.isEmpty(_name))
            this.name = _name;
    }

    public static boolean needLogin(long chanId) {
        return chanId == PRIVATE_CHANNEL || chanId == HEART_CHANNEL;
    }

    public Bitmap getMinBitmap() {
        // id > 1L excludes the reserved ids 0 and 1 and any negative id. Each call decodes the
        // bytes again and returns a new Bitmap; the small and big getters work the same way.
        if (id > 1L && minImgData != null) {
            return BitmapFactory.decodeByteArray(minImgData, 0, minImgData.length);
        }
        return null;
    }

    public Bitmap getSmallBitmap() {
        if (id > 1L && smallImgData != null) {
            return BitmapFactory.decodeByteArray(smallImgData, 0, smallImgData.length);
        }
        return null;
    }

    public Bitmap getBigBitmap() {
        if (id > 1L && bigImgData != null) {
            return BitmapFactory.decodeByteArray(bigImgData, 0, bigImgData.length);
        }
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(final String desc) {
        this.desc = desc;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(final int seqId) {
        this.seqId = seqId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public int getFm() {
        return fm;
    }

    public void setFm(final int fm) {
        this.fm = fm;
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

}
