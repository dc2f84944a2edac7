/*
 * Builds each network exception type from a request id and, for most types, a cause; every method
 * only forwards its arguments to the matching constructor.
 */
package com.melrerel.internal.network.exception;

public class NetworkExceptionFactory {
    public static NetworkResponseException createNetworkResponseException(long requestId, Throwable cause) {
        return new NetworkResponseException(requestId, cause);
    }

    /**
     * No id is given here, so getRequestId on the result reads 0 until setRequestId is called.
     */
    public static NetworkResponseException createNetworkResponseException(Throwable cause) {
        return new NetworkResponseException(cause);
    }

    /**
     * Variant without a cause, for a failure with no underlying exception.
     */
    public static NoNetworkException createNoNetworkException(long requestId) {
        return new NoNetworkException(requestId);
    }

    public static NoNetworkException createNoNetworkException(long requestId, Throwable cause) {
        return new NoNetworkException(requestId, cause);
    }

    public static BadRequestException createBadRequestException(long requestId, Throwable cause) {
        return new BadRequestException(requestId, cause);
    }

    public static ServerErrorException createServerErrorException(long requestId, Throwable cause) {
        return new ServerErrorException(requestId, cause);
    }

    public static RequestNotDeliveredException createRequestNotDeliveredException(long requestId, Throwable cause) {
        return new RequestNotDeliveredException(requestId, cause);
    }
}
