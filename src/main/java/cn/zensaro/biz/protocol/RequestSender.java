/*
 * Writes one framed request to the socket in ClientHolder: an 8-byte request id, a 4-byte length
 * and the bytes JMPacket encodes, big-endian as DataOutputStream writes them. prepare only checks
 * the shared socket's state. send writes while holding the socket's lock, so frames sent from
 * different threads never interleave on the stream.
 */
package cn.zensaro.biz.protocol;

import cn.zensaro.biz.ClientHolder;
import cn.zensaro.biz.protocol.model.ProtocolMessage;
import cn.zensaro.common.log.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Sends requests over the client's connection: the request id (long), the packet's length (int), the packet.
 */
public final class RequestSender {
    private static final String TAG = "RequestSender";

    /** Whether a request can go out now: the client is connected. */
    public static boolean prepare(JMPacket packet) {
        Socket client = ClientHolder.client;
        return client != null && client.isConnected() && !client.isClosed();
    }

    public static void send(long requestId, ProtocolMessage message) {
        byte[] packet = JMPacket.encode(message);
        try {
            Socket client = ClientHolder.client;
            synchronized (client) {
                DataOutputStream out = new DataOutputStream(client.getOutputStream());
                out.writeLong(requestId);
                out.writeInt(packet.length);
                out.write(packet);
                out.flush();
            }
        } catch (IOException e) {
            // A failed write is only logged, and the caller gets no signal.
            Logger.error(TAG, "request " + requestId + " not sent", e);
        }
    }
}
