/*
 * A singleton that inherits BasicHandler's handle as it is, posting each body through EventCenter.
 */
package cn.zensaro.biz.handler;

/**
 * Handles the user commands.
 */
public final class CommandHandler extends BasicHandler {
    private static final CommandHandler INSTANCE = new CommandHandler();

    public static CommandHandler getInstance() {
        return INSTANCE;
    }
}
