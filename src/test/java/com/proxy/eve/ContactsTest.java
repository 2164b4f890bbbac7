/*
 * Tests calling, texting and mailing contacts through a simulated phone. Without the contacts
 * permission the assistant asks for it first. Several matches are listed for a pick by number,
 * number word or name, and a missing message or contact is asked for. The started helper launches
 * the device and can grant READ_CONTACTS before the first step. Later tests check that a missing
 * SIM or address skips a contact, that every cursor the Contacts search opens is closed, and that
 * the spoken prompt's audio is fetched off the main thread.
 */
package com.proxy.eve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.proxy.utils.StringList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import phone.Device;

/** Calls, texts and mails to the contacts of stubs/data/contacts.txt. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    Device device;

    /**
     * The permission is granted after launch but before any step, so the first contact command
     * already has it.
     */
    void started(boolean granted) throws Exception {
        Device.services();
        device = new Device();
        device.launch();
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
    }

    List<String> step(String line) {
        return device.step(line);
    }

    static void has(List<String> screen, String line) {
        assertTrue(screen.toString(), screen.contains(line));
    }

    @Test
    public void callAsksThePermissionThenDialsTheTappedMatch() throws Exception {
        started(false);
        has(step("call john"), "[eve] Talk To Eve needs permission to access your contacts.please allow this permission when prompted.");
        step(":grant");
        List<String> screen = step("call john");
        has(screen, "[eve] 1 John Smith");
        has(screen, "[eve] 2 John Doe");
        has(step(":tap 1"), "[opens] android.intent.action.DIAL tel:555-0101");
        has(step(":back"), "[eve] I hope you had a good talk.");
    }

    @Test
    public void textToOneContactAsksItsMessage() throws Exception {
        started(true);
        has(step("text anna"), "[eve] What message do you want me to sent?");
        has(step("see you at 6"), "[opens] android.intent.action.VIEW sms:555-0104 sms_body=see you at 6");
        has(step(":back"), "[eve] I hope the message was ok.");
    }

    @Test
    public void mailWithItsMessageOpensTheChooser() throws Exception {
        started(true);
        has(step("mail anna the report is ready"), "[opens] android.intent.action.CHOOSER android.intent.extra.INTENT="
                + "[android.intent.action.SEND type=text/html android.intent.extra.SUBJECT= android.intent.extra.TEXT="
                + "the report is ready  android.intent.extra.EMAIL=[anna.lee@example.com]] android.intent.extra.TITLE=SEND MAIL");
    }

    @Test
    public void aReplyPicksByNumberNumberWordOrNameAndAnOutOfRangeNumberEndsTheAction() throws Exception {
        started(true);
        step("call john");
        List<String> screen = step("3");
        // With two matches, 3 is out of range. The last line must be a chatbot failure reply, and
        // substring(6) drops the "[eve] " prefix before the lookup.
        assertTrue(screen.toString(), new StringList().ChatBotFailureList().containsValue(screen.get(screen.size() - 1).substring(6)));
        step("call john");
        has(step("john smith"), "[opens] android.intent.action.DIAL tel:555-0101");
        step(":back");
        step("text john");
        // "two" picks the second match, which is echoed as the user's choice, and the text action
        // then asks for its message.
        screen = step("two");
        has(screen, "[you] \"John Doe\"");
        has(screen, "[eve] What message do you want me to sent?");
        has(step("cancel"), "[eve] Action cancelled.");
    }

    @Test
    public void wordsAfterTheNameAreTheMessageAndContactsWithoutAddressOrSimAreSkipped() throws Exception {
        started(true);
        // Words after the full name become the message; John Doe has two numbers, so a dialog asks
        // which one to use.
        has(step("text john doe see you at 6"), "[dialog] Select Number | 1) 555-0102 | 2) 555-0103");
        has(step(":item 2"), "[opens] android.intent.action.VIEW sms:555-0103 sms_body=see you at 6 ");
        step(":back");
        // With the SIM absent a call is refused, and mark is skipped for mail, so the mail action
        // asks for a contact.
        step(":sim absent");
        has(step("call anna"), "[eve] Service not available.");
        has(step("mail mark hello"), "[eve] Who would you like to mail?");
        // Each search, and each retry with a word less, closes the cursor that it opened.
        assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(e -> Arrays.stream(e.getStackTrace())
                .anyMatch(f -> f.getClassName().equals("com.proxy.actions.Contacts"))).count());
    }

    @Test
    public void thePromptForAContactIsSpokenWithoutFetchingOnTheMainThread() throws Exception {
        started(true);
        List<String> fetches = new CopyOnWriteArrayList<>();
        ProxySelector proxies = ProxySelector.getDefault();
        // This selector wraps the default one and sees each URI the app opens. For every /speech
        // request it records whether it ran on the main looper thread, then delegates.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath().startsWith("/speech")) {
                    fetches.add(Looper.getMainLooper().isCurrentThread() ? "main" : "worker");
                }
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            List<String> screen = step("mail mark hello");
            screen.removeIf(line -> !line.startsWith("[sound]"));
            // Exactly one sound line must play the prompt, with a nonzero byte count.
            assertTrue(screen.toString(), screen.size() == 1 && !screen.get(0).contains("(0 bytes)")
                    && screen.get(0).endsWith(" saying \"Who would you like to mail?\""));
            assertTrue(fetches.toString(), !fetches.contains("main"));
        } finally {
            // The default selector is restored even when an assertion fails.
            ProxySelector.setDefault(proxies);
        }
    }
}
