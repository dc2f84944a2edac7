/*
 * Triggers in-app messages for events set up at the stub server, then checks what the app shows or
 * starts. That is FullScreenActivity for full-screen web messages, dialogs and banners as
 * described by InAppHost.shown(), and the intents started when buttons or links are tapped. Inbox
 * messages with hand-built content go through showInAppForInbox, and InAppRoutes reads back the
 * statistics the server received. Each test opens a screen first. show() triggers an event and
 * settles, and tap() shows, taps and returns the next started activity. statisticsSince() takes
 * only the statistics received after a count taken earlier.
 */
package uk.co.minerel.apps.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrerel.Melrerel;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.ui.FullScreenActivity;
import com.melrerel.internal.ui.LandingPage;
import com.melrerel.sdk.R;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.phone.Host;
import stubs.phone.InAppHost;
import stubs.phone.Phone;
import stubs.server.InAppRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-app events: the server's web and native messages shown over the app's screen, their buttons and statistics. */
public class InAppMessageTest extends AppTestBase {
    /**
     * The link carries its own '?', '=' and '&', so it shows whether it survives being placed
     * inside another link's query.
     */
    private static final String LINK = "order://orders?id=7&tab=2";
    private Activity screen;

    @Before
    public void openScreen() {
        Host.open(null, new String[0]);
        // The activity every message is shown over.
        screen = InAppHost.screen();
    }

    @Test
    public void webMessageShowsFullScreen() throws Exception {
        Melrerel.instance().triggerWebInApp(screen, "web_full");
        Phone.settle();
        // A full-screen web message starts its own activity, with the HTML and template id as
        // extras; -1 is the default, so a missing id fails the check.
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra(InAppEventService.LANDING_PAGE_HTML).contains("Spring sale"));
        assertEquals(101, started.getIntExtra(InAppEventService.TEMPLATE_ID, -1));
    }

    @Test
    public void webMessageShowsAsModal() throws Exception {
        Melrerel.instance().triggerWebInApp(screen, "web_modal");
        Phone.settle();
        // The description is the failure message, and only its start is checked.
        assertTrue(InAppHost.shown(), InAppHost.shown().startsWith("dialog 80%x50% web \"Free delivery"));
    }

    @Test
    public void webMessageShowsAsBanner() throws Exception {
        Melrerel.instance().triggerWebInApp(screen, "web_banner");
        Phone.settle();
        assertEquals("banner web \"Your order is on its way. OK\"", InAppHost.shown());
    }

    @Test
    public void nativeMessageShowsAsModalAndFullScreen() throws Exception {
        show("native_modal");
        assertTrue(InAppHost.shown(), InAppHost.shown().startsWith("dialog 80%x60% native \"Your basket misses you\""));
        // The modal is closed before the full-screen message is triggered.
        InAppHost.tapOn("close");
        show("native_full");
        assertTrue(InAppHost.shown(), InAppHost.shown().startsWith("dialog 100%x100% native \"Rate the app\""));
    }

    @Test
    public void nativeMessageShowsAsBanner() throws Exception {
        show("native_banner");
        View banner = InAppHost.banners().get(0);
        assertEquals("Order 42 shipped", ((TextView) banner.findViewById(R.id.bannerTitle)).getText().toString());
        InAppHost.tapOn("close");
        assertTrue(InAppHost.banners().isEmpty());
    }

    @Test
    public void nativeButtonsAct() throws Exception {
        // tap() also asserts the dialog is gone after each tap. "See offers" opens LandingPage on
        // the URL, and "My orders" sends the deep-link action with message_id and event_trigger
        // added to the query. "Rate" opens the store page for the app's package, and "Call us"
        // opens the dialer on the number.
        Intent landingPage = tap("native_modal", "See offers");
        assertEquals(LandingPage.class.getName(), landingPage.getComponent().getClassName());
        assertEquals("https://www.example.com/offers", landingPage.getDataString());
        Intent deepLink = tap("native_modal", "My orders");
        assertEquals("com.melrerel.VIEW_DEEPLINK", deepLink.getAction());
        assertEquals("apx://deeplink?link=orders&message_id=201&event_trigger=native_modal", deepLink.getDataString());
        Intent store = tap("native_full", "Rate");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=uk.co.minerel.apps.order", store.getDataString());
        Intent dialer = tap("native_full", "Call us");
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("tel:+441234567890", dialer.getDataString());
    }

    @Test
    public void linksWithTheirOwnQueryReachTheAppWhole() throws Exception {
        for (int type : new int[]{0, 2}) {
            for (String action : new String[]{"deepLink", "custom"}) {
                showFromInbox(false, web(type, "<a href=\"apxAction://" + action + "?link=" + Uri.encode(LINK) + "\">Open</a>"));
                assertEquals(LINK, linkTheAppGets("Open"));
            }
        }
        // A native message whose button holds the link unescaped in its JSON; the app must still
        // get it whole.
        showFromInbox(true, json("{templateId: 301, type: 2, contentTemplateId: default, behaviour: {displaySeconds: 0, delaySeconds: 0},"
                + " location: {position: 0, width: 80, height: 60}, title: Track, content: '', imageURL: '',"
                + " buttons: [{title: Track, action: deepLink, link: '" + LINK + "', openInApp: false}]}"));
        assertEquals(LINK, linkTheAppGets("Track"));
    }

    @Test
    public void fullScreenLinkThatNoAppOpensClosesTheMessage() throws Exception {
        showFromInbox(false, web(0, "<a href=\"whatsapp://send?text=hi\">Share</a>"));
        // With activity checking on, starting an intent that no activity resolves fails, as for
        // this link's scheme; the message must still close.
        shadowOf(Phone.app()).checkActivities(true);
        assertTrue(InAppHost.tapOn("Share"));
        assertEquals("nothing shown", InAppHost.shown());
    }

    @Test
    public void messagesOfAnEventWhileAWebOneShowsAreReportedNotDisplayed() throws Exception {
        show("web_modal");
        // The statistics count before the second event, so only what follows is checked.
        int before = InAppRoutes.of(server).statistics().size();
        show("native_modal");
        // The native message is reported as not displayed, and the web modal stays on screen.
        assertEquals(List.of("201 ia_message_not_displayed"), statisticsSince(before, "native_modal"));
        assertTrue(InAppHost.shown(), InAppHost.shown().startsWith("dialog 80%x50% web \"Free delivery"));
    }

    @Test
    public void displayedDismissedAndClickedReachTheServer() throws Exception {
        int before = InAppRoutes.of(server).statistics().size();
        show("native_modal");
        InAppHost.tapOn("close");
        tap("native_modal", "See offers");
        // Display, dismissal on close, a second display, then the internal landing page from "See
        // offers", all with template 201.
        assertEquals(List.of("201 ia_message_displayed", "201 ia_message_dismissal", "201 ia_message_displayed",
                "201 ia_message_landing_page_internal"), statisticsSince(before, "native_modal"));
    }

    @Test
    public void leavingTheAppFromANativeButtonDropsTheQueuedMessagesAndLaterOnesShow() throws Exception {
        int before = InAppRoutes.of(server).statistics().size();
        // The "mixed" event holds several messages. Tapping "Call us" on 204 leaves the app, so
        // 205 and 104 are reported as not displayed. The native_modal shown afterwards proves
        // later events still display.
        tap("mixed", "Call us");
        assertEquals(List.of("204 ia_message_displayed", "204 ia_message_dial_number", "205 ia_message_not_displayed",
                "104 ia_message_not_displayed"), statisticsSince(before, "mixed"));
        show("native_modal");
        assertTrue(InAppHost.shown(), InAppHost.shown().startsWith("dialog 80%x60% native \"Your basket misses you\""));
    }

    /** The statistics the server got since the given count, all for the event, as "templateId trackingKey". */
    private static List<String> statisticsSince(int before, String eventId) throws InterruptedException {
        Phone.settle();
        List<JsonObject> statistics = InAppRoutes.of(server).statistics();
        List<String> received = new ArrayList<>();
        for (JsonObject statistic : statistics.subList(before, statistics.size())) {
            // Every statistic after the count must belong to the given event.
            assertEquals(eventId, statistic.getAsJsonObject("messageContext").get("originalEventId").getAsString());
            // templateId is appended as a JsonElement, so a number prints bare: templateId 201
            // with trackingKey "ia_message_displayed" gives "201 ia_message_displayed".
            received.add(statistic.getAsJsonObject("messageContext").get("templateId") + " "
                    + statistic.getAsJsonObject("tracking").get("trackingKey").getAsString());
        }
        return received;
    }

    /** A web message of the type (0 full screen, 2 modal) with this HTML. */
    private static JsonObject web(int type, String html) {
        // The lenient parser reads the template text; the HTML is set with addProperty so its
        // quotes are escaped as JSON rather than spliced into the text.
        JsonObject web = json("{template_id: 301, type: " + type + ", behaviour: {displaySeconds: 0, delaySeconds: 0},"
                + " location: {position: 0, width: 80, height: 50}}");
        web.addProperty("content", html);
        return web;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Shows the message as an inbox message (its content, the in-app message) is shown. */
    private void showFromInbox(boolean nativeInApp, JsonObject content) throws InterruptedException {
        APXInboxMessage message = new APXInboxMessage();
        message.setEventId("inbox");
        message.setNativeInApp(nativeInApp);
        message.setContent(content.toString());
        Melrerel.instance().showInAppForInbox(screen, message);
        Phone.settle();
        InAppHost.shown();
    }

    /** Taps the link or button of the shown message; the link the app is started with, as it reads it. */
    private static String linkTheAppGets(String title) {
        assertTrue(InAppHost.tapOn(title));
        Uri started = shadowOf(Phone.app()).getNextStartedActivity().getData();
        // Both the web template and the native JSON use template id 301, which the started link
        // must carry as message_id.
        assertEquals("301", started.getQueryParameter("message_id"));
        return started.getQueryParameter("link");
    }

    private void show(String eventId) throws InterruptedException {
        Melrerel.instance().triggerInApp(screen, eventId);
        Phone.settle();
    }

    /** Shows the event's message, taps the button; the message is gone, returns what was started. */
    private Intent tap(String eventId, String button) throws InterruptedException {
        show(eventId);
        assertTrue(InAppHost.tapOn(button));
        // The message must have closed after the tap.
        assertNull(InAppHost.dialog());
        return shadowOf(Phone.app()).getNextStartedActivity();
    }
}
