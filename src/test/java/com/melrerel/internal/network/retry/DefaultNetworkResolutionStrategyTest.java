/*
 * Checks the retry decisions of the default ErrorResolutionStrategy. resolveFailure either returns
 * a wait in milliseconds before the next send or throws a NetworkResponseException to give up.
 * Connection, host, timeout, gateway and bad-registration failures are retried with growing waits
 * until the fifth attempt. Any other failure gives up on its first attempt, with a fixed exception
 * class per cause, and the thrown exception always carries the request id.
 */
package com.melrerel.internal.network.retry;

import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkResponseException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;
import com.melrerel.internal.network.exception.RequestNotDeliveredException;
import com.melrerel.internal.network.exception.ServerErrorException;

import org.junit.Test;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.UnknownHostException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** The strategy every request gets (ResolutionStrategiesFactory): 1 s doubling, 5 sends in all. */
public class DefaultNetworkResolutionStrategyTest {
    private static final long ID = 42;
    private final ErrorResolutionStrategy strategy = ResolutionStrategiesFactory.getDefaultResolutionStrategy();

    @Test
    public void networkFailuresWaitLongerEachTimeThenGiveUp() throws Exception {
        // Waits grow as 1000 times 2 to the power of attempt minus 1: attempt 1 gives 1000, 2
        // gives 2000, 3 gives 4000 and 4 gives 8000.
        assertEquals(1000, strategy.resolveFailure(ID, new ConnectException(), 1));
        assertEquals(2000, strategy.resolveFailure(ID, new UnknownHostException(), 2));
        assertEquals(4000, strategy.resolveFailure(ID, new NetworkTimeoutException("timeout"), 3));
        assertEquals(8000, strategy.resolveFailure(ID, new BadGatewayException("gateway"), 4));
        BadRegistrationException last = new BadRegistrationException("unknown device");
        // BadRegistrationException is retried like the others before this point, but at attempt 5
        // the strategy gives up with RequestNotDeliveredException, and the last failure is the
        // cause.
        assertGivesUp(last, 5, RequestNotDeliveredException.class, last);
    }

    @Test
    public void otherFailuresGiveUpAtOnceAsTheirKind() {
        // Malformed URL, missing resource and protocol errors all give up at once as
        // BadRequestException.
        for (IOException cause : new IOException[]{new MalformedURLException(), new FileNotFoundException(), new ProtocolException()}) {
            assertGivesUp(cause, 1, BadRequestException.class, cause);
        }
        NetworkAuthorizationException unauthorized = new NetworkAuthorizationException("401");
        assertGivesUp(unauthorized, 1, ServerErrorException.class, unauthorized);
        ServerErrorException serverError = new ServerErrorException("500");
        // A ServerErrorException is rethrown as the very same instance, so it has no cause of its
        // own.
        assertSame(serverError, assertGivesUp(serverError, 1, ServerErrorException.class, null));
        IOException other = new IOException("reset");
        assertGivesUp(other, 1, NetworkResponseException.class, other);
    }

    /**
     * Expects a throw of exactly the given class, with the given cause, the same instance, and the
     * request id. It returns the caught exception so the caller can check it further.
     */
    private NetworkResponseException assertGivesUp(Throwable failure, int attempts, Class<?> kind, Throwable cause) {
        try {
            strategy.resolveFailure(ID, failure, attempts);
        } catch (NetworkResponseException e) {
            assertEquals(kind, e.getClass());
            assertSame(cause, e.getCause());
            assertEquals(ID, e.getRequestId());
            return e;
        }
        // Reached only when resolveFailure returned a wait, meaning the strategy chose to retry.
        fail("retried " + failure);
        return null;
    }
}
