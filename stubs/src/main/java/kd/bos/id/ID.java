/*
 * Stand-in for the host platform's class of this name: the one id counter of this process, which
 * every id generator of the stand-in draws from.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong NEXT = new AtomicLong(100000L);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
