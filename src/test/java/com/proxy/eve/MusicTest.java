/*
 * Tests music through a simulated phone. A song request needs the storage permission before it
 * plays. A new artist request stops the running player and lists that artist's tracks, a pick by
 * number word plays its file, and cancel stops the player service. A second test builds
 * MusicPlayer directly and checks that destroying it leaves its MediaPlayer in the END state that
 * release produces.
 */
package com.proxy.eve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.proxy.actions.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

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
        // Before the grant, the first line is a permission request instead of playback.
        assertTrue(screen.toString(), screen.get(0).contains("REQUEST_PERMISSIONS"));
        device.step(":grant");
        screen = device.step("yesterday");
        assertTrue(screen.toString(), screen.contains("[eve] Now Playing Yesterday"));
        screen = device.step("play music by the band");
        assertTrue(screen.toString(), screen.contains("[service] stops MusicPlayer"));
        assertTrue(screen.toString(), screen.contains("[eve] 2 Up on Cripple Creek"));
        // "two" picks the second listed track, and its file path is played.
        screen = device.step("two");
        assertTrue(screen.toString(), screen.containsAll(List.of("[eve] Now playing Up on Cripple Creek.",
                "[sound] plays /storage/emulated/0/Music/up on cripple creek.mp3")));
        screen = device.step("cancel");
        assertTrue(screen.toString(), screen.contains("[service] stops MusicPlayer"));
    }

    @Test
    public void theStoppedPlayerReleasesItsMediaPlayer() {
        new Device();
        ServiceController<MusicPlayer> player = Robolectric.buildService(MusicPlayer.class,
                new Intent().putExtra("filename", "/storage/emulated/0/Music/yesterday.mp3")).create().startCommand(0, 1);
        MediaPlayer media = player.get().mpObject;
        player.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }
}
