/*
 * Tests the SDK's in-app inbox as the app's listener sees it. The helper fetch registers a
 * callback with fetchInboxMessages, lets Phone.settle run the queued work, and returns whatever
 * either callback method received, so tests can read server data in line. The tests cover a full
 * fetch and a single-template fetch, showing fetched messages as in-app dialogs, and the answer
 * given when there is no network.
 */
package uk.co.minerel.apps.order;

import com.melrerel.Melrerel;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppInboxCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.phone.Host;
import stubs.phone.InAppHost;
import stubs.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The in-app inbox: its messages from the server, and a message shown as an in-app. */
public class InboxTest extends AppTestBase {

    @Test
    public void inboxReturnsAllMessagesAndOne() throws Exception {
        // The -1 asks for the whole inbox; the first entry is expected to be the welcome message
        // with template 301.
        List<APXInboxMessage> all = fetch(-1);
        assertEquals(2, all.size());
        APXInboxMessage welcome = all.get(0);
        assertEquals(301, welcome.getTemplateId());
        assertTrue(welcome.isNativeInApp());
        assertEquals("Welcome", welcome.getSubject());
        assertEquals("unread", welcome.getStatus());
        // The sent date is compared as epoch milliseconds, so any time zone has no effect.
        assertEquals(1714000000000L, welcome.getSentDate().getTime());
        assertEquals("welcome", welcome.getExtras().get(0).getValue());
        // Fetching by template id 302 returns a one-element list that holds only that message.
        List<APXInboxMessage> one = fetch(302);
        assertEquals(1, one.size());
        assertEquals("Opening hours", one.get(0).getSubject());
        assertFalse(one.get(0).isNativeInApp());
    }

    @Test
    public void inboxMessageShowsAsInApp() throws Exception {
        Host.open(null, new String[0]);
        // Template 301 is a native in-app, so it is expected as a native dialog; 302 below is not,
        // so it is expected as a web dialog.
        Melrerel.instance().showInAppForInbox(InAppHost.screen(), fetch(301).get(0));
        // The dialog is built only once queued work has run, so the screen is read after settling.
        Phone.settle();
        // The full screen description is the failure message, so a failed check shows what was
        // actually on screen.
        assertTrue(InAppHost.shown(), InAppHost.shown().startsWith("dialog 80%x60% native \"Welcome\""));
        // The first dialog is closed before the second is asked for.
        InAppHost.tapOn("close");
        Melrerel.instance().showInAppForInbox(InAppHost.screen(), fetch(302).get(0));
        Phone.settle();
        assertTrue(InAppHost.shown(), InAppHost.shown().startsWith("dialog 80%x50% web \"Opening hours"));
    }

    @Test
    public void inboxWithoutNetworkTellsTheListener() throws Exception {
        Host.offline(null, null);
        final List<String> answers = new ArrayList<>();
        Melrerel.instance().fetchInboxMessages("inbox", -1, new InAppInboxCallback.InAppInboxMessagesReceived() {
            @Override
            public void onInAppInboxMessages(List<APXInboxMessage> messages) {
                answers.add("messages " + messages);
            }

            @Override
            public void onInAppInboxMessage(APXInboxMessage message) {
                answers.add("message " + message);
            }
        });
        Phone.settle();
        // With no network the listener gets both methods called with null, the list one first.
        assertEquals(List.of("messages null", "message null"), answers);
    }

    /** The inbox messages the app's listener gets: all for -1, else the one with that template id. */
    private static List<APXInboxMessage> fetch(int templateId) throws InterruptedException {
        // Both callback methods add to one list, so callers need not know which method the SDK
        // calls for a given id.
        final List<APXInboxMessage> got = new ArrayList<>();
        Melrerel.instance().fetchInboxMessages("inbox", templateId, new InAppInboxCallback.InAppInboxMessagesReceived() {
            @Override
            public void onInAppInboxMessages(List<APXInboxMessage> messages) {
                got.addAll(messages);
            }

            @Override
            public void onInAppInboxMessage(APXInboxMessage message) {
                got.add(message);
            }
        });
        // The callbacks run only during settling, so the list is returned after it.
        Phone.settle();
        return got;
    }
}
