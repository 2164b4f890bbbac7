/*
 * Checks that launching shows the TalkToEve screen and that a typed question is echoed as the
 * user's quoted line.
 */
package com.proxy.eve;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheAssistantAndShowsATypedQuestion() throws Exception {
        Device.services();
        Device device = new Device();
        List<String> screen = device.launch();
        assertTrue(screen.toString(), screen.contains("[screen] TalkToEve"));
        screen = device.step("how far is the moon");
        assertTrue(screen.toString(), screen.contains("[you] \"how far is the moon\""));
    }
}
