/*
 * Generates the subtasks of a check or sync total task in the background and sends their
 * messages, through a handle rebuilt from the total task's stored task info. A failure is logged,
 * as nobody waits for this runnable.
 */
package kd.hrmp.hric.bussiness.service.task.exec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.hric.bussiness.service.task.handle.MidTableOperateHandle;

public class AutoGenerateExecTask implements Runnable {
    private static final Log LOG = LogFactory.getLog(AutoGenerateExecTask.class);
    private final DynamicObject totalTask;

    public AutoGenerateExecTask(DynamicObject totalTask) {
        this.totalTask = totalTask;
    }

    @Override
    public void run() {
        try {
            new MidTableOperateHandle(totalTask).handle();
        } catch (RuntimeException ex) {
            LOG.error(ex);
        }
    }
}
