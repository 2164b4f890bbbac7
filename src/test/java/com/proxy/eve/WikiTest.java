/*
 * Asks about a known subject and checks the first and last sentences of the reply, taken from the
 * shortened article; then asks about an unknown one and expects one of the bot's failure lines.
 */
package com.proxy.eve;

import static org.junit.Assert.assertTrue;

import com.proxy.utils.StringList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class WikiTest {

    @Test
    public void aSubjectIsAnsweredWithItsShortenedArticleAndAnUnknownOneFallsBack() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        List<String> screen = device.step("tell me about the Moon");
        assertTrue(screen.toString(), screen.get(screen.size() - 1).startsWith("[eve] The Moon is Earth's only natural satellite.")
                && screen.get(screen.size() - 1).endsWith("locked its rotation to its orbit."));
        screen = device.step("who is a quasar");
        // substring(6) strips the "[eve] " prefix before the lookup.
        assertTrue(screen.toString(), new StringList().ChatBotFailureList().containsValue(screen.get(screen.size() - 1).substring(6)));
    }
}
