/*
 * Runs a loopback HTTP server that loads songs, users, channels and lyrics from a JSON file, then
 * answers form posts under /api as JSON objects carrying a code and a values field. Each post is
 * checked against an MD5 signature over its sorted parameters plus a secret, and posts that carry
 * a uid must also match that user's session. Other paths get generated bytes: a single-colour PNG
 * for cover, figure and avatar ids, and the request path repeated to 4096 bytes, sent as
 * audio/mpeg. Reports, shares, feedback, crashes and audio fetches build up in synchronized public
 * lists.
 */
package fmstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Replacement of the radio's API server, which cannot be had: a small HTTP server on this machine
 * that answers the methods the app posts to FmApi.API_URL, from its own data in radio-data.json,
 * and serves the covers, channel figures, avatars and audio it hands out, at URLs on its own
 * address. The app reaches it through the JVM's HTTP proxy setting. Every request is checked
 * against api_sig; user methods against uid and session. What it received (reports, shares,
 * feedback, crash reports) is kept in public lists for whoever started it.
 * Run alone: java fmstub.RadioServer [port].
 */
public class RadioServer {

    private static final String SECRET = "secret";
    /** WEIBO, QZONE, RENREN, KAIXIN: the bind ids the app knows, by the names it shares with. */
    private static final String[][] CONNECTS = {{"WEIBO", "256"}, {"QZONE", "261"}, {"RENREN", "259"}, {"KAIXIN", "260"}};

    public static class User {
        public String uid, email, name, password, session;
        public int listenCount;
        public final Set<String> liked = new LinkedHashSet<String>();
        public final Set<String> banned = new LinkedHashSet<String>();
        public final Map<String, Boolean> bind = new LinkedHashMap<String, Boolean>();
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, JSONObject> songs = new LinkedHashMap<String, JSONObject>();
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** "type:songId" of each playlist report and each history entry, in arrival order. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> shares = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> crashes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<String> audioFetches = Collections.synchronizedList(new ArrayList<String>());
    /** Version the update check reports; starts as the data file's. */
    public volatile String mobileVersion;
    private int nextUid = 800;

    public RadioServer(int port) throws Exception {
        File file = new File("stubs/server/radio-data.json");
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray s = data.getJSONArray("songs");
        for (int i = 0; i < s.length(); i++) {
            songs.put(s.getJSONObject(i).getString("id"), s.getJSONObject(i));
        }
        mobileVersion = data.getJSONObject("mobileVersion").getString("version");
        JSONArray u = data.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) {
            JSONObject o = u.getJSONObject(i);
            User user = addUser(o.getString("uid"), o.getString("email"), o.getString("name"), md5(o.getString("password")));
            user.listenCount = o.getInt("listenCount");
            for (Iterator<String> it = o.getJSONObject("bind").keys(); it.hasNext(); ) {
                String k = it.next();
                user.bind.put(k, o.getJSONObject("bind").getBoolean(k));
            }
            JSONArray liked = o.getJSONArray("liked");
            for (int j = 0; j < liked.length(); j++) {
                user.liked.add(liked.getString(j));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Address of the covers, figures, avatars and audio it hands out. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public User user(String email) {
        return users.get(email);
    }

    private User addUser(String uid, String email, String name, String pwdMd5) {
        User user = new User();
        user.uid = uid;
        user.email = email;
        user.name = name;
        user.password = pwdMd5;
        user.session = md5(uid + email + System.nanoTime());
        for (String[] c : CONNECTS) {
            user.bind.put(c[1], false);
        }
        users.put(email, user);
        return user;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "image/png";
        try {
            if (path.startsWith("/api")) {
                body = api(form(ex)).toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/audio/")) {
                audioFetches.add(path);
                body = audio(path);
                type = "audio/mpeg";
            } else if (path.matches("/(cover|figure|avatar)/\\d+\\.png")) {
                body = png(Long.parseLong(path.replaceAll("\\D", "")));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (Exception e) {
            body = ("{\"code\":500,\"values\":{\"message\":\"" + e + "\"}}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JSONObject reply(int code, Object values) throws Exception {
        return new JSONObject().put("code", code).put("values", values);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return reply(code, new JSONObject().put("message", message));
    }

    private synchronized JSONObject api(Map<String, String> p) throws Exception {
        // api_sig: the sorted keys with their values, the secret appended, MD5
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!e.getKey().equals("api_sig")) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        if (!md5(sb.append(SECRET).toString()).equals(p.get("api_sig"))) {
            return error(100, "签名错误");
        }
        String method = String.valueOf(p.get("method"));
        User user = null;
        if (p.containsKey("uid")) {
            for (User u : users.values()) {
                if (u.uid.equals(p.get("uid")) && u.session.equals(p.get("session"))) {
                    user = u;
                }
            }
            if (user == null) {
                return error(101, "会话已过期, 请重新登录");
            }
        } else if (method.startsWith("song.") && !method.equals("song.lyric") || method.startsWith("user.")
                && !method.equals("user.register") && !method.equals("user.login")) {
            return error(101, "请先登录");
        }
        switch (method) {
            case "radio.channelsVersion":
                return reply(0, new JSONObject().put("version", data.getString("channelsVersion"))
                        .put("newChannels", data.getString("newChannels")).put("updateChannels", data.getString("updateChannels")));
            case "radio.channels":
                return reply(0, channels());
            case "radio.version":
                return reply(0, new JSONObject().put("mobileVersion", new JSONObject(data.getJSONObject("mobileVersion").toString())
                        .put("version", mobileVersion)));
            case "radio.playlist":
                return reply(0, new JSONObject().put("song", playlist(p, user)));
            case "song.lyric": {
                String content = data.getJSONObject("lyrics").optString(p.get("lyricId"), null);
                return content == null ? error(404, "没有歌词")
                        : reply(0, new JSONObject().put("lyric", new JSONObject().put("content", content)));
            }
            case "song.like":
                for (String id : p.get("resources").split(",")) {
                    if (songs.containsKey(id)) {
                        user.liked.add(id);
                    }
                }
                return reply(0, new JSONObject());
            case "song.likedSongs": {
                JSONArray list = new JSONArray();
                for (String id : user.liked) {
                    list.put(song(songs.get(id), user));
                }
                return reply(0, new JSONObject().put("songs", list));
            }
            case "song.share": {
                String bindId = null;
                for (String[] c : CONNECTS) {
                    if (c[0].equals(p.get("connect"))) {
                        bindId = c[1];
                    }
                }
                if (bindId == null || !Boolean.TRUE.equals(user.bind.get(bindId))) {
                    return error(3, "尚未绑定");
                }
                shares.add(p.get("connect") + ":" + p.get("songId") + ":" + p.get("content"));
                return reply(0, new JSONObject());
            }
            case "user.register": {
                if (users.containsKey(p.get("email"))) {
                    return error(1, "该邮箱已被注册");
                }
                addUser(String.valueOf(nextUid++), p.get("email"), p.get("name"), p.get("password"));
                return reply(0, new JSONObject());
            }
            case "user.login": {
                User u = users.get(p.get("account"));
                if (u == null || !u.password.equals(p.get("password"))) {
                    return error(2, "邮箱或密码错误");
                }
                return reply(0, new JSONObject().put("uid", u.uid).put("session", u.session).put("name", u.name)
                        .put("email", u.email).put("normalHead", base() + "/avatar/" + u.uid + ".png")
                        .put("bindList", new JSONObject(u.bind).toString()).put("userCount", count(u).toString()));
            }
            case "user.bindList":
                return reply(0, new JSONObject(user.bind));
            case "user.unBind":
                user.bind.put(p.get("connect"), false);
                return reply(0, new JSONObject());
            case "user.count":
                return reply(0, new JSONObject().put("userCount", count(user).toString()));
            case "user.localSongs":
                return musicCard(p.get("songs"));
            case "radio.feedBack":
                feedbacks.add(p.get("content"));
                return reply(0, new JSONObject());
            case "radio.crash":
                crashes.add(p);
                return reply(0, new JSONObject());
            default:
                return error(404, "未知方法 " + method);
        }
    }

    private JSONObject count(User u) throws Exception {
        return new JSONObject().put("play_song_count", 0).put("listen_song_count", u.listenCount)
                .put("like_song_count", u.liked.size());
    }

    private JSONObject channels() throws Exception {
        // by fm, then one group a category, each with its rank and channels
        JSONObject values = new JSONObject();
        JSONArray all = data.getJSONArray("channels");
        for (int fm = 0; fm < 3; fm++) {
            Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (c.getInt("fm") != fm) {
                    continue;
                }
                JSONObject group = groups.get(c.getString("category"));
                if (group == null) {
                    group = new JSONObject().put("rank", c.getInt("categoryRank")).put("channels", new JSONArray());
                    groups.put(c.getString("category"), group);
                }
                String figure = base() + "/figure/" + c.getLong("id") + ".png";
                group.getJSONArray("channels").put(new JSONObject().put("id", c.getLong("id")).put("category", c.getString("category"))
                        .put("name", c.getString("name")).put("rank", c.getInt("rank")).put("desc", c.getString("desc"))
                        .put("bigFigure", figure).put("smallFigure", figure).put("hundredFigure", figure));
            }
            values.put(String.valueOf(fm), new JSONArray(groups.values()));
        }
        return values;
    }

    /**
     * Records the report and the history it carries, applies like, unlike and ban, and answers the
     * songs of the channel that follow the reported one, banned ones left out (the reported one
     * too, unless it is the only one).
     */
    private JSONArray playlist(Map<String, String> p, User user) throws Exception {
        String type = p.get("t");
        String current = p.get("s");
        reports.add(type + ":" + current);
        for (String h : p.get("h").split(",")) {
            if (h.contains(":")) {
                reports.add(h.substring(h.indexOf(':') + 1) + ":" + h.substring(0, h.indexOf(':')));
            }
        }
        if (user != null && songs.containsKey(current)) {
            if (type.equals("l")) {
                user.liked.add(current);
            } else if (type.equals("u")) {
                user.liked.remove(current);
            } else if (type.equals("h")) {
                user.liked.remove(current);
                user.banned.add(current);
            } else if (type.equals("o")) {
                user.listenCount++;
            }
        }
        long channel = Long.parseLong(p.get("c"));
        List<String> list = new ArrayList<String>();
        for (JSONObject s : songs.values()) {
            String id = s.getString("id");
            boolean in = channel == 1 ? user != null && user.liked.contains(id)
                    : channel == 0 ? user != null : s.getJSONArray("channels").toString().contains(String.valueOf(channel));
            if (in && (user == null || !user.banned.contains(id))) {
                list.add(id);
            }
        }
        int start = list.indexOf(current) + 1;
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.size() && result.length() < 5; i++) {
            String id = list.get((start + i) % list.size());
            if (!id.equals(current)) {
                result.put(song(songs.get(id), user));
            }
        }
        // a channel whose only song is the reported one plays it again
        if (result.length() == 0 && list.contains(current)) {
            result.put(song(songs.get(current), user));
        }
        return result;
    }

    private JSONObject song(JSONObject s, User user) throws Exception {
        String id = s.getString("id");
        return new JSONObject().put("id", id).put("name", s.getString("name")).put("artistName", s.getString("artistName"))
                .put("albumName", s.getString("albumName")).put("albumId", s.getString("albumId"))
                .put("lyricId", s.getString("lyricId")).put("kind", s.getInt("kind"))
                .put("bigCover", base() + "/cover/" + s.getString("albumId") + ".png").put("mp3", base() + "/audio/" + id + ".mp3")
                .put("liked", String.valueOf(user != null && user.liked.contains(id)));
    }

    /** The card: how many songs were sent and the artist most of them are by. */
    private JSONObject musicCard(String sent) throws Exception {
        Map<String, Integer> artists = new HashMap<String, Integer>();
        List<String> ids = new ArrayList<String>();
        String top = null;
        int count = 0;
        for (String entry : sent == null ? new String[0] : sent.split(";")) {
            String[] f = entry.split(":");
            if (f.length < 2) {
                continue;
            }
            count++;
            int n = artists.containsKey(f[0]) ? artists.get(f[0]) + 1 : 1;
            artists.put(f[0], n);
            if (top == null || n > artists.get(top)) {
                top = f[0];
            }
            for (JSONObject s : songs.values()) {
                if (s.getString("name").equals(f[1]) && s.getString("artistName").equals(f[0])) {
                    ids.add(s.getString("id"));
                }
            }
        }
        if (top == null) {
            return error(1, "亲, 您的红心歌曲不够多哦~");
        }
        String card = "我的音乐名片\n红心歌曲 " + count + " 首\n最爱的歌手: " + top;
        return reply(0, new JSONObject().put("r", card).put("songIds", String.join(",", ids)));
    }

    /** A short file made from the song id. */
    private static byte[] audio(String path) {
        byte[] id = path.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[4096];
        for (int i = 0; i < out.length; i++) {
            out[i] = id[i % id.length];
        }
        return out;
    }

    /** A 16x16 PNG of one colour made from the id. */
    static byte[] png(long id) throws IOException {
        int w = 16;
        byte[] rgb = {(byte) (id * 37 % 200 + 30), (byte) (id * 91 % 200 + 30), (byte) (id * 53 % 200 + 30)};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        int len = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, len));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
        out.write(new byte[]{(byte) (d.length >>> 24), (byte) (d.length >>> 16), (byte) (d.length >>> 8), (byte) d.length});
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(d);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(d);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        RadioServer server = new RadioServer(args.length > 0 ? Integer.parseInt(args[0]) : 8780);
        System.out.println("radio server replacement on " + server.base() + " (point http.proxyHost/http.proxyPort at it)");
    }
}
