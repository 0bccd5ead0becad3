/*
 * Parses timed lyric text into sentences sorted by start time in milliseconds, then answers which
 * sentence is current at a playback position. parseLyric replaces the list, and getContentList and
 * getSentenceIndexInTime both read it, so the indexes they use line up.
 */
package com.valvodor.mobile.fm.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词: 解析 "[mm:ss.xx]歌词" 格式的文本, 一行可以带多个时间标签.
 * 没有时间标签的行(如 [ti:...]) 被忽略.
 */
public class Lyric {

    /**
     * Groups: minutes, seconds, and an optional fraction after a dot or colon.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private final List<Sentence> sentences = new ArrayList<Sentence>();

    private static class Sentence implements Comparable<Sentence> {
        final int time;
        final String content;

        Sentence(int _time, String _content) {
            time = _time;
            content = _content;
        }

        @Override
        public int compareTo(Sentence _other) {
            return time < _other.time ? -1 : (time == _other.time ? 0 : 1);
        }
    }

    /**
     * 解析歌词, 之前的内容被清除. 句子按时间排序, 时间相同的保持原来的顺序.
     */
    public void parseLyric(String _lyric) {
        sentences.clear();
        if (_lyric == null) {
            return;
        }
        for (String line : _lyric.split("\r?\n")) {
            Matcher m = TIME_TAG.matcher(line);
            List<Integer> times = new ArrayList<Integer>();
            int end = 0;
            // Only tags packed at the very start of the line count; the first tag that is not
            // adjacent ends the loop and stays in the text. Example: "[00:12.5][01:02]Hi" gives
            // times 12500 and 62000, both with the content "Hi".
            while (m.find() && m.start() == end) {
                // 小数部分按毫秒补齐: "5" 为 500 ms, "05" 为 50 ms, "050" 为 50 ms.
                String frac = m.group(3) == null ? "0" : m.group(3);
                // Longer fractions are cut to three digits, so "123456" gives 123 ms.
                int ms = Integer.parseInt((frac + "00").substring(0, 3));
                times.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000 + ms);
                end = m.end();
            }
            String content = line.substring(end).trim();
            for (Integer t : times) {
                // A line with tags but no words still yields an empty sentence; a line with no
                // leading tag adds nothing.
                sentences.add(new Sentence(t, content));
            }
        }
        Collections.sort(sentences);
    }

    /**
     * 按时间顺序的歌词句子.
     */
    public List<String> getContentList() {
        List<String> list = new ArrayList<String>(sentences.size());
        for (Sentence s : sentences) {
            list.add(s.content);
        }
        return list;
    }

    /**
     * 在 _ms 毫秒时正在唱的句子的序号; 第一句之前为 0.
     */
    public int getSentenceIndexInTime(int _ms) {
        int index = 0;
        // Linear scan over the sorted list. With times 1000, 5000 and 9000 and _ms 6000, it
        // returns 1; an empty lyric also returns 0.
        for (int i = 0; i < sentences.size(); i++) {
            if (sentences.get(i).time > _ms) {
                break;
            }
            index = i;
        }
        return index;
    }
}
