/*
 * Drives the device calls on the Melrerel instance against the stub server started by the base
 * class. After each Phone.settle() it checks both what the server stored for this device and what
 * the SDK reports locally. It covers alias, tags, custom attributes, push opt-out, token refresh,
 * logout and reset, queuing while offline, and network callbacks. It also checks a DeviceManager
 * whose persistence never answers. Callbacks put their result into the shared answer field, and
 * the assertions compare against it.
 */
package uk.co.minerel.apps.order;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.Melrerel;
import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.SimpleEventBus;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import stubs.fcm.PlayServicesStub;
import stubs.phone.Host;
import stubs.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs an app calls, through Melrerel against the server stand-in. */
public class DeviceTest extends AppTestBase {
    private static final String TOKEN = "fcm-token-1";
    private final Melrerel melrerel = Melrerel.instance();
    /**
     * Holds the last callback result. An alias error is stored as an AssertionError, so comparing
     * it with the expected string fails and shows the message.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Test
    public void aliasIsSetAtTheServerAndReadBack() throws Exception {
        melrerel.setAlias("alice");
        // Settling between set and read lets the alias request reach the server before the
        // read-back asks for it.
        Phone.settle();
        melrerel.getAliasFromServer(aliasAnswer());
        Phone.settle();
        assertEquals("alice", serverDevice().alias);
        assertEquals("alice", answer.get());
    }

    @Test
    public void tagsAreAddedAndRemoved() throws Exception {
        melrerel.addTags("vip", "newsletter");
        Phone.settle();
        melrerel.removeTags("newsletter");
        Phone.settle();
        assertEquals(Collections.singleton("vip"), serverDevice().tags);
        assertEquals(Collections.singleton("vip"), melrerel.getTags());
    }

    @Test
    public void customAttributesAreSetAndReadBackFromTheServer() throws Exception {
        melrerel.setAttribute("city", "London");
        melrerel.setAttribute("age", 42);
        // Months count from zero, so (1990, 4, 17) is 17 May 1990 at local midnight, expected back
        // as "1990-05-17T00:00:00". Numbers and booleans also come back as strings, "42" and
        // "true".
        melrerel.setAttribute("born", new GregorianCalendar(1990, 4, 17).getTime());
        melrerel.setAttribute("member", true);
        Phone.settle();
        melrerel.getAttributesFromServer(Arrays.asList("city", "age", "born", "member"), new GetCustomAttributesCallback() {
            @Override
            public void onSuccess(Map<String, String> attributes) {
                answer.set(attributes);
            }

            @Override
            public void onError(String message) {
                answer.set(message);
            }
        });
        Phone.settle();
        Map<String, String> expected = new HashMap<>();
        expected.put("city", "London");
        expected.put("age", "42");
        expected.put("born", "1990-05-17T00:00:00");
        expected.put("member", "true");
        assertEquals(expected, answer.get());
    }

    @Test
    public void pushOptOutAndInMoveTheToken() throws Exception {
        // Giving a known token first lets the test follow it: opting out should blank pushToken
        // and keep the token in pushToken_bk, and opting in should swap them back.
        PlayServicesStub.giveToken(Phone.app(), TOKEN);
        melrerel.setPushEnabled(false);
        Phone.settle();
        assertEquals("", serverDevice().fields.get("pushToken"));
        assertEquals(TOKEN, serverDevice().fields.get("pushToken_bk"));
        melrerel.setPushEnabled(true);
        Phone.settle();
        assertEquals(TOKEN, serverDevice().fields.get("pushToken"));
        assertEquals("", serverDevice().fields.get("pushToken_bk"));
    }

    @Test
    public void tokensFromPlayServicesReachTheServer() throws Exception {
        String first = serverDevice().fields.get("pushToken");
        // The token is the failure message; the device's first token, from registration at boot,
        // is expected to start with "fcm-".
        assertTrue(first, first.startsWith("fcm-"));
        PlayServicesStub.giveToken(Phone.app(), TOKEN);
        Phone.settle();
        assertEquals(TOKEN, serverDevice().fields.get("pushToken"));
    }

    @Test
    public void deviceInfoIsKnownLocally() throws Exception {
        Map<String, String> fields = melrerel.getDeviceInfo().fields;
        assertEquals(Build.MODEL, fields.get("model"));
        // Comparing entry sets requires each local field to be at the server with the same value;
        // the server may hold more fields.
        assertTrue(serverDevice().fields.entrySet().containsAll(fields.entrySet()));
    }

    @Test
    public void logOutRegistersAgainAndResetForgetsTheDevice() throws Exception {
        // Logout should register the device again under a new dmcUserId, which is also the one
        // kept in shared preferences. Reset followed by a restart should then give yet another id.
        String first = serverDevice().dmcUserId;
        melrerel.logOut(aliasAnswer());
        Phone.settle();
        String second = serverDevice().dmcUserId;
        assertNotEquals(first, second);
        assertEquals(second, SharedPreferenceUtil.getInstance().getDmcID());

        melrerel.reset();
        Host.restart(null, null);
        Phone.settle();
        assertNotEquals(second, serverDevice().dmcUserId);
    }

    @Test
    public void commandsQueuedOfflineAreSentInOrderWhenOnline() throws Exception {
        // While offline both tag commands are queued and nothing reaches the server; going online
        // must send them.
        Host.offline(null, null);
        melrerel.addTags("offline-1");
        melrerel.addTags("offline-2");
        Phone.settle();
        assertTrue(serverDevice().tags.isEmpty());
        Host.online(null, null);
        Phone.settle();
        assertEquals(new HashSet<>(Arrays.asList("offline-1", "offline-2")), serverDevice().tags);
        // Keeps each request body that mentions "offline-" and reduces it to that tag, e.g. a body
        // containing "offline-1" becomes "offline-1". A body carrying both tags would reduce to
        // "offline-2" alone, so the assertion needs two separate requests, in the order the tags
        // were added.
        List<String> sent = server.requests().stream().map(r -> r.body).filter(b -> b.contains("offline-"))
                .map(b -> b.replaceAll(".*(offline-\\d).*", "$1")).collect(Collectors.toList());
        assertEquals(Arrays.asList("offline-1", "offline-2"), sent);
    }

    @Test
    public void aSecondNetworkLostWhileTheFirstStaysKeepsSending() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every registered network callback sees a second network, id 2, appear and vanish while
        // the default network stays. A tag added afterwards must still reach the server.
        Network mobile = ShadowNetwork.newInstance(2);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(mobile);
            callback.onLost(mobile);
        }
        Phone.settle();
        melrerel.addTags("vip");
        Phone.settle();
        assertEquals(Collections.singleton("vip"), serverDevice().tags);
    }

    @Test
    public void beforeItsStoredStateLoadsTheDeviceHasNoTagsNoAttributesAndNoPush() {
        // A persistence whose load never calls its listener, so the device's stored state never
        // arrives.
        Persistence stillReading = new Persistence() {
            @Override
            public void save(String key, Object obj) {
            }

            @Override
            public <T> void load(String key, Class<T> typeToken, PersistenceLoadListener<T> listener) {
            }
        };
        // The null collaborators are not needed here: before its state loads, the manager must
        // answer from empty defaults, with no tags, no attribute and push off.
        DeviceManager device = new DeviceManager(Phone.app(), new SimpleEventBus(), null,
                new DevicePersistentSnapshot(stillReading, DeviceManager.PERSISTENCE_STATE_KEY), null);
        assertEquals(Collections.emptySet(), device.getTags());
        assertNull(device.getAttributeStringValue("city"));
        assertFalse(device.isPushEnabled());
    }

    private GetAliasCallback aliasAnswer() {
        return new GetAliasCallback() {
            @Override
            public void onSuccess(String alias) {
                answer.set(alias);
            }

            @Override
            public void onError(String message) {
                answer.set(new AssertionError(message));
            }
        };
    }
}
