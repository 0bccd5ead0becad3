/*
 * Converts Chinese text to lowercase, toneless pinyin initials with pinyin4j, using one shared
 * output format configured once when the class loads.
 */
package com.valvodor.mobile.fm.util.string;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音.
 */
public class PinyinUtil {

    /**
     * Shared by every call and set only in the static block below.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 每个汉字取拼音首字母(多音字取第一个读音), 其他字符原样保留, 如 "红心ab" 为 "hxab".
     */
    public static String cn2py(String _str) {
        // _str must not be null, since length() is called on it first.
        StringBuilder sb = new StringBuilder(_str.length());
        for (char c : _str.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // A format error only prints the stack trace; the character is then kept as it is.
                e.printStackTrace();
            }
            // pinyin4j returns null for characters that are not Chinese, so those fall through
            // unchanged.
            sb.append(py != null && py.length > 0 ? py[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
