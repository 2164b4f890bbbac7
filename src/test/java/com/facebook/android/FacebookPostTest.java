/*
 * Drives the assistant through a simulated phone to check Facebook posting. The first post signs
 * in and later posts reuse that session. A post command with no message makes the assistant ask
 * for one, and the next reply is posted. A second test saves a session with SessionStore and
 * checks that restore accepts it while its expiry is ahead and refuses it once the expiry has
 * passed.
 */
package com.facebook.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class FacebookPostTest {

    @Test
    public void postSignsInOnceThenReusesTheSessionAndAsksForMissingWords() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        List<String> screen = device.step("post on facebook hello world");
        // Sound lines are dropped before comparing, so the exact-list assertion checks only the
        // Facebook, user and assistant lines and their order.
        screen.removeIf(line -> line.startsWith("[sound]"));
        assertEquals(Arrays.asList("[facebook] signed in", "[facebook] wall post \" hello world\"",
                "[you] \"post on facebook hello world\"", "[eve] Message posted to your Facebook wall."), screen);
        screen = device.step("post on facebook");
        assertTrue(screen.toString(), screen.contains("[eve] What would you like to post on Facebook?"));
        screen = device.step("see you");
        screen.removeIf(line -> line.startsWith("[sound]"));
        // This exact list has no "signed in" line, so the second post must reuse the session from
        // the first.
        assertEquals(Arrays.asList("[facebook] wall post \"see you\"", "[you] \"see you\"",
                "[eve] Message posted to your Facebook wall."), screen);
    }

    @Test
    public void restoreGivesBackASavedSessionButNotAnExpiredOne() {
        Context context = RuntimeEnvironment.getApplication();
        Facebook saved = new Facebook("app");
        saved.setAccessToken("token");
        saved.setAccessExpires(System.currentTimeMillis() + 60_000);
        SessionStore.save(saved, context);
        Facebook restored = new Facebook("app");
        assertTrue(SessionStore.restore(restored, context));
        assertEquals("token", restored.getAccessToken());
        // Moving the expiry one millisecond into the past and saving again makes the next restore
        // return false.
        saved.setAccessExpires(System.currentTimeMillis() - 1);
        SessionStore.save(saved, context);
        assertFalse(SessionStore.restore(new Facebook("app"), context));
    }
}
