/*
 * What one operation on a mid-table works on: the mid-table, the batch (task id) its rows carry in
 * hrictaskid, the row statuses it takes, the entity-to-task id mapping sent with its messages, and
 * an optional callback record saved with its tasks.
 */
package kd.hrmp.hric.bussiness.service.task.handle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class MidTableHandleInfo {
    private final String midTableNumber;
    private final long taskId;
    private final List<String> handleStatusList;
    private final Map<String, Long> entityTaskIdMapping;
    private DynamicObject callbackObject;

    public MidTableHandleInfo(String midTableNumber, long taskId, List<String> handleStatusList,
                              Map<String, Long> entityTaskIdMapping) {
        this.midTableNumber = midTableNumber;
        this.taskId = taskId;
        this.handleStatusList = handleStatusList;
        this.entityTaskIdMapping = entityTaskIdMapping;
    }

    public String getMidTableNumber() {
        return midTableNumber;
    }

    public long getTaskId() {
        return taskId;
    }

    public List<String> getHandleStatusList() {
        return handleStatusList;
    }

    public Map<String, Long> getEntityTaskIdMapping() {
        return entityTaskIdMapping;
    }

    public DynamicObject getCallbackObject() {
        return callbackObject;
    }

    public void setCallbackObject(DynamicObject callbackObject) {
        this.callbackObject = callbackObject;
    }
}
