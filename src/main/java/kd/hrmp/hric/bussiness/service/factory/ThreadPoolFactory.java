/*
 * Holds the executor that runs task distribution and validation in the background. Its threads are
 * daemons, so they never keep the process alive.
 */
package kd.hrmp.hric.bussiness.service.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {
    private static final ExecutorService DISTRIBUTE_TASK_EXECUTOR = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "hric-distribute-task");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPoolFactory() {
    }

    public static ExecutorService getDistributeTaskExecutor() {
        return DISTRIBUTE_TASK_EXECUTOR;
    }
}
