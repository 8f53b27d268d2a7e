/*
 * Posts each message's body as it is, so subscribers are chosen by the body's runtime class, which
 * JMPacket.parseBody sets from the command; bodies of other commands arrive as a ByteString.
 */
package cn.zensaro.biz.handler;

import cn.zensaro.base.event.EventCenter;
import cn.zensaro.biz.protocol.model.ProtocolMessage;

/**
 * Hands a command's body to the subscribers of its type; ChatHandler and CommandHandler do the same for theirs.
 */
public class BasicHandler {
    private static final BasicHandler INSTANCE = new BasicHandler();

    public static BasicHandler getInstance() {
        return INSTANCE;
    }

    public void handle(ProtocolMessage message) {
        EventCenter.getInstance().post(message.getBody());
    }
}
