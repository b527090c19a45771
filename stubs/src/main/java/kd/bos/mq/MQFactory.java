/*
 * Stand-in for the host platform's class of this name: in-memory queues. Every delivered message
 * is printed as one line "MQ <region>/<queue> <message>" and kept, in delivery order, for the
 * example and the tests to read.
 */
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MQFactory {
    private static final MQFactory INSTANCE = new MQFactory();
    private final List<String> delivered = Collections.synchronizedList(new ArrayList<>());

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(region + "/" + queue);
    }

    /**
     * The delivered messages, each as "<region>/<queue> <message>".
     */
    public List<String> getDelivered() {
        synchronized (delivered) {
            return new ArrayList<>(delivered);
        }
    }

    void deliver(String line) {
        delivered.add(line);
        System.out.println("MQ " + line);
    }
}
