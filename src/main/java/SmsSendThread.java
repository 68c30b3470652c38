/*
 * Sends one SMS for the screen's current entry on its own thread and reports the outcome by
 * writing the screen's state field. It writes 5 when no connection can be made, 4 when sending
 * fails or is refused, 2 when the entry's last needed message has gone out, and 0 otherwise.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSendThread extends Thread {
    private SmsPromoScreen screen;

    SmsSendThread(final SmsPromoScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // The entry is picked when the thread runs, using the screen's current index at that
        // moment.
        final SmsEntry entry = this.screen.entries[this.screen.current];
        try {
            final MessageConnection connection = (MessageConnection) Connector.open("sms://" + entry.number);
            if (connection == null) {
                this.screen.state = 5;
                return;
            }
            try {
                final TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                // Only the first message of an entry marked free carries the free code from the
                // order; every later one carries the entry's own code.
                message.setPayloadText(entry.free == 1 && entry.sent == 0 ? this.screen.result.getFreeCode() : entry.code);
                connection.send(message);
            }
            finally {
                connection.close();
            }
        }
        catch (ConnectionNotFoundException ex) {
            this.screen.state = 5;
            return;
        }
        catch (IOException ex2) {
            this.screen.state = 4;
            return;
        }
        catch (SecurityException ex3) {
            this.screen.state = 4;
            return;
        }
        // sent rises only after send returns, so a failed or refused message is not counted.
        ++entry.sent;
        if (entry.sent == entry.count) {
            entry.flags[0] = 4;
            entry.flags[1] = 3;
            entry.flags[2] = 3;
            entry.flags[3] = 2;
            entry.flags[4] = 4;
            this.screen.saveData();
            this.screen.state = 2;
        }
        else {
            this.screen.saveData();
            // Returns to state 0 scrolled to the top, ready for the next message.
            this.screen.scrollTop = 0;
            this.screen.state = 0;
        }
    }
}
