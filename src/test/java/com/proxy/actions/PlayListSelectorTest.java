/*
 * Checks the playlist search against the device's media once reading storage is granted. Untitled
 * tracks are listed under their album, or else their artist. A match keeps at most ten tracks, a
 * blank query finds nothing, and only songs are listed.
 */
package com.proxy.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.proxy.utils.AlphaList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class PlayListSelectorTest {

    @Test
    public void untitledTracksTakeTheAlbumElseTheArtistAndTenAtMostAreKept() {
        new Device();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The query is padded with spaces and the names are compared in order, so the match must
        // survive the padding and the listing order is checked.
        List<String> names = new PlayListSelector().PlaySongsFromAPlaylist(app, " The Band ", new AlphaList())
                .contactdetlist.stream().map(track -> track.name).collect(Collectors.toList());
        assertEquals(List.of("The Weight", "Up on Cripple Creek", "Ophelia", "Live Tapes", "The Band"), names);
        assertEquals(10, new PlayListSelector().PlaySongsFromAPlaylist(app, "abbey road", new AlphaList()).contactdetlist.size());
        assertEquals(0, new PlayListSelector().PlaySongsFromAPlaylist(app, " ", new AlphaList()).contactdetlist.size());
        // A ringtone's title or album matches, but only songs are listed.
        assertEquals(0, new PlayListSelector().PlaySongsFromAPlaylist(app, "classic", new AlphaList()).contactdetlist.size());
    }
}
