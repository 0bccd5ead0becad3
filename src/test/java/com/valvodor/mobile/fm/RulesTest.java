/*
 * Checks three rules with plain JUnit and no Android runtime: lyric parsing and lookup by time,
 * UTF-8 form encoding of a parameter map, and the pinyin initials of Chinese text.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;

import com.valvodor.mobile.fm.model.Lyric;
import com.valvodor.mobile.fm.network.UrlUtil;
import com.valvodor.mobile.fm.util.string.PinyinUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/** The rules the jobs rest on: lyric timing, the form FmApi posts, pinyin initials. */
public class RulesTest {

    @Test
    public void lyric_linesInTimeOrder_severalTimesALine_tagsWithoutTimeLeftOut() {
        Lyric lyric = new Lyric();
        // The input mixes CRLF and LF endings, a tag with no time, and one line with two times. So
        // the list holds four sentences sorted by time (1.05 s, 10.5 s, 20 s, 60.05 s), and the
        // one at 60.05 s repeats the first text.
        lyric.parseLyric("[ti:歌名]\r\n[00:10.5]第二句\n[00:01.05][01:00.050]第一句\n[00:20]第三句");
        assertEquals(Arrays.asList("第一句", "第二句", "第三句", "第一句"), lyric.getContentList());

        assertEquals(0, lyric.getSentenceIndexInTime(0));
        // 10499 ms still falls before the second line at 10.5 s, and 10500 is its exact start. So
        // a boundary belongs to the later line, and time 0, before any line, maps to index 0.
        assertEquals(0, lyric.getSentenceIndexInTime(10499));
        assertEquals(1, lyric.getSentenceIndexInTime(10500));
        assertEquals(2, lyric.getSentenceIndexInTime(59999));
        assertEquals(3, lyric.getSentenceIndexInTime(60050));

        lyric.parseLyric(null);
        assertEquals(0, lyric.getContentList().size());
    }

    @Test
    public void query_isUtf8FormEncoded() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", "我在听 a&b=c");
        params.put("h", "");
        // HashMap order is not fixed, so the pairs are compared as a set. A space becomes '+', '&'
        // and '=' are escaped, and an empty value still gives "h=".
        assertEquals(new HashSet<String>(Arrays.asList("content=%E6%88%91%E5%9C%A8%E5%90%AC+a%26b%3Dc", "h=")),
                new HashSet<String>(Arrays.asList(UrlUtil.buildQuery(params).split("&"))));
    }

    @Test
    public void pinyin_initialsOfChineseCharacters_othersKept() {
        assertEquals("hxpd", PinyinUtil.cn2py("红心频道"));
        // Digits and Latin letters pass through as they are, while each Chinese character becomes
        // one lowercase initial.
        assertEquals("y2a", PinyinUtil.cn2py("月2a"));
    }
}
