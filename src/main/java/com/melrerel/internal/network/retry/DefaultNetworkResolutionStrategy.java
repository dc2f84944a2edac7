/*
 * Turns a failed request into one of two outcomes: a retry delay taken from the RetryPolicy, or a
 * thrown NetworkResponseException that ends the request. Connection, timeout, bad gateway and bad
 * registration failures are retried until the policy runs out. Every other failure is mapped to an
 * exception type by what it was. A normal return therefore always means "try again after this
 * delay", and the attempt count is passed straight to the policy.
 */
package com.melrerel.internal.network.retry;

import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkExceptionFactory;
import com.melrerel.internal.network.exception.NetworkResponseException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.UnknownHostException;

public class DefaultNetworkResolutionStrategy implements ErrorResolutionStrategy {

    final RetryPolicy retryPolicy;

    public DefaultNetworkResolutionStrategy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    @Override
    public int resolveFailure(long requestId, Throwable throwable, int attempts) throws NetworkResponseException {
        //retry
        if (canRetry(throwable)) {
            // The delay for this attempt comes from the policy, so backoff behaviour lives
            // entirely in RetryPolicy.
            final int delay = retryPolicy.getDelay(attempts);
            // A delay of -1 is the policy's signal that no more retries are allowed; the last
            // failure is then wrapped as a not-delivered exception.
            if (delay == -1) {
                throw NetworkExceptionFactory.createRequestNotDeliveredException(requestId, throwable);
            }
            return delay;
        } else {
            //don't retry
            if (throwable instanceof MalformedURLException ||
                    throwable instanceof FileNotFoundException ||
                    throwable instanceof ProtocolException) {
                // A bad URL, missing resource or protocol error will fail the same way again, so
                // it is reported as a bad request.
                throw NetworkExceptionFactory.createBadRequestException(requestId, throwable);
            } else if (throwable instanceof NetworkAuthorizationException) {
                // An authorization failure is reported as a server error rather than rethrown
                // as-is.
                throw NetworkExceptionFactory.createServerErrorException(requestId, throwable);
            } else if (throwable instanceof NetworkResponseException) {
                NetworkResponseException exception = (NetworkResponseException) throwable;
                // An existing response exception is kept, but it is stamped with this request's id
                // before rethrowing.
                exception.setRequestId(requestId);
                throw exception;
            } else {
                // Any remaining throwable is wrapped in a generic response exception carrying the
                // request id.
                throw NetworkExceptionFactory.createNetworkResponseException(requestId, throwable);
            }
        }
    }

    /**
     * The instanceof checks also match subclasses of these exception types.
     */
    private boolean canRetry(Throwable throwable) {
        //network, timeout, bad gateway and bad registration failures are retried
        return throwable instanceof UnknownHostException ||
                throwable instanceof ConnectException ||
                throwable instanceof NetworkTimeoutException ||
                throwable instanceof BadGatewayException ||
                throwable instanceof BadRegistrationException;
    }
}
