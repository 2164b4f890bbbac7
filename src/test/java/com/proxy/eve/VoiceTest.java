/*
 * Covers both ways the microphone turns speech into a question. With a recogniser, ":mic" opens
 * the RECOGNIZE_SPEECH intent and the said text comes back into the upper field. Without one,
 * ":mic" records, ":say" speaks, and a second ":mic" yields the recognised text. Either way the
 * text is then asked as the user's message.
 */
package com.proxy.eve;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void theRecogniserHearsTheQuestionAndItIsAsked() throws Exception {
        Device device = device();
        device.step(":recognizer on");
        assertTrue(device.step(":mic").get(0).startsWith("[opens] android.speech.action.RECOGNIZE_SPEECH"));
        List<String> screen = device.step(":say what is the time");
        // The recognised text ends in a space and is asked with it.
        assertTrue(screen.toString(), screen.contains("[upper field] what is the time "));
        assertTrue(screen.toString(), screen.contains("[you] \"what is the time \""));
    }

    @Test
    public void withoutARecogniserTheRecordingIsRecognisedAndAsked() throws Exception {
        Device device = device();
        device.step(":mic");
        device.step(":say what time is it");
        List<String> screen = device.step(":mic");
        // substring(14) drops the 14-character "[upper field] " prefix.
        String heard = screen.stream().filter(line -> line.startsWith("[upper field] ")).findFirst().get().substring(14);
        // What the recogniser makes of the synthetic voice may differ between machines; it is asked.
        assertTrue(screen.toString(), !heard.trim().isEmpty());
        assertTrue(screen.toString(), screen.contains("[you] \"" + heard + "\""));
    }

    static Device device() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        return device;
    }
}
