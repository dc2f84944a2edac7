/*
 * Checks how the request factory producer turns each command into an HTTP request. Every row of a
 * table of device commands must become a PUT to /api/v3/device. Its body must carry the device key
 * and an actions object that holds a requestId, a time and exactly one entry named after the
 * action. A push Statistic must instead become a POST to /api/push/event with a flat body. The
 * request helper also asserts the key and JSON content-type headers on every request it builds.
 */
package com.melrerel.internal.api.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.api.event.InternalEventFactory;
import com.melrerel.internal.api.model.ClickActionType;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.api.model.PushEventType;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;

import org.junit.Test;

import java.util.Collections;
import java.util.GregorianCalendar;

import stubs.phone.Phone;
import uk.co.minerel.apps.order.AppTestBase;

import static org.junit.Assert.assertEquals;

/** Runs in the engaged app, as the alias of a SetAlias body is only added once the SDK is ready. */
public class MelrerelDeviceRequestFactoryProducerTest extends AppTestBase {
    /**
     * Loopback base URL: it is only compared against request URIs here, and no request is sent.
     */
    private static final String BASE = "http://127.0.0.1:8080";
    /**
     * Built with the SDK key and the device key that the request helper and the loop below assert
     * on, as the X_KEY header and the body's key.
     */
    private final MelrerelDeviceRequestFactoryProducer producer = new MelrerelDeviceRequestFactoryProducer(BASE, "sdk-key", "dev-1");

    @Test
    public void eachCommandBecomesItsRequest() {
        Device device = Device.createDevice(Phone.app());
        // Each row holds the command, the action name it must be sent under, and the expected JSON
        // value of that action. The date row expects May because GregorianCalendar months start at
        // zero, so 4 gives '05'. The Regions row expects 13.4 as longitude and 52.5 as latitude,
        // and a page_size of '50' that is not a constructor argument. A deactivation time of 1 is
        // expected as '2' while 30 stays '30'.
        Object[][] actions = {
                {new Register(device), "register", new Gson().toJson(device.getInternalFields())},
                {new GetAlias(false), "get", "['alias']"},
                {new GetCustomAttributes(Collections.singleton("size"), false), "get", "['size']"},
                {new Tags.Add(Collections.singleton("vip")), "tags", "{set:['vip']}"},
                {new Tags.Remove(Collections.singleton("vip")), "tags", "{remove:['vip']}"},
                {new SetCustom.StringAttribute("name", "bob"), "set", "{name:'bob'}"},
                {new SetCustom.NumericAttribute("age", 42), "set", "{age:42}"},
                {new SetCustom.BooleanAttribute("vip", true), "set", "{vip:true}"},
                {new SetCustom.DateAttribute("born", new GregorianCalendar(1990, 4, 17, 8, 30, 5).getTime()), "set", "{born:'1990-05-17T08:30:05'}"},
                {new PushOptInOut(false, "token-1"), "set", "{pushToken:'',pushToken_bk:'token-1'}"},
                {new FieldsUpdate(Collections.singletonMap(Device.InternalFieldsType.OS_VERSION, "15")), "set", "{osVersion:'15'}"},
                {new AppConfig(), "app_conf", "{}"},
                {new DeviceInfo(Collections.singleton("dmcUserId")), "get", "['dmcUserId']"},
                {new Regions(3, "app-1", 13.4, 52.5), "get_regions",
                        "{version:'3',latitude:'52.5',longitude:'13.4',application_id:'app-1',page_size:'50'}"},
                {new RegionStatus("app-1", 3, 7, "bob", 1, 1000, "UTC", "dmc-1", 52.5, 13.4), "region_status",
                        "{version:'3',application_id:'app-1',region_id:'7',alias:'bob',event_type:'1',timeStamp:'1000',"
                                + "time_zone:'UTC',dmc_user_id:'dmc-1',latitude:'52.5',longitude:'13.4'}"},
                {InternalEventFactory.createActivationEvent(), "activation", "{}"},
                {InternalEventFactory.createDeactivationEvent(1), "activation", "{timeSpent:'2'}"},
                {InternalEventFactory.createDeactivationEvent(30), "activation", "{timeSpent:'30'}"},
                {new SetAlias("bob", "alice", "token-1"), "set", "{alias:'bob',pushToken:'token-1'}"},
        };
        // The command's class name is the message of each assertion, so a failure names the
        // command.
        for (Object[] action : actions) {
            Networkable command = (Networkable) action[0];
            NetworkRequest request = request(command);
            String name = command.getClass().getSimpleName();
            assertEquals(name, RequestMethod.PUT, request.getMethod());
            assertEquals(name, BASE + "/api/v3/device", request.getUri());
            JsonObject body = JsonParser.parseString(request.getBody()).getAsJsonObject();
            assertEquals(name, "dev-1", body.get("key").getAsString());
            JsonObject sent = body.getAsJsonObject("actions");
            // requestId must equal the command's id, and it is removed so that only the action
            // entry is left to compare.
            assertEquals(name, command.getId(), sent.remove("requestId").getAsString());
            // The time varies from run to run, so it is only checked to parse as a long before
            // removal.
            Long.parseLong(sent.remove("time").getAsString());
            // After the two removals, actions must equal the single expected entry exactly, with
            // no extra keys.
            assertEquals(name, json("{" + action[1] + ":" + action[2] + "}"), sent);
        }
        // The last row is SetAlias: the old alias goes at the top level of the body as oldAlias,
        // next to a top-level alias, and not inside actions.
        JsonObject setAlias = JsonParser.parseString(request((Networkable) actions[actions.length - 1][0]).getBody()).getAsJsonObject();
        assertEquals("bob", setAlias.get("alias").getAsString());
        assertEquals("alice", setAlias.get("oldAlias").getAsString());

        // The expected body maps the numbers this way: 5 to customer_id, 7 to message_id, 8 to
        // sendout_id and 9 to user_id. BUTTON_2 and OPEN_DEEP_LINK both become 2.
        NetworkRequest request = request(new Statistic(new PushEvent(PushEventType.BUTTON_2, 5L, 7L, 8L, 9L, ClickActionType.OPEN_DEEP_LINK)));
        assertEquals(RequestMethod.POST, request.getMethod());
        assertEquals(BASE + "/api/push/event", request.getUri());
        assertEquals(json("{customer_id:5,event_type:2,message_id:7,user_id:9,sendout_id:8,click_action_type:2}"),
                JsonParser.parseString(request.getBody()));
    }

    /**
     * Every request made through this helper must carry the SDK key in X_KEY and a JSON
     * Content-Type.
     */
    private NetworkRequest request(Networkable command) {
        NetworkRequest request = producer.getNetworkRequestFactory(command).createNetworkRequest(command);
        assertEquals("sdk-key", request.getHeaders().get("X_KEY"));
        assertEquals("application/json", request.getHeaders().get("Content-Type"));
        return request;
    }

    /**
     * Swaps single quotes for double so expectations can be written inline; unquoted keys rely on
     * Gson's lenient parsing.
     */
    private static JsonElement json(String lenient) {
        return JsonParser.parseString(lenient.replace('\'', '"'));
    }
}
