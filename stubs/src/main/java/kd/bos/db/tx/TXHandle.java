/*
 * Stand-in for the host platform's class of this name: a handle on a transaction. A handle that
 * joined another transaction only marks it for rollback; the handle that opened it ends it on
 * close, undoing its saves after markRollback() and otherwise delivering its queued messages.
 */
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TXHandle {
    final List<Runnable> undos = new ArrayList<>();
    final List<Runnable> commits = new ArrayList<>();
    private final TXHandle joined;
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle joined) {
        this.joined = joined;
    }

    public void markRollback() {
        if (joined != null) {
            joined.markRollback();
        } else {
            rollback = true;
        }
    }

    public void close() {
        if (joined != null || closed) {
            return;
        }
        closed = true;
        TX.end(this);
        (rollback ? undos : commits).forEach(Runnable::run);
    }
}
