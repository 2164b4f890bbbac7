package com.proxy.eve;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void aSongPlaysOnceStorageIsAllowedAPickedOnePlaysAndCancelStopsIt() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        device.step("play song yesterday");
        List<String> screen = device.step("yesterday");
        assertTrue(screen.toString(), screen.get(0).contains("REQUEST_PERMISSIONS"));
        device.step(":grant");
        screen = device.step("yesterday");
        assertTrue(screen.toString(), screen.contains("[eve] Now Playing Yesterday"));
        screen = device.step("play music by the band");
        assertTrue(screen.toString(), screen.contains("[service] stops MusicPlayer"));
        assertTrue(screen.toString(), screen.contains("[eve] 2 Up on Cripple Creek"));
        screen = device.step("two");
        assertTrue(screen.toString(), screen.containsAll(List.of("[eve] Now playing Up on Cripple Creek.",
                "[sound] plays /storage/emulated/0/Music/up on cripple creek.mp3")));
        screen = device.step("cancel");
        assertTrue(screen.toString(), screen.contains("[service] stops MusicPlayer"));
    }
}
