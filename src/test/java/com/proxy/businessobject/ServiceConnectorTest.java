/*
 * Tests the answer path of ServiceConnector. The chatbot replies only when the bot flag is set; an
 * arithmetic question is answered in pods with image links and a spoken summary; without the flag
 * a greeting gets a random failure reply. It also checks that Utils fetches long speech in pieces,
 * counted by their RIFF headers. XmlPullParsing is checked to keep each pod's text separate, to
 * use a single pod's text as the summary and to stop on a cut-off document.
 */
package com.proxy.businessobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.proxy.utils.AlphaList;
import com.proxy.utils.StringList;
import com.proxy.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectorTest {

    ServiceConnector sc = new ServiceConnector(RuntimeEnvironment.getApplication());

    /**
     * Sends the question with zero numbers, an empty string and null, then reads the answer the
     * connector stored.
     */
    AlphaList ask(String question, boolean isBot) throws Exception {
        Device.services();
        sc.getResponse(question, 0, 0, isBot, "", null);
        return sc.getAlphaValue();
    }

    @Test
    public void chatbotOnlyWhenAskedForThenQuestionServiceElseARandomReply() throws Exception {
        assertEquals("My name is voice answer.", ask("what is your name", true).textFull);
        assertEquals("Hello! How can I help you?", ask("hello", true).textFull);
        assertTrue(new StringList().ChatBotFailureList().containsValue(ask("hello", false).textFull));
        AlphaList answer = ask("What is 12 times 7", true);
        assertEquals("true", answer.status);
        assertEquals("Input interpretation", answer.alphaDataList.get(0).podTitle);
        assertEquals("Result", answer.alphaDataList.get(1).podTitle);
        assertTrue(answer.alphaDataList.get(1).imgLinkArrayList.get(0).endsWith("/question/image?text=84"));
        assertEquals("12 times 7. 84.", answer.textSummary);
        assertEquals("12 times 7. 84.", answer.textFull);
    }

    @Test
    public void longSpeechIsFetchedInPiecesOfAtMostAHundredCharactersUnlessVoiceTypeIsOne() throws Exception {
        Device.services();
        String text = "the quick brown fox jumps over the lazy dog ".repeat(6).trim();
        // The text is 263 characters, so pieces of at most 100 give three fetches at voice type 2,
        // while type 1 fetches it whole.
        assertEquals(3, wavs(new Utils().getvoiceData(text, "en", 2)));
        assertEquals(1, wavs(new Utils().getvoiceData(text, "en", 1)));
        // a window without a space, as in a long link, is sent whole
        assertEquals(2, wavs(new Utils().getvoiceData("https://example.com/search?q=" + "abcdefghij".repeat(10), "en", 2)));
    }

    @Test(timeout = 20000)
    public void eachPodKeepsItsOwnSpokenTextASingleOneIsTheSummaryAndABrokenAnswerEnds() {
        XmlPullParsing parsing = parse("<queryresult success='true'><pod title='A'><markup><![CDATA["
                + "<img src=\"x\" alt=\"84\" />]]></markup>\n</pod><pod title='B'></pod></queryresult>");
        // Pod B has no markup, so its plainText stays null rather than taking A's.
        assertEquals(null, parsing.listData.alphaDataList.get(1).plainText);
        assertEquals("84.", parsing.listData.textSummary);
        // The document breaks off after pod A; parsing ends with that one pod, and the timeout
        // fails the test if it hangs instead.
        assertEquals(1, parse("<queryresult success='true'><pod title='A'></pod><").listData.alphaDataList.size());
    }

    static XmlPullParsing parse(String xml) {
        return new XmlPullParsing(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "q");
    }

    static int wavs(byte[] audio) {
        // Counts audio pieces by splitting on RIFF. ISO-8859-1 maps each byte to one char, and the
        // -1 limit keeps trailing empty parts, so n tags give n+1 parts.
        return new String(audio, StandardCharsets.ISO_8859_1).split("RIFF", -1).length - 1;
    }
}
