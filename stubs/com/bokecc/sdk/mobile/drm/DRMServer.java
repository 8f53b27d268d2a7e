/*
 * Stand-in for the CC SDK's DRMServer (not served here): the local server that decrypts streams for
 * the player. Decryption is not rebuilt; start() binds the loopback port that getPort() gives.
 */
package com.bokecc.sdk.mobile.drm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class DRMServer {
    private ServerSocket socket;
    private int retryCount;

    public void setRequestRetryCount(int count) {
        retryCount = count;
    }

    public synchronized void start() throws IOException {
        if (socket == null) socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public synchronized int getPort() {
        return socket == null ? 0 : socket.getLocalPort();
    }

    public synchronized void stop() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }

    public void resetLocalPlay() {
    }

    public void disconnectCurrentStream() {
    }
}
