/*
 * "tweet hello" opens the editor dialog, and Speak plus ":say" fills its field. Post passes
 * through the Twitter sign-in web view, which closes before Eve confirms. The status that
 * TwitterService received last must equal the spoken words.
 */
package com.proxy.eve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import phone.Device;
import server.TwitterService;

/** A tweet through the editor, its microphone and Twitter's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    @Test
    public void spokenWordsArePostedAfterTheSignIn() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        device.step("tweet hello");
        device.step(":press Speak");
        List<String> screen = device.step(":say hello world");
        // The field holds only the spoken words, not the "hello" from the command.
        assertTrue(screen.toString(), screen.contains("[dialog] field: hello world | [Speak] | [Post] | [Cancel]"));
        screen = device.step(":press Post");
        assertTrue(screen.toString(), screen.contains("[screen] TwitterWebviewActivity closed"));
        assertTrue(screen.toString(), screen.contains("[eve] Posted to twitter."));
        assertEquals("hello world", TwitterService.statuses.get(TwitterService.statuses.size() - 1));
    }
}
