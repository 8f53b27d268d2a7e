/*
 * Holds one packet's bytes and its request id. getMessage decodes them into a ProtocolMessage, and
 * encode writes a ProtocolMessage back in the same layout. Decoding reads a duplicate of the
 * buffer, so the stored position never moves and getMessage can run more than once. parseBody
 * picks the protobuf type for known commands and leaves other bodies as a raw ByteString, which
 * encode accepts too.
 */
package cn.zensaro.biz.protocol;

import cn.zensaro.biz.protocol.model.ProtocolMessage;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.biz.protocol.proto.SyncProtos;
import cn.zensaro.biz.protocol.proto.header.PacketHeader;
import cn.zensaro.biz.protocol.proto.im.ChatRoomMemberNotification;
import cn.zensaro.biz.protocol.proto.im.SyncMessage;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A packet of the IM connection: the command (int), the header's length (int), the header, then the body,
 * whose type the command gives.
 */
public final class JMPacket {
    private final long requestId;
    private final ByteBuffer buffer;

    public JMPacket(long requestId, ByteBuffer buffer) {
        this.requestId = requestId;
        this.buffer = buffer;
    }

    /** The packet's message, null when it is malformed. */
    public ProtocolMessage getMessage() {
        ByteBuffer in = buffer.duplicate();
        try {
            int command = in.getInt();
            // A negative length throws NegativeArraySizeException, and a length past the end
            // throws BufferUnderflowException at get; both give null.
            byte[] header = new byte[in.getInt()];
            in.get(header);
            // Takes every remaining byte, so the body is whatever follows the header.
            ByteString body = ByteString.copyFrom(in);
            return new ProtocolMessage(command, PacketHeader.parseFrom(header), parseBody(command, body));
        } catch (BufferUnderflowException | NegativeArraySizeException | InvalidProtocolBufferException e) {
            return null;
        }
    }

    /** The bytes of a packet of this message. */
    public static byte[] encode(ProtocolMessage message) {
        // A null header is written with length 0.
        byte[] header = message.getHeader() == null ? new byte[0] : message.getHeader().toByteArray();
        Object body = message.getBody();
        // The body must be a protobuf message or a ByteString; anything else fails the cast.
        byte[] content = body instanceof MessageLite ? ((MessageLite) body).toByteArray() : ((ByteString) body).toByteArray();
        // The 8 bytes hold the two ints; example: a 5-byte header and a 20-byte body give a
        // 33-byte array.
        return ByteBuffer.allocate(8 + header.length + content.length)
                .putInt(message.getCommand()).putInt(header.length).put(header).put(content).array();
    }

    private static Object parseBody(int command, ByteString body) throws InvalidProtocolBufferException {
        switch (command) {
            case 13:
                return SyncProtos.SyncNotify.parseFrom(body);
            case 14:
                return SyncProtos.EventNotifications.parseFrom(body);
            case 48:
                return SyncMessage.parseFrom(body);
            case 54:
                return ChatRoomMemberNotification.parseFrom(body);
            case 58:
                return SyncProtos.CommandNotification.parseFrom(body);
            case 68:
                return MessageProtos.RtcControl.parseFrom(body);
            default:
                return body;
        }
    }

    @Override
    public String toString() {
        // size is the number of bytes left after the buffer's current position.
        return "JMPacket{requestId=" + requestId + ", size=" + buffer.remaining() + "}";
    }
}
