/*
 * Decodes one Yelp business from JSON and checks that its distance of 1609.344 meters, one mile,
 * comes out as "1.00" and that the one-line address array becomes plain text.
 */
package com.proxy.yelp;

import static org.junit.Assert.assertEquals;

import com.proxy.utils.AlphaData;
import com.proxy.utils.AlphaList;

import org.junit.Test;

public class YelpObjectConstructorTest {

    @Test
    public void metersBecomeMilesAndTheAddressArrayBecomesText() {
        AlphaList list = new YelpObjectConstructor().YelpJsonDecode("{\"businesses\":[{\"name\":\"Diner\","
                + "\"distance\":1609.344,\"location\":{\"address\":[\"12 Oak Street\"]},\"image_url\":\"\"}]}",
                "food", new AlphaList());
        AlphaData place = list.alphaDataList.get(0);
        assertEquals("1.00", place.distance);
        assertEquals("12 Oak Street", place.address);
    }
}
