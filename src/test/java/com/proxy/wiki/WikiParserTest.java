/*
 * Feeds WikiParser hand-written API XML, which parse() wraps in <api><query>, and checks the
 * summary, full text and title that it picks.
 */
package com.proxy.wiki;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class WikiParserTest {

    static WikiParser parse(String pages) {
        return new WikiParser(new ByteArrayInputStream(("<api><query>" + pages + "</query></api>").getBytes()), "q");
    }

    @Test
    public void anExtractIsCutAtTheFirstFullStopAfter200Characters() {
        String x = "x".repeat(200);
        // Parentheses and the semicolon are dropped, leaving two spaces after Ada, and the text is
        // cut at the first full stop after 200 characters, which is kept.
        assertEquals("Ada  was " + x + ".", parse("<pages><page><title>Ada</title><extract>Ada () was; " + x
                + ". Later. More</extract></page></pages>").listData.textSummary);
    }

    @Test
    public void aPageWithoutExtractIsSkippedAndParsingStopsAtTheFirstUsableOne() {
        WikiParser parser = parse("<pages><page missing=\"\"><title>None</title></page></pages>"
                + "<pages><page><title>Moon</title><extract>The Moon</extract></page></pages>"
                + "<pages><page><title>Sun</title><extract>The Sun</extract></page></pages>");
        // The page without an extract is skipped, a full stop is added to "The Moon", and the Sun
        // page is never read.
        assertEquals("The Moon.", parser.listData.textFull);
        assertEquals("Moon", parser.title);
    }

    @Test
    public void parsingStopsAtMalformedXml() {
        // An unclosed extract leaves the summary empty.
        assertEquals("", parse("<pages><page><title>Ada</title><extract>Ada was</page></pages>").listData.textSummary);
    }
}
