/*
 * Implements the initialization task lookup over the "hric_inittask" entity; an unknown id gives
 * null.
 */
package kd.hrmp.hric.bussiness.domain.entityservice.init.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hric.bussiness.common.entityservice.AbstractBaseEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IInitTaskEntityService;

public class InitTaskEntityServiceImpl extends AbstractBaseEntityService implements IInitTaskEntityService {
    public InitTaskEntityServiceImpl() {
        super("hric_inittask");
    }

    @Override
    public DynamicObject getTaskById(String selectProperties, long taskId) {
        // queryOne returns null when no task has this id, which getBizSubAreaByTaskId turns into
        // 0. The select string may be a dotted path such as "implitemrel.bizsubarea".
        return serviceHelper.queryOne(selectProperties, new QFilter("id", "=", taskId));
    }
}
