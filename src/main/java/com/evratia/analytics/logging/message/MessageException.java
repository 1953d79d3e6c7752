package com.evratia.analytics.logging.message;

/**
 * Thrown when a {@code Message} fails validation.
 *
 */
public class MessageException extends Exception {

    /**
     * Throw new exception given a reason.
     *
     * @param reason Description of the problem
     */
    public MessageException(String reason) {
        // The reason text becomes the exception message shown in the log.
        super(reason);
    }
}
