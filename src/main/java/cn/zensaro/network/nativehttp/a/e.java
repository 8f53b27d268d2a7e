package cn.zensaro.network.nativehttp.a;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Handles the response of an HTTP request: its connection, or the failure.
 */
public interface e {
    void a(int code, Map<String, List<String>> headers, byte[] body, Throwable error);

    void b(HttpURLConnection connection) throws IOException;
}
