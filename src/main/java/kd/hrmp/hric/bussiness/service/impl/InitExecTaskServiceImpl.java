/*
 * Retries and manages initialization execution tasks stored as hric_exectask records. retry finds
 * the total (parent) task and then takes one of three paths: it resubmits distribution of the
 * parent when no subtasks exist yet, hands init-check batches to the validate helper, or resets
 * each task and publishes an InitInParam message to the write service queue inside one
 * transaction. The updateRetryTimes field is set by every retry call and read later by both the
 * distribution check and the final save, so it is instance state shared across one retry. The
 * other methods query tasks, publish discard callbacks and resolve parent ids and counts.
 */
package kd.hrmp.hric.bussiness.service.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.HRBizLoggingUtil;
import kd.hr.hbp.common.enums.logging.HRLogTypeEnum;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.hr.hbp.common.init.InitSceneEnum;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.bussiness.service.BaseConfigServiceHelper;
import kd.hrmp.hric.bussiness.service.InitExecTaskService;
import kd.hrmp.hric.bussiness.service.InitExecTaskServiceHelper;
import kd.hrmp.hric.bussiness.service.InitTemplateServiceHelper;
import kd.hrmp.hric.bussiness.service.InitValidateServiceHelper;
import kd.hrmp.hric.bussiness.service.MicConfigServiceHelper;
import kd.hrmp.hric.bussiness.service.factory.ThreadPoolFactory;
import kd.hrmp.hric.bussiness.service.task.exec.AutoGenerateExecTask;
import kd.hrmp.hric.common.InitLogServiceHelper;
import kd.hrmp.hric.common.OperateEnum;
import kd.hrmp.hric.common.PredicateContainer;
import kd.hrmp.hric.common.bean.TaskInfo;
import kd.hrmp.hric.common.bean.WriteServiceInfo;
import kd.hrmp.hric.common.exception.KDHricException;
import kd.hrmp.hric.common.util.HricDynamicObjectUtils;

/**
 * 执行任务业务实现。
 *
 */
public class InitExecTaskServiceImpl implements InitExecTaskService {

    private static Log LOG = LogFactory.getLog(InitExecTaskServiceImpl.class);

    /**
     * Operate types whose total task is split into subtasks; doStartTask never re-sends such a
     * total task itself, only its subtasks.
     */
    private static final Set<String> PAGE_TASK_SET = ImmutableSet.of(OperateEnum.CHECK.getOperateType(),
            OperateEnum.SYNC.getOperateType());

    /**
     * Tasks of this type are routed to InitValidateServiceHelper instead of being published by
     * doStartTask.
     */
    private static final String INIT_CHECK_TASK = OperateEnum.INITCHECK.getOperateType();

    /**
     * Single helper over the hric_exectask entity, used for every query and save in this class.
     */
    private static final HRBaseServiceHelper EXEC_TASK_HELPER = new HRBaseServiceHelper("hric_exectask");

    /**
     * 更新重试次数
     */
    private boolean updateRetryTimes = true;

    /**
     * Delegates with retry counting on, so retry times are saved.
     */
    @Override
    public boolean retry(List<DynamicObject> taskDyList) {
        return this.retry(taskDyList, true);
    }

    @Override
    public boolean retry(List<DynamicObject> taskDyList, boolean updateRetryTimes) {
        // Assigned before the empty check, so even an empty call leaves this flag on the instance
        // for later calls.
        this.updateRetryTimes = updateRetryTimes;
        if (CollectionUtils.isEmpty(taskDyList)) {
            return false;
        }

        // Takes the first task in the list with pid 0; otherwise the parent is loaded by the first
        // task's pid.
        DynamicObject parentTask = findTotalTask(taskDyList);

        boolean retryParentTask = tryParentTaskRetryForDistributeTask(parentTask, taskDyList);
        if (retryParentTask) {
            // 总任务已重新提交分发，子任务尚未创建，无需再下发任务
            return true;
        }

        TaskInfo taskInfo = parseTaskInfo(parentTask);
        String operateType = parentTask.getString("operatetype");


        // An init-check retry is handed off whole with the parent's batch number; no per-task
        // message is built here.
        if (INIT_CHECK_TASK.equals(operateType)) {
            // 如果是发起下一批数据任务
            InitValidateServiceHelper.executeExecTask(parentTask.getLong("batchnumber"), taskInfo, taskDyList);
            return true;
        }

        doStartTask(taskDyList, taskInfo, parentTask);

        return true;
    }

    /**
     * Returns true only when every predicate holds: retry counting is on, the task has pid 0, its
     * type is check or sync, it is the only task in the list, and it has no subtasks. In that case
     * subtask generation is resubmitted instead of sending a message.
     */
    private boolean tryParentTaskRetryForDistributeTask(DynamicObject parentTask, List<DynamicObject> taskDyList) {

        PredicateContainer<DynamicObject> predicateContainer = PredicateContainer.getInstance();

        // With updateRetryTimes false this path is never taken, and the call falls through to
        // doStartTask, where a check or sync total task is skipped.
        predicateContainer.append(task ->  updateRetryTimes);

        // 是总任务（没有父任务）
        predicateContainer.append(task -> task.getLong("pid") == 0L);

        // 总任务是大任务（校验或同步）
        predicateContainer.append(task -> PAGE_TASK_SET.contains(task.getString("operatetype")));

        // 当前列表只有总任务
        predicateContainer.append(task -> Objects.nonNull(taskDyList) && taskDyList.size() == 1);

        // 子任务还没有创建
        predicateContainer.append(task -> !InitExecTaskServiceHelper.isExistSubExecTask(parentTask.getLong("id")));

        if (predicateContainer.allMatch(parentTask)) {
            // Reloads the task by id so the retry count and status are updated on the stored copy,
            // not the caller's object.
            DynamicObject pTask = InitExecTaskServiceHelper.getExecTaskById(parentTask.getLong("id"));
            ThreadPoolFactory.getDistributeTaskExecutor().submit(new AutoGenerateExecTask(pTask));

            // Example: a stored retrytime of 2 is saved as 3, with status "A" and the result text
            // cleared.
            long retryTimes = pTask.getLong("retrytime");
            pTask.set("taskstatus", "A");
            HricDynamicObjectUtils.clearBigText(pTask, "result");
            pTask.set("retrytime", ++retryTimes);
            pTask.set("lastretrytime", new Date());
            InitExecTaskServiceHelper.save(pTask);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the JSON in the taskinfo field; an IOException is rethrown as KDHricException carrying
     * only its message.
     */
    @Override
    public TaskInfo parseTaskInfo(DynamicObject execTask) {
        try {
            return JSONUtils.cast(execTask.getString("taskinfo"), TaskInfo.class);
        } catch (IOException e) {
            throw new KDHricException(e.getMessage());
        }
    }

    /**
     * A task with pid 0 is a total task. Otherwise the list is assumed to share one parent, taken
     * from the first element's pid.
     */
    private DynamicObject findTotalTask(List<DynamicObject> taskDyList) {
        for(DynamicObject task : taskDyList) {
            if (task.getLong("pid") == 0L) {
                return task;
            }
        }

        Long pid = taskDyList.get(0).getLong("pid");
        QFilter qFilter = new QFilter("id", "=", pid);
        DynamicObject[] pTasks = queryExecTaskByIdList(qFilter);
        if (HRArrayUtils.isEmpty(pTasks)) {
            // An empty DynamicObject is returned rather than null when the parent row is missing.
            return new DynamicObject();
        } else {
            return pTasks[0];
        }
    }

    /**
     * One publisher and one transaction cover the whole list, so all messages and the retry save
     * share a single commit or rollback.
     */
    private void doStartTask(List<DynamicObject> taskList, TaskInfo taskInfo, DynamicObject totalTask) {
        DynamicObject initTemplateDy = InitTemplateServiceHelper.getInitTemplateByMidNumber("onlyhisversion", taskInfo.getMidTableNumber());

        // The onlyhisversion flag is passed as null when no template exists for the mid table.
        WriteServiceInfo writeServiceInfo = MicConfigServiceHelper.getWriteServiceInfo(taskInfo.getEntityNumber(),
                initTemplateDy == null ? null : initTemplateDy.getBoolean("onlyhisversion"));
        MessagePublisher pub = MQFactory.get().createSimplePublisher(writeServiceInfo.getRegion(),
                writeServiceInfo.getQueueName());
        TXHandle required = TX.required();
        try {
            OperateEnum operate = OperateEnum.getOperateEnumByOperateType(totalTask.getString("operatetype"));
            List<DynamicObject> retryList = new ArrayList<>(taskList.size());
            for (DynamicObject task : taskList) {
                long pid = task.getLong("pid");
                // Example: for a SYNC batch with the total task plus two subtasks, only the two
                // subtasks are reset and published.
                boolean skip = pid == 0L && (OperateEnum.CHECK == operate || OperateEnum.SYNC == operate);
                if (skip) {
                    // 校验或同步的总任务不参与重试，只重试其子任务
                    continue;
                }

                // Each task is reset to status "A" with its result cleared and its retry count
                // raised by one before its message is sent.
                long retryTimes = task.getLong("retrytime");
                task.set("taskstatus", "A");
                HricDynamicObjectUtils.clearBigText(task, "result");
                task.set("retrytime", ++retryTimes);
                task.set("lastretrytime", new Date());
                retryList.add(task);
                long id = task.getLong("id");

                InitInParam initInParam = new InitInParam();

                initInParam.setExecTaskId(id);
                initInParam.setEntityNumber(taskInfo.getEntityNumber());
                initInParam.setBatchNumber(totalTask.getLong("batchnumber"));
                initInParam.setMethod(operate.getMethod());
                initInParam.setHandleClassName(writeServiceInfo.getHandleClassName());
                // Same template flag as above, but a missing template counts as false here.
                boolean onlyHisVersion = initTemplateDy != null
                        && initTemplateDy.getBoolean("onlyhisversion");
                InitSceneEnum scene = InitTemplateServiceHelper.getSceneByEntityNumber(taskInfo.getEntityNumber(), onlyHisVersion);
                initInParam.setScene(scene);
                // Starts with an empty map; a rollback with midtableids replaces it with one
                // holding isSelected, and the keys below are added to whichever map is current.
                initInParam.setOther(Maps.newHashMap());
                if (operate == OperateEnum.ROLLBACK) {
                    String midTableIds = totalTask.getString("midtableids");
                    if (HRStringUtils.isNotEmpty(midTableIds)) {
                        // 有值，说明是指定数据回滚的
                        Map<String, Object> otherMap = new HashMap<>();
                        otherMap.put("isSelected", true);
                        initInParam.setOther(otherMap);
                    }
                }

                // Task mapping, skip-validate setting and group fields travel in the other map for
                // the receiving handler.
                initInParam.getOther().put("hric$subTaskInitBatchMap", taskInfo.getTaskMapping());
                initInParam.getOther().put("common$skip.biz.validate", BaseConfigServiceHelper.isSkipBizValidate());
                initInParam.getOther().put("InitTemp$groupFields",
                        InitTemplateServiceHelper.getGroupFields(taskInfo.getMidTableNumber()));
                LOG.info(HRBizLoggingUtil.genLogOutStr(HRLogTypeEnum.TYPE_INITMSG_SEND,
                        InitLogServiceHelper.initLogParamMap(initInParam)));
                // Published within the database transaction on the hric route, so the send is
                // bound to the same transaction as the save.
                pub.publishInDbTranscation(AppMetadataCache.getAppInfo("hric").getDbRoute(),
                        JSONUtils.toString(initInParam));
            }
            // With updateRetryTimes false the messages are still sent, but the changed fields are
            // not saved.
            if (updateRetryTimes) {
                EXEC_TASK_HELPER.save(retryList.toArray(new DynamicObject[0]));
            }
        } catch (Exception ex) {
            // Any failure rolls back the transaction and rethrows a generic localized message;
            // finally always closes both the transaction and the publisher.
            required.markRollback();
            LOG.error(ex);
            throw new KDHricException(
                    ResManager.loadKDString("保存任务信息异常，请稍后重试。", "InitExecTaskServiceImpl_0", "hrmp-hric-business"));

        } finally {
            required.close();
            pub.close();
        }
    }

    /**
     * Picks the newest task matching the filters by descending id and returns its parent id if it
     * is a subtask, else its own id. Example: newest id 105 with pid 100 gives 100. Returns null
     * when no task matches.
     */
    @Override
    public Long getLastestTaskId(QFilter[] qFilters) {
        DynamicObject execTask = EXEC_TASK_HELPER.queryOne("id, pid", qFilters, "id desc");
        if (Objects.isNull(execTask)) {
            return null;
        }

        long pid = execTask.getLong("pid");
        long id = execTask.getLong("id");

        if (pid > 0) {
            return pid;
        } else {
            return id;
        }

    }

    @Override
    public DynamicObject[] queryExecTaskByIdList(List<Long> idList) {
        QFilter idFilter = new QFilter("id", "in", idList);
        return queryExecTaskByIdList(idFilter);
    }

    /**
     * Loads the fields that retry and parseTaskInfo read, including taskinfo, pid, retrytime and
     * midtableids.
     */
    @Override
    public DynamicObject[] queryExecTaskByIdList(QFilter qFilter) {
        return EXEC_TASK_HELPER.query("id, batchnumber, taskstatus, taskinfo, operatetype, pid, taskstarttime, "
                + "retrytime, lastretrytime, midtableids, result, result_tag", qFilter.toArray());
    }

    /**
     * For each task, publishes a callback message with its id, batch number and discardTask=true;
     * the callback queue handles the actual discard.
     */
    @Override
    public void discardExecTask(List<DynamicObject> preHandleList) {
        MessagePublisher pub = MQFactory.get().createSimplePublisher("hrmp", "hric_init_callback_queue");

        // Any publish failure marks the transaction for rollback and rethrows a localized
        // "termination failed" message.
        TXHandle txHandle = TX.required();
        try {
            for (DynamicObject preHandle : preHandleList) {
                InitOutParam initOutParam = new InitOutParam();
                initOutParam.setExecTaskId(preHandle.getLong("id"));
                initOutParam.setBatchNumber(preHandle.getLong("batchnumber"));
                initOutParam.addExtendInfo("discardTask", Boolean.TRUE.toString());
                pub.publishInDbTranscation(AppMetadataCache.getAppInfo("hric").getDbRoute(),
                        JSONUtils.toString(initOutParam));
            }

        } catch (Exception ex) {
            LOG.error(ex);
            txHandle.markRollback();
            throw new KDHricException(ResManager.loadKDString("终止失败", "InitExecTaskServiceImpl_1", "hrmp-hric-business"));
        } finally {
            txHandle.close();
            pub.close();
        }
    }

    /**
     * Returns null for a null or zero id; otherwise resolves the total task and returns its count
     * field.
     */
    @Override
    public Long getCurrentBatchTotalCount(Long execTaskId) {
        if (execTaskId == null || execTaskId == 0L) {
            return null;
        }

        Long id = getParentExecTaskId(execTaskId);
        if (Objects.nonNull(id)) {
            return getCountByExecTaskId(id);
        } else {
            return null;
        }
    }

    /**
     * Yields null when no row has this id.
     */
    private Long getCountByExecTaskId(Long execTaskId) {

        DynamicObject dy = EXEC_TASK_HELPER.queryOne("count", new QFilter("id", "=", execTaskId).toArray());
        return Optional.ofNullable(dy).map(it -> it.getLong("count")).orElseGet(() -> null);
    }

    /**
     * Maps a subtask to its parent and a total task (pid 0) to itself; for example, id 105 with
     * pid 100 gives 100. Returns null when the task does not exist.
     */
    private Long getParentExecTaskId(Long execTaskId) {
        DynamicObject dy = EXEC_TASK_HELPER.queryOne("pid", new QFilter("id", "=", execTaskId).toArray());
        Long pid = Optional.ofNullable(dy).map(it -> it.getLong("pid")).orElseGet(() -> null);
        if (Objects.isNull(pid)) {
            return null;
        }

        if (pid == 0L) {
            return execTaskId;
        } else {
            return pid;
        }
    }
}
