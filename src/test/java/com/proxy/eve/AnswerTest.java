/*
 * Checks that a typed arithmetic question shows a Result pod with an image and plays speech whose
 * reported text is the spoken summary.
 */
package com.proxy.eve;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

    @Test
    public void aTypedQuestionIsAnsweredOnScreenAndAloud() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        List<String> screen = device.step("what is 12 times 7");
        String shown = String.join("\n", screen);
        assertTrue(shown, screen.contains("[eve] Result") && screen.contains("[eve] [image]"));
        // Byte count and duration vary, so the regex accepts any values; (?s) lets .* span the
        // joined lines.
        assertTrue(shown, shown.matches("(?s).*\\[sound\\] plays speech audio \\(\\d+ bytes, \\S+ s\\) saying \"12 times 7\\. 84\\.\".*"));
    }
}
