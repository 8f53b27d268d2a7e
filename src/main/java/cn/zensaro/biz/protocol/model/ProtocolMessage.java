/*
 * Immutable carrier for one protocol command: its number, its header and a body typed as Object.
 * Callers must cast the body to the protobuf class or the byte array they expect.
 */
package cn.zensaro.biz.protocol.model;

import cn.zensaro.biz.protocol.proto.header.PacketHeader;

/**
 * A command of the IM protocol: its number, its header and its body (a protobuf message, or the raw bytes).
 */
public class ProtocolMessage {
    private final int command;
    private final PacketHeader header;
    private final Object body;

    public ProtocolMessage(int command, PacketHeader header, Object body) {
        this.command = command;
        this.header = header;
        this.body = body;
    }

    public int getCommand() {
        return command;
    }

    public PacketHeader getHeader() {
        return header;
    }

    public Object getBody() {
        return body;
    }

    @Override
    public String toString() {
        // The header is left out of the text form.
        return "ProtocolMessage{command=" + command + ", body=" + body + "}";
    }
}
