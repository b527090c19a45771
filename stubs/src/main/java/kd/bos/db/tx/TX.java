/*
 * Stand-in for the host platform's class of this name: transactions of the in-memory store, one
 * stack per thread. required() joins the thread's open transaction or opens one; requiresNew()
 * always opens an independent one. The store registers how to undo each save, and the queues what
 * to deliver on commit.
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle required() {
        TXHandle current = OPEN.get().peek();
        return current != null ? new TXHandle(current) : requiresNew();
    }

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(null);
        OPEN.get().push(handle);
        return handle;
    }

    /**
     * Keeps the undo of a change for a rollback of the thread's open transaction; with none open
     * the change stands at once.
     */
    public static void onRollback(Runnable undo) {
        TXHandle current = OPEN.get().peek();
        if (current != null) {
            current.undos.add(0, undo);
        }
    }

    /**
     * Runs the action when the thread's open transaction commits, or at once with none open.
     */
    public static void afterCommit(Runnable action) {
        TXHandle current = OPEN.get().peek();
        if (current == null) {
            action.run();
        } else {
            current.commits.add(action);
        }
    }

    static void end(TXHandle handle) {
        OPEN.get().remove(handle);
    }
}
