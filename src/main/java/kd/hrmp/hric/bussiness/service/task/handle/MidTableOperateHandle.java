/*
 * Starts one operation on the matching rows of a mid-table. Check, sync and init-check get a total
 * task (pid 0) followed by one subtask per page of rows in id order; rollback gets one task over
 * all rows. No matching row means no task, and handle() gives false. A handle is built either for
 * a new operation, or from an existing total task whose stored task info gives the mid-table,
 * mapping, page size and filter, so that its subtasks can be generated again.
 */
package kd.hrmp.hric.bussiness.service.task.handle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.service.InitExecTaskService;
import kd.hrmp.hric.bussiness.service.InitMidTableServiceHelper;
import kd.hrmp.hric.common.OperateEnum;
import kd.hrmp.hric.common.bean.TaskInfo;

public class MidTableOperateHandle extends AbstractInitHandle {
    private final OperateEnum operate;
    private final int pageSize;
    /**
     * The existing total task, or null for a new operation.
     */
    private final DynamicObject totalTask;
    /**
     * The total task's serialized filter, or null for a new operation.
     */
    private final String storedFilter;

    public MidTableOperateHandle(MidTableHandleInfo handleInfo, OperateEnum operate, int pageSize) {
        super(handleInfo);
        this.operate = operate;
        this.pageSize = pageSize;
        this.totalTask = null;
        this.storedFilter = null;
    }

    public MidTableOperateHandle(DynamicObject totalTask) {
        this(totalTask, ServiceFactory.getService(InitExecTaskService.class).parseTaskInfo(totalTask));
    }

    private MidTableOperateHandle(DynamicObject totalTask, TaskInfo taskInfo) {
        super(new MidTableHandleInfo(taskInfo.getMidTableNumber(), totalTask.getLong("batchnumber"),
                Collections.emptyList(), taskInfo.getTaskMapping()));
        this.operate = OperateEnum.getOperateEnumByOperateType(totalTask.getString("operatetype"));
        this.pageSize = taskInfo.getPageSize();
        this.totalTask = totalTask;
        this.storedFilter = taskInfo.getQfilter();
    }

    @Override
    protected QFilter getQFilter() {
        return storedFilter == null ? super.getQFilter() : QFilter.fromSerializedString(storedFilter);
    }

    @Override
    protected String getOperateType() {
        return operate.getOperateType();
    }

    @Override
    protected String getHandleDesc() {
        return operate.name();
    }

    @Override
    protected void doHandle() {
        if (getCount() == 0) {
            handleSuccess = false;
            return;
        }
        List<Long> ids = Arrays.stream(InitMidTableServiceHelper.queryPageCollection(getMidTableNumber(), getQFilters()))
                .map(row -> row.getLong("id")).collect(Collectors.toList());
        List<DynamicObject> tasks = new ArrayList<>();
        DynamicObject firstTask = totalTask != null ? totalTask
                : buildTask(ids.size(), ids.get(0), ids.get(ids.size() - 1), getQFilter(), 0L, pageSize);
        tasks.add(firstTask);
        if (operate != OperateEnum.ROLLBACK) {
            for (int from = 0; from < ids.size(); from += pageSize) {
                List<Long> page = ids.subList(from, Math.min(from + pageSize, ids.size()));
                tasks.add(buildTask(page.size(), page.get(0), page.get(page.size() - 1), getQFilter(),
                        firstTask.getLong("id"), pageSize));
            }
        }
        startTask(tasks);
    }
}
