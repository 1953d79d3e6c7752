package com.evratia.analytics.logging;

import android.os.AsyncTask;

import com.evratia.analytics.logging.message.Message;
import com.evratia.analytics.logging.message.MessageException;
import com.evratia.analytics.logging.transport.Transport;

import java.util.Set;
import java.util.logging.Level;

/**
 * Sends messages to all transports on a background thread.
 *
 */
public class Send extends AsyncTask<Message, Void, Message> {

    private final static java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(Send.class.getName());

    private final Set<Transport> transports;

    public Send(Set<Transport> transports) {
        this.transports = transports;
    }

    /**
     * Given the message, immediately try to send to logging endpoint.
     *
     * @param messages One or more messages that need to be sent
     *
     * @return null
     */
    @Override
    protected Message doInBackground(Message... messages) {
        // Each message is validated and sent independently; one bad message does not stop the
        // rest.
        for (Message message : messages) {
            try {
                message.validate();
                for (Transport transport : transports) {
                    try {
                        // A failure in one transport is logged and the others still get the
                        // message.
                        transport.emit(message);
                    }
                    catch (Exception e) {
                        LOGGER.log(Level.SEVERE, e.toString(), e);
                    }
                }
            } catch (MessageException e) {
                // An invalid message reaches no transport.
                LOGGER.log(Level.WARNING, e.toString(), e);
            }
        }
        // The result is unused; onPostExecute is not overridden.
        return null;
    }
}
