package com.proxy.businessobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckQueryTest {

    @Test
    public void translationsKeepTheTextAndTakeTheLanguageCode() {
        assertTranslation("translate hello to french", "hello", "fr");
        assertTranslation("translate good morning into chinese simplified", "good morning", "zh-CN");
        assertTranslation("good morning into spanish.", "good morning", "es");
    }

    private void assertTranslation(String query, String text, String language) {
        CheckQuery checkQuery = new CheckQuery();
        assertTrue(query, checkQuery.getActionsStatus(query, null));
        assertEquals(10, checkQuery.actionType);
        assertEquals(text, checkQuery.actionString);
        assertEquals(language, checkQuery.translationLanguage);
    }
}
