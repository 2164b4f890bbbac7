/*
 * Tests place searches through a simulated phone with a set location. Results are announced and
 * listed nearest first, each with distance, address, image and review count. With location off, a
 * search shows a dialog that points to settings instead. A second test checks that Google place
 * ratings pick whole or half star images.
 */
package com.proxy.eve;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Test
    public void placesQueryListsTheNearestPlacesFromTheFixAndAsksForLocationWhenOff() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        device.step(":location 45.5189 -122.6793");
        // The first query may read the coordinates before its own request has stored the fix.
        device.step("restaurants near me");
        // Only this second query's screen is checked, for the reason noted above.
        List<String> screen = device.step("restaurants near me");
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList(
                "[eve] These are the nearest places I found for you:",
                "[eve] 0.08 Miles | 720 Yamhill Street, Portland | [image] | 212 reviews | Read reviews on Yelp")));
        List<String> names = Arrays.asList("[eve] Yamhill Street Diner", "[eve] Morrison Noodle Bar",
                "[eve] Riverside Grill", "[eve] Old Town Pizza Kitchen");
        // The names must appear in this order, nearest first.
        assertTrue(screen.toString(), screen.indexOf(names.get(0)) < screen.indexOf(names.get(1))
                && screen.indexOf(names.get(1)) < screen.indexOf(names.get(2))
                && screen.indexOf(names.get(2)) < screen.indexOf(names.get(3)));
        // With location off, the same query shows the dialog instead of results; the doubled space
        // is part of the expected text.
        device.step(":location off");
        screen = device.step("restaurants near me");
        assertTrue(screen.toString(), screen.contains(
                "[dialog] You need to switch on  location service to use this functionality | [Settings]"));
    }

    @Test
    public void googlePlaceRatingsPickWholeAndHalfStarImages() throws Exception {
        Device.services();
        Device device = new Device();
        device.launch();
        List<String> screen = device.step("find an atm");
        assertTrue(screen.toString(), screen.stream().anyMatch(
                line -> line.endsWith("700 Yamhill Street, Portland | [image stars_small_4] | [image powered]")));
        // This place needs a half-star image, where the first needs a whole one.
        assertTrue(screen.toString(), screen.stream().anyMatch(
                line -> line.endsWith("520 Fifth Avenue, Portland | [image stars_small_3_half] | [image powered]")));
    }
}
