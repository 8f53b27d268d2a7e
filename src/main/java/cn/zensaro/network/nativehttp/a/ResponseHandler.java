/*
 * An HTTP client calls it with the opened connection to read, or with the status, headers, body
 * and error of a failed request.
 */
package cn.zensaro.network.nativehttp.a;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Handles the response of an HTTP request: its connection, or the failure.
 */
public interface ResponseHandler {
    void sendFailureMessage(int code, Map<String, List<String>> headers, byte[] body, Throwable error);

    void sendResponseMessage(HttpURLConnection connection) throws IOException;
}
