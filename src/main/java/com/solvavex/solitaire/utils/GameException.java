package com.solvavex.solitaire.utils;

/**
 * Broken game rule or state; the parts are appended to the message.
 */
public class GameException extends RuntimeException {

    public GameException(String message, Object... parts) {
        super(join(message, parts));
    }

    /**
     * For example, ("bad move", 3, "K") gives "bad move 3 K". With no parts the message stays as
     * given. message must not be null.
     */
    private static String join(String message, Object... parts) {
        StringBuilder sb = new StringBuilder(message);
        for (Object part : parts) {
            sb.append(' ').append(part);
        }
        return sb.toString();
    }
}
