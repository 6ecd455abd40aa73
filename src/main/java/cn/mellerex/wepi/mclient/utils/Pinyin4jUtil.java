/*
 * Converts Chinese text to lowercase pinyin without tone marks, one character at a time, using
 * pinyin4j. ü is written as v.
 */
package cn.mellerex.wepi.mclient.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class Pinyin4jUtil {

    /**
     * 转成全拼（小写、无声调），如 "张三" 得到 "zhangsan"；非汉字原样保留（字母转小写），多音字取第一个读音
     */
    public static String converterToSpell(String chines) {
        if (chines == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] pinyins = null;
            // Only characters above 128 are looked up. ASCII characters skip pinyin4j and are
            // copied in lowercase.
            if (c > 128) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A rejected format combination is treated like a character with no reading,
                    // so the character is copied as it is.
                    pinyins = null;
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // For a character with several readings, the first one pinyin4j returns is used,
                // whatever the context. Characters with no reading, such as punctuation, fall to
                // the else branch.
                sb.append(pinyins[0]);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
