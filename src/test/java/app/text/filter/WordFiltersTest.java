/*
 * Sets each word list as a system property and nulls the matching singleton so getInstance
 * rebuilds from it, then calls the filter. The teardown clears all three properties and instances
 * so no list leaks into another test.
 */
package app.text.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat filters as the chat screens call them: word lists come from SecurityUtils settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WordFiltersTest {

    @After
    public void tearDown() {
        System.clearProperty("security.securityFilterWord");
        System.clearProperty("security.filterWord");
        System.clearProperty("security.transactionRiskWord");
        SensitiveWordFilter.instance = null;
        SensitiveWordReplacer.instance = null;
        RiskWordFilter.instance = null;
    }

    @Test
    public void sensitiveFilterBlocksListedWordAnywhereInText() {
        // Lists are separated by pipes, and evil still matches when punctuation follows it.
        System.setProperty("security.securityFilterWord", "bad|evil");
        SensitiveWordFilter.instance = null;
        assertTrue(SensitiveWordFilter.getInstance().containsSensitiveWord("this is so evil!"));
        assertFalse(SensitiveWordFilter.getInstance().containsSensitiveWord("all good here"));
    }

    @Test
    public void replacerMasksEachListedWordWithStars() {
        System.setProperty("security.filterWord", "bad|evil");
        SensitiveWordReplacer.instance = null;
        // Each match becomes one star per character: bad gives three stars and evil gives four.
        assertEquals("a *** and **** day", SensitiveWordReplacer.getInstance().filter("a bad and evil day"));
        assertEquals("", SensitiveWordReplacer.getInstance().filter(""));
    }

    @Test
    public void riskFilterUsesTheTransactionList() {
        System.setProperty("security.transactionRiskWord", "transfer");
        RiskWordFilter.instance = null;
        assertTrue(RiskWordFilter.getInstance().containsRiskWord("please transfer money"));
        assertFalse(RiskWordFilter.getInstance().containsRiskWord("hello"));
    }

    @Test
    public void privacyMaskerHidesPhoneNumbersAndContactWords() {
        // The phone number and the word weixin each become two stars. With the flag true, a whole
        // text holding wx becomes four stars.
        assertEquals("call me ** now", PrivacyMasker.maskContact("call me 13812345678 now", false));
        assertEquals("**", PrivacyMasker.maskContact("weixin", false));
        assertEquals("****", PrivacyMasker.maskContact("my wx is abc", true));
        // A digit run inside a url is left alone, even with the flag set.
        assertEquals("see http://x/13812345678", PrivacyMasker.maskContact("see http://x/13812345678", true));
        assertEquals("hello", PrivacyMasker.maskContact("hello", true));
    }
}
