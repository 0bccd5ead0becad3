/*
 * Maps each supported share and bind target to a numeric id, a display name, a short code, bound
 * and unbound icon resources, and a list position. A static block fills three lookup maps from
 * values() when the class initializes, and getByPos reads the position map.
 */
package com.valvodor.mobile.fm.config;

import com.valvodor.mobile.fm.activity.R;

import java.util.HashMap;

/**
 * 应用分享类型和绑定类型映射
 */
public enum ShareBind {
    /**
     * The arguments are id, display name, short code, icon, unbound icon and position; getByPos
     * resolves positions 0 to 3.
     */
    WEIBO(256, "新浪微博", "sina", R.drawable.sina, R.drawable.sina_un, 0),
    QZONE(261, "QQ空间", "qq", R.drawable.qq, R.drawable.qq_un, 1),
    RENREN(259, "人人网", "renren", R.drawable.renren, R.drawable.renren_un, 2),
    KAIXIN(260, "开心网", "kaixin", R.drawable.kaixin, R.drawable.kaixin_un, 3),;

    private int id;
    private String desc;
    private String pinyin;
    private int icon;
    private int icon_un;
    private int pos;

    private ShareBind(int id, String desc, String pinyin, int icon, int icon_un, int pos) {
        this.id = id;
        this.desc = desc;
        this.pinyin = pinyin;
        this.icon = icon;
        this.icon_un = icon_un;
        this.pos = pos;
    }

    /**
     * Returns null for any position that has no constant, such as 4 or -1.
     */
    public static ShareBind getByPos(int pos) {
        return pos2Map.get(pos);
    }

    public int getPos() {
        return pos;
    }

    public int getIcon() {
        return icon;
    }

    public int getIcon_un() {
        return icon_un;
    }

    public String getDesc() {
        return desc;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getId() {
        return id;
    }

    /**
     * Map keys must be unique across constants, because a duplicate key keeps only the last
     * constant put.
     */
    private static HashMap<String, ShareBind> desc2Map = new HashMap<String, ShareBind>();
    private static HashMap<Integer, ShareBind> id2Map = new HashMap<Integer, ShareBind>();
    private static HashMap<Integer, ShareBind> pos2Map = new HashMap<Integer, ShareBind>();

    static {
        // Enum constants are created before these static initializers run, so values() is complete
        // here.
        for (ShareBind shareBind : ShareBind.values()) {
            desc2Map.put(shareBind.getDesc(), shareBind);
            id2Map.put(shareBind.getId(), shareBind);
            pos2Map.put(shareBind.getPos(), shareBind);
        }
    }
}
