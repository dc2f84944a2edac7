/*
 * Table-driven check of how HttpNetworkClient.send maps an HTTP answer to a result. Each row is
 * served on its own path and must come back either as the body unchanged or as an exception of
 * exactly the listed class whose message contains the body. The rows show that a 200 whose
 * metadata reports a 404 with shouldRetry true becomes BadRegistrationException, while the same
 * kind of metadata on a 400 stays BadRequestException. A 200 with only an error flag in its
 * metadata, and a 429, both become a plain IOException.
 */
package com.melrerel.internal.network.impl;

import android.app.Application;

import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;
import com.melrerel.internal.network.exception.RedirectException;
import com.melrerel.internal.network.exception.ServerErrorException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.io.IOException;

import stubs.server.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpNetworkClientTest {
    /**
     * A 200 answer with this metadata must raise BadRegistrationException even though the HTTP
     * status is success.
     */
    private static final String UNKNOWN_DEVICE = "{\"metadata\":{\"error\":true,\"statusCode\":404,\"shouldRetry\":true}}";
    private final ServerStub server = start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void eachAnswerComesBackAsItsBodyOrItsException() throws Exception {
        Object[][] answers = {
                {200, "{\"payload\":{}}", null},
                {400, "unknown action", BadRequestException.class},
                {401, "", NetworkAuthorizationException.class},
                {403, "no key", NetworkAuthorizationException.class},
                {404, "", FileNotFoundException.class},
                {429, "", IOException.class},
                {500, "", ServerErrorException.class},
                {502, "", BadGatewayException.class},
                {504, "", NetworkTimeoutException.class},
                {300, "", RedirectException.class},
                {200, UNKNOWN_DEVICE, BadRegistrationException.class},
                {400, "{\"metadata\":{\"error\":true,\"statusCode\":404,\"shouldRetry\":false}}", BadRequestException.class},
                {200, "{\"metadata\":{\"error\":true}}", IOException.class},
        };
        // Row i is routed at "/i", so each row gets its own answer on the same server.
        for (int i = 0; i < answers.length; i++) {
            int status = (Integer) answers[i][0];
            String body = (String) answers[i][1];
            server.route("PUT", "/" + i, request -> new ServerStub.Response(status, body));
            NetworkRequest request = new NetworkRequestImpl.Builder(server.getBaseUrl() + "/" + i)
                    .setMethod(RequestMethod.PUT).setBody("{}").build();
            String answer = status + " " + body;
            try {
                // On success the body must match and the row must expect no exception; a row that
                // expects one fails at the next assertion.
                assertEquals(answer, body, new HttpNetworkClient().send(request, null).getBody());
                assertEquals(answer, null, answers[i][2]);
            } catch (IOException e) {
                // Compares classes with equals, so a subclass of the expected exception does not
                // pass.
                assertEquals(answer, answers[i][2], e.getClass());
                // For rows with an empty body this check always passes, since every string
                // contains "".
                assertTrue(answer + " gave " + e.getMessage(), e.getMessage().contains(body));
            }
        }
    }

    private static ServerStub start() {
        try {
            return ServerStub.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
