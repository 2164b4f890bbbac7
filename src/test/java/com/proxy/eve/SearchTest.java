/*
 * Checks that a search naming a site opens that site's search URL in the browser and answers when
 * the user comes back. A search with no terms asks for them and uses the next reply as the query.
 */
package com.proxy.eve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import phone.Device;

/** Searches in the browser, and the answer on coming back from it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchOpensTheBrowserAndAnswersOnComingBack() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        // The whole list is compared, so the open intent must be this step's only output.
        assertEquals(Arrays.asList("[opens] android.intent.action.VIEW https://www.youtube.com/results?search_query=piano"),
                device.step("search youtube for piano"));
        List<String> screen = device.step(":back");
        assertTrue(screen.toString(), screen.contains("[eve] I hope you found what you were looking for."));
        assertTrue(device.step("search google for").contains("[eve] What would you like to search for?"));
        assertEquals(Arrays.asList("[opens] android.intent.action.VIEW http://www.google.com/search?q=cats"),
                device.step("cats"));
    }
}
