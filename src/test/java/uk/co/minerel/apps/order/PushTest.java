/*
 * Tests push handling end to end. PushHost.deliver feeds a named payload through the app's FCM
 * service and returns the notification shown, or null when none is shown. Taps, swipes and action
 * sends then go through PushHost, and the tests check notification extras, broadcasts sent, the
 * server stub's device fields and push events, and the badge count. The reported field holds how
 * many push events were already seen, so newEvent can pick out the single event each step added.
 */
package uk.co.minerel.apps.order;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melrerel.internal.api.model.ClickActionType;
import com.melrerel.internal.api.model.PushEventType;
import com.melrerel.internal.push.PushBroadcastSender;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerJobIntentService;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.push.PushData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.fcm.PlayServicesStub;
import stubs.phone.Phone;
import stubs.phone.PushHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes delivered to the app's FCM service as Play services does, and the user's taps on them.
 */
@Config(shadows = PushHost.JobWork.class)
public class PushTest extends AppTestBase {
    /**
     * Index of the first unseen event in server.pushEvents(); the opening test sets it and
     * newEvent advances it.
     */
    private int reported;

    @Test
    public void plainPushShowsBigTextNotification() throws Exception {
        Notification shown = PushHost.deliver("plain");

        assertEquals("Order update", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Your order is on its way", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Your order 1234 left our kitchen at 18:05 and reaches you by 18:40.",
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
    }

    @Test
    public void imageVideoAndGifPushesShowTheirPicture() throws Exception {
        for (String kind : new String[]{"image", "video", "gif"}) {
            Notification shown = PushHost.deliver(kind);

            assertNotNull(kind, shown.extras.getParcelable(Notification.EXTRA_PICTURE));
            // The image push carries no actions; video and gif pushes carry a single "Play"
            // action.
            assertEquals(kind, kind.equals("image") ? Arrays.asList() : Arrays.asList("Play"), titles(shown));
        }
    }

    @Test
    public void musicPushShowsPlayerWhoseButtonsPlayPauseAndSeek() throws Exception {
        // The music player has three actions in this order; press uses these indexes.
        assertEquals(Arrays.asList("Rewind", "Play", "Forward"), titles(PushHost.deliver("music")));
        // Playback state is read through this separate instance, not through the one that handles
        // the presses.
        AudioPlayerJobIntentService player = new AudioPlayerJobIntentService();

        press(1);
        assertTrue(player.isPlaying());
        // After play, notification 1100 is redrawn with "Pause" in the middle slot.
        assertEquals(Arrays.asList("Rewind", "Pause", "Forward"), titles(PushHost.shown("1100")));
        press(2);
        press(2);
        press(0);
        // Two forwards and then one rewind must leave playback at 5000 ms.
        assertEquals(5000, player.getCurrentPosition());
        press(1);
        // A second press on the middle action pauses.
        assertFalse(player.isPlaying());
    }

    @Test
    public void playerPressesQueuedTogetherEachRunTheirOwnActionWithTheirPush() throws Exception {
        PushHost.deliver("music");
        // play, then pause before the play's work has run
        PushHost.shown("1100").actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        press(1);

        // Only BUTTON_CLICKED broadcasts aimed at the PushLocalBroadcast component count; each is
        // recorded as "action pushId", with "null" when no push data came along.
        List<String> clicks = new ArrayList<>();
        for (Intent sent : shadowOf(Phone.app()).getBroadcastIntents()) {
            if ("com.melrerel.BUTTON_CLICKED".equals(sent.getAction()) && sent.getComponent().getClassName().endsWith("PushLocalBroadcast")) {
                PushData data = sent.getParcelableExtra(PushBroadcastSender.PUSH_DATA);
                clicks.add(sent.getStringExtra("button_click") + " " + (data != null ? data.id : null));
            }
        }
        // Each queued press kept its own action and its own push 2005, in order.
        assertEquals(Arrays.asList("PLAY 2005", "PAUSE 2005"), clicks);
    }

    @Test
    public void playAfterTheAudioFailedToLoadPlaysOnceItLoads() throws Exception {
        PushHost.deliver("music");
        // The audio source is built from the payload's media field so that the stubbed player can
        // be told how loading it behaves.
        DataSource audio = DataSource.toDataSource(Phone.app(), Uri.parse(PlayServicesStub.readPush("music").get("ios_apx_media")));
        // play while the audio cannot be loaded, then pause (which the player now offers)
        ShadowMediaPlayer.addException(audio, new IOException("no network"));
        press(1);
        press(1);
        // the network is back: play
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(180000, 0));
        press(1);

        // The third press must start playback even though the first load failed.
        assertTrue(new AudioPlayerJobIntentService().isPlaying());
    }

    @Test
    public void categoryButtonsShowAndTheirTapRunsBackgroundActions() throws Exception {
        Notification shown = PushHost.deliver("buttons");
        assertEquals(Arrays.asList("Yes", "No"), titles(shown));
        // a tap on the push body runs no button's actions
        PushHost.open(shown.contentIntent);
        // "friday" still being unset shows that the body tap ran none of the button's actions.
        assertNull(serverDevice().fields.get("friday"));

        Intent opened = PushHost.open(shown.actions[0].actionIntent);

        // The deep link carries the URL-encoded target and message id 2006.
        assertEquals("apx://deeplink?link=order%3A%2F%2Fbooking%2F42&message_id=2006", opened.getDataString());
        assertEquals("yes", serverDevice().fields.get("friday"));
        assertEquals("true", serverDevice().fields.get("regular"));
        // The server receives event types as ordinals, so the last event is compared with
        // BUTTON_1's ordinal.
        assertEquals(PushEventType.BUTTON_1.ordinal(), server.pushEvents().get(server.pushEvents().size() - 1).get("event_type").getAsInt());
    }

    @Test
    public void openingPushStartsItsTargetAndReportsOpenAndDismiss() throws Exception {
        // Baseline, so newEvent only sees events from this test's pushes.
        reported = server.pushEvents().size();
        // Each row: payload name, expected intent action (null when the opened intent has none),
        // expected data string, and the click action type reported to the server.
        Object[][] targets = {
                {"open_deeplink", "com.melrerel.VIEW_DEEPLINK", "apx://deeplink?link=order%3A%2F%2Forders%2F1234&message_id=2010", ClickActionType.OPEN_DEEP_LINK},
                {"open_landing", null, "http://127.0.0.1:8080/landing/this-week.html", ClickActionType.OPEN_LANDING_PAGE},
                {"open_browser", Intent.ACTION_VIEW, "https://www.example.com/menu", ClickActionType.OPEN_LANDING_PAGE},
                {"open_dialer", Intent.ACTION_DIAL, "tel:+441234567890", ClickActionType.DIAL_NUMBER},
                {"open_store", Intent.ACTION_VIEW, "market://details?id=uk.co.minerel.apps.order", ClickActionType.OPEN_STORE},
                {"open_inbox", "com.melrerel.VIEW_INBOX", "apx://inbox?message_id=77", ClickActionType.LAUNCH_APP},
                {"open_app", Intent.ACTION_MAIN, null, ClickActionType.LAUNCH_APP},
                {"open_empty_deeplink", Intent.ACTION_MAIN, null, ClickActionType.OPEN_DEEP_LINK},
        };
        for (Object[] target : targets) {
            String name = (String) target[0];
            Intent opened = PushHost.open(PushHost.deliver(name).contentIntent);

            // The row name is the failure message, so a failure names its payload.
            assertEquals(name, target[1], opened.getAction());
            assertEquals(name, target[2], opened.getDataString());
            // newEvent also requires this push to have added exactly one event.
            JsonObject event = newEvent(name);
            assertEquals(name, PushEventType.OPEN.ordinal(), event.get("event_type").getAsInt());
            assertEquals(name, ((ClickActionType) target[3]).ordinal(), event.get("click_action_type").getAsInt());
        }
        // With no dialer installed, the dial push opens the app's main intent but still reports
        // DIAL_NUMBER.
        PushHost.uninstall(null, new String[]{"com.android.dialer"});
        assertEquals(Intent.ACTION_MAIN, PushHost.open(PushHost.deliver("open_dialer").contentIntent).getAction());
        assertEquals(ClickActionType.DIAL_NUMBER.ordinal(), newEvent("open_dialer").get("click_action_type").getAsInt());
        // A swiped push reports DISMISS instead of OPEN.
        PushHost.swipe(PushHost.deliver("plain"));
        assertEquals(PushEventType.DISMISS.ordinal(), newEvent("plain").get("event_type").getAsInt());
    }

    @Test
    public void silentPushesSetOptInAndAliasOrReachTheApp() throws Exception {
        // A token is given first, so the opt-out push has a token to clear.
        PlayServicesStub.giveToken(Phone.app(), "fcm-token-1");

        // Silent pushes show nothing, so deliver returns null for each.
        assertNull(PushHost.deliver("silent_optout"));
        assertNull(PushHost.deliver("silent_alias"));
        assertNull(PushHost.deliver("silent_app"));

        assertEquals("", serverDevice().fields.get("pushToken"));
        // Opting out empties pushToken and keeps the old token under pushToken_bk.
        assertEquals("fcm-token-1", serverDevice().fields.get("pushToken_bk"));
        assertEquals("bob", serverDevice().alias);
        Intent silent = null;
        for (Intent sent : shadowOf(Phone.app()).getBroadcastIntents()) {
            // Keeps the last PUSH_SILENT broadcast sent.
            silent = "com.melrerel.PUSH_SILENT".equals(sent.getAction()) ? sent : silent;
        }
        assertEquals("refresh-menu", ((PushData) silent.getParcelableExtra(PushBroadcastSender.PUSH_DATA)).silentData);
    }

    @Test
    public void badgeCountFollowsPushesShownOpenedAndDismissedAndThePayloadsNumber() throws Exception {
        PushHost.deliver("plain");
        PushHost.open(PushHost.deliver("open_app").contentIntent);
        // Two pushes shown and one opened: 2 - 1 = 1.
        assertBadge(1);

        Notification badged = PushHost.deliver("badge");
        // The payload's number sets the badge to 5 outright, not the count of pushes shown.
        assertEquals(5, badged.number);
        assertBadge(5);
        PushHost.swipe(badged);
        // A swipe lowers it by one: 5 - 1 = 4.
        assertBadge(4);
        // a payload's 0, then a dismissal: the count stays at 0
        PushHost.deliver("cleared");
        PushHost.swipe(PushHost.shown("2001"));
        assertBadge(0);
        // a push that is not shown does not count
        shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertNull(PushHost.deliver("plain"));
        // The badge count stays at 0.
        assertBadge(0);
    }

    /**
     * Checks both the count the SDK stores and the badge the launcher shows.
     */
    private static void assertBadge(int count) {
        assertEquals(count, SharedPreferenceUtil.getInstance().getBadgeCount());
        assertEquals(Integer.valueOf(count), PushHost.launcherBadge());
    }

    private static List<String> titles(Notification notification) {
        List<String> titles = new ArrayList<>();
        // A notification without actions gives an empty list.
        for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
            titles.add(String.valueOf(action.title));
        }
        return titles;
    }

    /** Taps the music player's action (0 rewind, 1 play or pause, 2 forward). */
    private static void press(int action) throws Exception {
        // Notification 1100 is looked up anew on each press, so a press after play uses the
        // redrawn actions.
        PushHost.send(PushHost.shown("1100").actions[action].actionIntent);
    }

    /** The one push event the server got since the last call; it is for the given push. */
    private JsonObject newEvent(String push) throws Exception {
        List<JsonObject> events = server.pushEvents();
        // Exactly one new event is required; for example, with reported at 3 the list must hold 4,
        // event 3 is returned and reported becomes 4.
        assertEquals(push, reported + 1, events.size());
        JsonObject event = events.get(reported++);
        // The event's message_id must equal the payload's "p" field.
        assertEquals(push, PlayServicesStub.readPush(push).get("p"), event.get("message_id").getAsString());
        return event;
    }
}
