/*
 * A singleton that inherits BasicHandler's handle unchanged, posting each body through
 * EventCenter.
 */
package cn.zensaro.biz.handler;

/**
 * Handles the chat commands.
 */
public final class ChatHandler extends BasicHandler {
    private static final ChatHandler INSTANCE = new ChatHandler();

    public static ChatHandler getInstance() {
        return INSTANCE;
    }
}
