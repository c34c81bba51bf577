package crypto;

import pinyin.PinyinUtils;

/**
 * Pinyin forms of a contact's name for sorting and searching: the full spelling without spaces,
 * and the abbreviation made of each syllable's first letter (its first character is the list's
 * section header).
 */
public class RoomIdFetcher {

    /** "张三" gives "ZHANGSAN". */
    public static String toPinyin(String text) {
        return PinyinUtils.toPinyin(text).replace(" ", "");
    }

    /** "张三" gives "ZS"; a Latin word keeps only its first letter. */
    public static String toPinyinAbbr(String text) {
        StringBuilder abbr = new StringBuilder();
        for (String syllable : PinyinUtils.toPinyin(text).split("\\s+")) {
            if (!syllable.isEmpty()) {
                abbr.append(syllable.charAt(0));
            }
        }
        return abbr.toString();
    }
}
