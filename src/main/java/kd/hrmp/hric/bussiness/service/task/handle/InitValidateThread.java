/*
 * Runs the validation for one exec task on a worker thread, then reports the result on the hrmp
 * callback queue. A main task (pid 0) is skipped and sends no message. Any other task loads the
 * mid-table rows selected by its stored filter and id range and passes them to
 * InitValidateServiceHelper.handleData. On success it publishes an InitOutParam inside the
 * required transaction. On any exception it marks that transaction for rollback and sends a
 * failure message through handleException.
 */
package kd.hrmp.hric.bussiness.service.task.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;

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
import kd.bos.util.JSONUtils;
import kd.hr.hbp.business.util.HRBizLoggingUtil;
import kd.hr.hbp.common.enums.logging.HRLogTypeEnum;
import kd.hr.hbp.common.init.InitOutParam;
import kd.hrmp.hric.bussiness.service.InitMidTableServiceHelper;
import kd.hrmp.hric.bussiness.service.InitValidateServiceHelper;
import kd.hrmp.hric.common.InitLogServiceHelper;
import kd.hrmp.hric.common.util.HricDynamicObjectUtils;

public class InitValidateThread implements Runnable{
    private final static Log LOG = LogFactory.getLog(InitValidateThread.class);
    private InitValidateServiceHelper initValidateServiceHelper;
    private DynamicObject execTask;
    public InitValidateThread(DynamicObject execTask,InitValidateServiceHelper initValidateServiceHelper){
        this.execTask=execTask;
        this.initValidateServiceHelper = initValidateServiceHelper;
    }

    @Override
    public void run() {
        this.startTask(execTask);
    }
    /**
     * The early return for a main task still passes through the finally block, which closes the
     * transaction handle and the publisher without publishing anything.
     */
    public void startTask(DynamicObject execTask) {
        LOG.info(ResManager.loadKDString("初始化校验线程（事务Id：{}）启动", "InitValidateThread_0",
                        "hrmp-hric-business"),
                execTask.getLong("id"));
        TXHandle required = TX.required();
        Long execTaskId = execTask.getLong("id");
        MessagePublisher pub = MQFactory.get().createSimplePublisher("hrmp", "hric_init_callback_queue");
        try {
            long pidId = execTask.getLong("pid");
            /* 如果pid == 0 则该任务为主任务（返回），此任务不进行实际业务逻辑处理。 */
            if (pidId == 0) {
                return;
            }
            DynamicObject[] dys = getDynamicObjects(execTask, initValidateServiceHelper.getMidTableNumber());
            /* 具体的业务数据处理方法 */
            initValidateServiceHelper.handleData(execTaskId,dys);
            /* 消息为处理成功 */
            InitOutParam initOutParam = new InitOutParam();
            initOutParam.setExecTaskId(execTaskId);
            initOutParam.setBatchNumber(initValidateServiceHelper.getTaskID());
            LinkedHashMap<String, String> logParamMap = InitLogServiceHelper.initLogParamMap(initOutParam);
            LOG.info(HRBizLoggingUtil.genLogOutStr(HRLogTypeEnum.TYPE_INITMSG_SEND, logParamMap));
            // The success message sets only the task id and batch number. The consumer tells it
            // apart from a failure because the failure message explicitly sets success to false.
            pub.publishInDbTranscation(AppMetadataCache.getAppInfo("hric").getDbRoute(), JSONUtils.toString(initOutParam));
        } catch (Exception ex) {
            required.markRollback();
            LOG.error(ex);
            // The exception is not rethrown. The caller of run() sees normal completion, and the
            // failure reaches the callback queue only as a message.
            handleException(execTaskId, pub, ex);
        } finally {
            required.close();
            pub.close();
        }
    }

    /**
     * Uses TX.requiresNew() because the outer transaction is already marked for rollback, so the
     * failure message is not tied to that transaction. A failed publish is logged and rolled back
     * but not thrown, and the error text comes from ex.getMessage().
     */
    private void handleException(Long execTaskId, MessagePublisher pub, Exception ex) {
        InitOutParam initOutParam = new InitOutParam();
        initOutParam.setExecTaskId(execTaskId);
        initOutParam.setBatchNumber(initValidateServiceHelper.getTaskID());
        initOutParam.setSuccess(false);
        initOutParam.addExtendInfo("errorMsg", ex.getMessage());
        TXHandle req = TX.requiresNew();
        try {
            LinkedHashMap<String, String> logParamMap = InitLogServiceHelper.initLogParamMap(initOutParam);
            LOG.info(HRBizLoggingUtil.genLogOutStr(HRLogTypeEnum.TYPE_INITMSG_SEND, logParamMap));
            pub.publishInDbTranscation(AppMetadataCache.getAppInfo("hric").getDbRoute(), JSONUtils.toString(initOutParam));
        } catch (Exception e) {
            req.markRollback();
            LOG.error(e);
        } finally {
            req.close();
        }
    }

    /**
     * Reads back the taskinfo JSON written by buildTask. The stored filter is narrowed to the
     * inclusive id range, so startId 101 and endId 200 select rows with 101 ≤ id ≤ 200, and those
     * rows are loaded from the mid-table.
     */
    private DynamicObject[] getDynamicObjects(DynamicObject execTask, String midTableNumber) {
        JSONObject jsonObject = JSON.parseObject(execTask.getString("taskinfo"));
        QFilter qFilter = QFilter.fromSerializedString(jsonObject.getString("qfilter"));
        Long endId = jsonObject.getLong("endId");
        Long startId = jsonObject.getLong("startId");
        QFilter[] filters = new QFilter[]{qFilter.and(new QFilter("id", ">=", startId)).and("id", "<=", endId)};
        LOG.info("InitValidate: middle table field： [{}]", HricDynamicObjectUtils.getFieldByPage(midTableNumber));
        return InitMidTableServiceHelper.queryPageCollection(midTableNumber,filters);
    }

}
