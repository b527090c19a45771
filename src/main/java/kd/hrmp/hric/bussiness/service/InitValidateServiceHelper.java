/*
 * Runs the init-check of a batch: one InitValidateThread per exec task on the distribution
 * executor. Each thread hands its mid-table rows to handleData, which requires every row to have a
 * value for each must-input field of the mid-table's initialization template.
 */
package kd.hrmp.hric.bussiness.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.bussiness.service.factory.ThreadPoolFactory;
import kd.hrmp.hric.bussiness.service.task.handle.InitValidateThread;
import kd.hrmp.hric.common.bean.TaskInfo;
import kd.hrmp.hric.common.exception.KDHricException;

public class InitValidateServiceHelper {
    private final long taskID;
    private final String midTableNumber;

    public InitValidateServiceHelper(long taskID, String midTableNumber) {
        this.taskID = taskID;
        this.midTableNumber = midTableNumber;
    }

    /**
     * Starts the threads and returns at once; each thread reports on the callback queue.
     */
    public static void executeExecTask(long batchNumber, TaskInfo taskInfo, List<DynamicObject> tasks) {
        InitValidateServiceHelper helper = new InitValidateServiceHelper(batchNumber, taskInfo.getMidTableNumber());
        tasks.forEach(task -> ThreadPoolFactory.getDistributeTaskExecutor().submit(new InitValidateThread(task, helper)));
    }

    public long getTaskID() {
        return taskID;
    }

    public String getMidTableNumber() {
        return midTableNumber;
    }

    /**
     * The must-input fields are the template's field rows marked must-input, named by their alias
     * in the mid-table. The first row without a value for one of them stops the check.
     */
    public void handleData(Long execTaskId, DynamicObject[] rows) {
        DynamicObject template = InitTemplateServiceHelper.getInitTemplateByMidNumber(midTableNumber);
        if (template == null) {
            return;
        }
        List<String> mustInputFields = template.getDynamicObjectCollection("treeentryentity").stream()
                .filter(entry -> entry.getBoolean("isfield") && entry.getBoolean("ismustinput"))
                .map(entry -> entry.getString("numberalias"))
                .collect(Collectors.toList());
        for (DynamicObject row : rows) {
            for (String field : mustInputFields) {
                if (HRStringUtils.isEmpty(row.getString(field))) {
                    throw new KDHricException(String.format(ResManager.loadKDString("执行任务%s：id为%s的缓存表数据缺少必录字段%s的值。",
                            "InitValidateServiceHelper_0", "hrmp-hric-business"), execTaskId, row.getLong("id"), field));
                }
            }
        }
    }
}
