/*
 * Reads an initialization task through the task entity service and follows its implementation
 * item to that item's business sub-area.
 */
package kd.hrmp.hric.bussiness.domain.init.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IInitTaskEntityService;
import kd.hrmp.hric.bussiness.domain.init.IInitTaskDomainService;

public class InitTaskDomainServiceImpl implements IInitTaskDomainService {
    private final IInitTaskEntityService iInitTaskEntityService = ServiceFactory.getService(IInitTaskEntityService.class);

    @Override
    public Long getBizSubAreaByTaskId(Long taskId) {
        DynamicObject task = iInitTaskEntityService.getTaskById("implitemrel.bizsubarea", taskId);
        return task == null ? 0L : task.getLong("implitemrel.bizsubarea");
    }
}
