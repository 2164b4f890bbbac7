/*
 * Checks how CheckQuery classifies queries. A translation request yields action type 10, the text
 * to translate and a language code, whether or not it starts with "translate", with "to" or
 * "into", in any casing and with a trailing period. A capitalized music request is still an
 * action, and its stored string is lowercase.
 */
package com.proxy.businessobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckQueryTest {

    @Test
    public void translationsKeepTheTextAndTakeTheLanguageCode() {
        assertTranslation("translate hello to french", "hello", "fr");
        // "chinese simplified" and plain "chinese" both map to zh-CN.
        assertTranslation("translate good morning into chinese simplified", "good morning", "zh-CN");
        assertTranslation("good morning into spanish.", "good morning", "es");
        assertTranslation("translate hello into chinese", "hello", "zh-CN");
        assertTranslation("Translate hello into French.", "hello", "fr");
        assertTranslation("Good morning into Spanish.", "good morning", "es");
    }

    @Test
    public void aCapitalizedMusicQueryIsAnAction() {
        CheckQuery checkQuery = new CheckQuery();
        assertTrue(checkQuery.getActionsStatus("Play Song Yesterday", RuntimeEnvironment.getApplication()));
        assertEquals("yesterday", checkQuery.actionString.trim());
    }

    private void assertTranslation(String query, String text, String language) {
        CheckQuery checkQuery = new CheckQuery();
        // A null context is passed, so translations must be recognized without one.
        assertTrue(query, checkQuery.getActionsStatus(query, null));
        assertEquals(10, checkQuery.actionType);
        assertEquals(text, checkQuery.actionString);
        assertEquals(language, checkQuery.translationLanguage);
    }
}
