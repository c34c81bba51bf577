package pinyin;

import android.icu.text.Transliterator;

/**
 * Pinyin of a name (Han characters spelled in Latin letters, upper case, no tone marks), for the
 * A–Z sections of the contact list.
 */
public abstract class PinyinUtils {

    private static Transliterator transliterator;

    public static synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");
        }
        return transliterator.transliterate(text).trim();
    }
}
