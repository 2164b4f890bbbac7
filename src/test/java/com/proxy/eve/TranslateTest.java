/*
 * Checks three answers to a translation request: with the target language in the sentence Eve
 * replies at once; without it she asks which language and takes the next message as the answer; a
 * pair with no translation gets a failure line.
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
public class TranslateTest {

    @Test
    public void translationShowsAtOnceOrAfterTheLanguageIsAskedAndFailsToARandomReply() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        List<String> screen = device.step("translate good morning into spanish");
        assertTrue(screen.toString(), screen.contains("[eve] buenos días"));
        screen = device.step("translate good morning");
        assertTrue(screen.toString(), screen.contains("[eve] Which language would you like me to translate into?"));
        screen = device.step("spanish");
        assertTrue(screen.toString(), screen.contains("[eve] buenos días"));
        // The stand-in has no English-French pair.
        screen = device.step("translate good morning into french");
        // The failure line is picked at random, so the test only checks that the reply, stripped
        // of its "[eve] " prefix, is one of the ChatBotFailureList values.
        String reply = screen.get(screen.size() - 1).replace("[eve] ", "");
        assertTrue(screen.toString(), new StringList().ChatBotFailureList().containsValue(reply));
    }
}
