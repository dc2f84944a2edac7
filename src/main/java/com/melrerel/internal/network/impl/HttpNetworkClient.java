/*
 * Sends one HTTP request synchronously over HttpURLConnection and turns the reply into a
 * NetworkResponse or an exception. send opens the connection and applies the timeout, socket
 * factory and headers. It then writes the body and reads the whole reply from the input or error
 * stream. The status code and any JSON metadata in the body decide between returning and throwing,
 * and throwException maps codes to exception types.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;
import com.melrerel.internal.network.exception.RedirectException;
import com.melrerel.internal.network.exception.ServerErrorException;
import com.melrerel.internal.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNetworkClient implements NetworkClient {
    /**
     * The switch value that selects BadRegistrationException, both for a real 506 status and when
     * the body's JSON metadata asks for a retry of a 404 or 503.
     */
    private static final int HTTP_BAD_REGISTRATION = 506;

    private final Logger devLog = LoggerFactory.getDevLogger();
    /**
     * Connect timeout in milliseconds, so 30 seconds.
     */
    private final int CONNECTION_TIMEOUT = 30000;
    private static final int BUFFER_SIZE = 8192;

    @Override
    public NetworkResponse send(NetworkRequest networkRequest, SSLSocketFactory sslSocketFactory) throws IOException {
        NetworkResponse result = null;

        devLog.i("Sending request", networkRequest);
        // A null request skips all I/O, and send returns null.
        if (networkRequest != null) {
            HttpURLConnection connection = null;
            try {
                URL requestHttpsUri = createRequestHttpsUri(networkRequest);
                connection = (HttpURLConnection) requestHttpsUri.openConnection();
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                // Only HTTPS connections take the given socket factory; a plain http URL does not
                // use it.
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }
                for (String key: networkRequest.getHeaders().keySet()) {
                    connection.setRequestProperty(key, networkRequest.getHeaders().get(key));
                }

                // Headers are set before this call, because the connection no longer accepts
                // request properties once the output stream has opened it.
                sendRequest(networkRequest, connection);

                result = readResponseFromConnection(connection);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so the connection is released whether send returns or
                // throws.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return result;
    }

    private URL createRequestHttpsUri(NetworkRequest networkRequest) throws MalformedURLException {
        String rawUri = networkRequest.getUri();

        return new URL(rawUri);
    }

    private void sendRequest(NetworkRequest networkRequest, HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        // A chunk length of 0 lets the connection pick its default chunk size, so the body length
        // need not be known up front.
        connection.setChunkedStreamingMode(0);
        connection.setRequestMethod(networkRequest.getMethod().name());
        BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
        String body = networkRequest.getBody();
        // A null body is sent as zero bytes; text is encoded with the platform default charset.
        byte[] bodyData = body != null ? body.getBytes() : new byte[0];
        out.write(bodyData);
        out.flush();
        out.close();
    }

    private NetworkResponse readResponseFromConnection(HttpURLConnection connection) throws IOException {
        int statusCode = connection.getResponseCode();
        String statusMessage = connection.getResponseMessage();

        // The body is read before the status check so that the exceptions can carry it in their
        // message.
        String responseBody = readResponseStream(connection);
        checkAndThrowExceptionForStatusCode(statusCode, statusMessage, responseBody);

        devLog.w("Response for: " + connection.getRequestMethod() + " " + connection.getURL().toString(), Util.jsonToString(responseBody));
        return new NetworkResponseImpl(responseBody);
    }

    private String readResponseStream(HttpURLConnection connection) throws IOException {
        String charset = connection.getContentEncoding();
        if (charset == null) {
            // When no content encoding is reported, the name of the platform default charset is
            // used for decoding.
            charset = Charset.defaultCharset().displayName();
        }
        // From 400 on, the body comes on the error stream, which is null when there is none.
        InputStream stream = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (stream == null) {
            return "";
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(
                stream, charset), BUFFER_SIZE);
        StringBuilder raw = new StringBuilder();
        char[] buffer = new char[BUFFER_SIZE];
        int read;

        while ((read = br.read(buffer)) > 0) {
            raw.append(buffer, 0, read);
        }
        br.close();
        return raw.toString();
    }

    private void checkAndThrowExceptionForStatusCode(int statusCode, String statusMessage, String responseBody) throws IOException {
        devLog.d("statusCode", statusCode,"statusMessage", statusMessage);
        // Every exception thrown below gets this text: the status message followed by the body.
        String startMessage = statusMessage + " " + responseBody;

        try {
            // Bodies that are empty or exactly OK are not parsed; any other non-JSON body raises
            // JSONException, which is printed, and the status code alone then decides.
            if (!responseBody.isEmpty() && !responseBody.equals("OK")) {
                JSONObject err = new JSONObject(responseBody);
                if (!err.isNull("metadata")) {
                    JSONObject metadata = err.getJSONObject("metadata");
                    // A metadata object without an error field also raises JSONException and falls
                    // through to the status checks.
                    if (metadata.getBoolean("error")) {
                        if (!metadata.isNull("statusCode") && !metadata.isNull("shouldRetry")) {
                            // For example, metadata {error:true, shouldRetry:true, statusCode:503}
                            // throws BadRegistrationException even on HTTP 200; with shouldRetry
                            // false nothing is thrown here and the HTTP status decides.
                            if (metadata.getBoolean("shouldRetry") && (metadata.getInt("statusCode") == 404 || metadata.getInt("statusCode") == 503)) {
                                throwException(HTTP_BAD_REGISTRATION, startMessage);
                            }
                        } else {
                            // If either field is missing, the HTTP status picks the exception, so
                            // an HTTP 200 whose metadata has error true but no statusCode ends as
                            // a plain IOException from the default case.
                            throwException(statusCode, startMessage);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (statusCode >= 200 && statusCode < 300) {
            devLog.d("Successful request");
            return;
        } else if (statusCode >= 300 && statusCode < 400) {
            // Any 3xx status becomes a RedirectException carrying only the status message, without
            // the body.
            throw new RedirectException(statusMessage);
        }

        // Reached for codes below 200 or from 400 up; for example, 404 gives FileNotFoundException
        // and 418 gives a plain IOException.
        throwException(statusCode, startMessage);
    }

    private void throwException(int statusCode, String statusMessage) throws IOException {
        switch (statusCode) {
            case 400:
                throw new BadRequestException(statusMessage);
            case 401:
            case 403:
                throw new NetworkAuthorizationException(statusMessage);
            case 404:
                throw new FileNotFoundException(statusMessage);
            case 405:
            case 501:
                throw new ProtocolException(statusMessage);
            case 408:
            case 504:
                throw new NetworkTimeoutException(statusMessage);
            case 415:
                throw new ProtocolException(statusMessage);
            case 500:
            case 503:
                throw new ServerErrorException(statusMessage);
            case 502:
                throw new BadGatewayException(statusMessage);
            case 505:
                throw new ProtocolException(statusMessage);
            case HTTP_BAD_REGISTRATION:
                throw new BadRegistrationException(statusMessage);
            default:
                throw new IOException(statusMessage);
        }
    }
}
