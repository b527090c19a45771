/*
 * Declares the operations on initialization exec tasks: retrying them, reading their task info,
 * querying them and their batch totals, and discarding them.
 */
package kd.hrmp.hric.bussiness.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hric.common.bean.TaskInfo;

public interface InitExecTaskService {
    boolean retry(List<DynamicObject> taskDyList);

    boolean retry(List<DynamicObject> taskDyList, boolean updateRetryTimes);

    TaskInfo parseTaskInfo(DynamicObject execTask);

    Long getLastestTaskId(QFilter[] qFilters);

    DynamicObject[] queryExecTaskByIdList(List<Long> idList);

    DynamicObject[] queryExecTaskByIdList(QFilter qFilter);

    void discardExecTask(List<DynamicObject> preHandleList);

    Long getCurrentBatchTotalCount(Long execTaskId);
}
