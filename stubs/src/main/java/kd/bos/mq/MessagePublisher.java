/*
 * Stand-in for the host platform's class of this name: publishes to one queue. A message sent in
 * a database transaction is delivered when that transaction commits and dropped when it rolls
 * back; without a transaction it is delivered at once.
 */
package kd.bos.mq;

import kd.bos.db.tx.TX;

public class MessagePublisher {
    private final String queue;

    MessagePublisher(String queue) {
        this.queue = queue;
    }

    public void publishInDbTranscation(String dbRoute, Object message) {
        TX.afterCommit(() -> MQFactory.get().deliver(queue + " " + message));
    }

    public void close() {
    }
}
