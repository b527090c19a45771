/*
 * Splits the rows of an initialization mid-table into execution tasks and sends one queue message
 * per task. handle() first runs init(), which loads the import template, derives the entity code,
 * reads the entity or app configuration, builds the sorted key strings and resolves the write
 * region, queue and handler class. It then counts the matching mid-table rows into count and calls
 * the subclass's doHandle(). Subclasses build task records with buildTask() and pass them to
 * startTask(), which saves them, saves the callback record and publishes messages in one required
 * transaction.
 */
package kd.hrmp.hric.bussiness.service.task.handle;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.JSONUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.HRBizLoggingUtil;
import kd.hr.hbp.common.enums.logging.HRLogTypeEnum;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitSceneEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.bussiness.service.BaseConfigServiceHelper;
import kd.hrmp.hric.bussiness.service.InitMidTableServiceHelper;
import kd.hrmp.hric.bussiness.service.InitTemplateServiceHelper;
import kd.hrmp.hric.bussiness.service.MicConfigServiceHelper;
import kd.hrmp.hric.bussiness.service.task.exec.ExecTaskCallbackService;
import kd.hrmp.hric.common.InitLogServiceHelper;
import kd.hrmp.hric.common.OperateEnum;
import kd.hrmp.hric.common.bean.TaskInfo;
import kd.hrmp.hric.common.bean.WriteServiceInfo;
import kd.hrmp.hric.common.exception.KDHricException;
import kd.hrmp.hric.common.util.LogUtils;

public abstract class AbstractInitHandle {
    private static final String DEFAULT_HANDLE_CLASS_NAME = "kd.hr.hbp.business.init.CommonInitDomainDataByOpServiceImpl";
    private static Log LOG = LogFactory.getLog(AbstractInitHandle.class);
    /**
     * Supplies the mid-table number, batch task id, accepted row statuses, entity-to-task id
     * mapping and optional callback record that the filters and messages use.
     */
    private MidTableHandleInfo handleInfo;
    private String entityCode;
    private DynamicObject entityConfig;
    private DynamicObject appConfig;
    private DynamicObject initTemplateDynamicObject;
    private String bussinessKey;
    private String groupByKey;
    private String bussinessKeyQuery;
    private String groupByKeyQuery;
    private String region;
    private String queueName;
    private String handleClassName;
    private int count;
    /**
     * Returned by handle() after doHandle(); it starts true, and a subclass sets it to false to
     * report failure.
     */
    protected boolean handleSuccess = true;
    public AbstractInitHandle(MidTableHandleInfo handleInfo) {
        this.handleInfo = handleInfo;
    }

    /**
     * The steps run in order because each uses the previous result: the entity code comes from the
     * template, and the configuration lookups need that code. A template that is missing, or has
     * no entityobjscope, gives an empty code, and init() throws before any configuration is read.
     */
    protected void init() {
        LOG.info("1. init template info");
        initTemplateDynamicObject = InitTemplateServiceHelper.getInitTemplateByMidNumber(getMidTableNumber());
        this.entityCode = Optional.ofNullable(initTemplateDynamicObject)
            .map(it -> it.getDynamicObject("entityobjscope"))
            .map(it -> it.getString("number"))
            .orElseGet(() -> "");
        if (HRStringUtils.isEmpty(this.entityCode)) {
            throw new KDHricException(ResManager.loadKDString("初始化导入模板的关联实体对象为空。", "AbstractInitHandle_0",
                "hrmp-hric-business"));
        }
        LOG.info("2. init micro config info");
        initMicConfigDynamicObject();
        initTemplateKey();
        initRequestInfo();
        LOG.info("3. init end");
    }

    /**
     * Stores the region, queue name and handler class for later use in getRegion(), getQueueName()
     * and getInitInParam(). The template's onlyhisversion flag is passed on to choose the write
     * service.
     */
    protected void initRequestInfo() {
        boolean onlyHisVersion = initTemplateDynamicObject.getBoolean("onlyhisversion");
        WriteServiceInfo writeServiceInfo = MicConfigServiceHelper.getWriteServiceInfo(this.entityCode, onlyHisVersion);
        region = writeServiceInfo.getRegion();
        queueName = writeServiceInfo.getQueueName();
        this.handleClassName = writeServiceInfo.getHandleClassName();
    }

    protected String getNeedHandleDesc() {
        return "";
    }

    private void initMicConfigDynamicObject() {
        boolean onlyHisVersion = initTemplateDynamicObject.getBoolean("onlyhisversion");
        // The entity-level configuration is read with the template's version flag, and the
        // app-level one uses the entity's app id. getMicConfig() prefers the entity-level one.
        this.entityConfig = MicConfigServiceHelper.getMicConfigByEntityCode(this.entityCode, onlyHisVersion);
        this.appConfig = MicConfigServiceHelper.getMicConfigByAppId(
            EntityMetadataCache.getDataEntityType(this.entityCode).getAppId());
    }

    /**
     * count is filled before doHandle() runs, so subclasses can size their work with getCount().
     * It uses the same filters as getQFilters(): rows of this task id whose initstatus is in the
     * handle list.
     */
    public boolean handle() {
        init();
        if (LOG.isInfoEnabled()) {
            LOG.info(ResManager.loadKDString("正在进行{}操作，缓存表编码为{}，任务Id为{}。", "AbstractInitHandle_1",
                "hrmp-hric-business"), getHandleDesc(), getMidTableNumber(), getTaskId());
        }
        count = LogUtils.printCostLog(ResManager.loadKDString("已找到符合条件的结果总数。", "AbstractInitHandle_2",
            "hrmp-hric-business"),
            () -> InitMidTableServiceHelper.queryCount(getMidTableNumber(), getQFilters()));
        doHandle();
        return handleSuccess;
    }

    protected void startTask(List<DynamicObject> taskList) {
        doStartTask(taskList);
    }

    /**
     * Saving the exec tasks, saving the callback and publishing all happen under one TX.required()
     * handle. Any failure, including an empty list, where get(0) throws in saveOtherInfo, marks
     * the transaction for rollback and is rethrown as a KDHricException. Both the transaction and
     * the publisher are closed in every case.
     */
    private void doStartTask(List<DynamicObject> taskList) {
        MessagePublisher pub = MQFactory.get().createSimplePublisher(getRegion(), getQueueName());
        TXHandle required = TX.required();
        try {
            new HRBaseServiceHelper("hric_exectask").save(taskList.toArray(new DynamicObject[0]));
            saveOtherInfo(taskList);
            OperateEnum operate = OperateEnum.getOperateEnumByOperateType(getOperateType());
            for (int i = 0; i < taskList.size(); i++) {
                // For CHECK and SYNC operations the first task in the list gets no message. Only
                // tasks from index 1 onward are published, though all of them are saved.
                boolean skip = i == 0
                    && (OperateEnum.CHECK == operate || OperateEnum.SYNC == operate);
                if (!skip) {
                    DynamicObject execTask = taskList.get(i);
                    InitInParam initInParam = getInitInParam(operate, execTask);
                    LinkedHashMap<String, String> logParamMap = InitLogServiceHelper.initLogParamMap(initInParam);
                    LOG.info(HRBizLoggingUtil.genLogOutStr(HRLogTypeEnum.TYPE_INITMSG_SEND, logParamMap));
                    // Each message is the JSON form of InitInParam, published with the hric app's
                    // database route while the required transaction is still open.
                    pub.publishInDbTranscation(AppMetadataCache.getAppInfo("hric").getDbRoute(),
                        JSONUtils.toString(initInParam));
                }
            }
        } catch (Exception ex) {
            required.markRollback();
            LOG.error(ex);
            throw new KDHricException(ResManager.loadKDString("保存任务信息异常，请稍后重试。", "AbstractInitHandle_3",
                "hrmp-hric-business"));
        } finally {
            required.close();
            pub.close();
        }
    }

    /**
     * Builds the message for one saved exec task. It carries the task id, entity, batch number,
     * operation method, handler class and scene. Its other map holds the entity-to-task mapping,
     * the skip-business-validation flag and the template's group fields for the consumer.
     */
    protected InitInParam getInitInParam(OperateEnum operate, DynamicObject execTask) {
        long id = execTask.getLong("id");
        InitInParam initInParam = new InitInParam();
        initInParam.setExecTaskId(id);
        initInParam.setEntityNumber(getEntityCode());
        initInParam.setBatchNumber(getTaskId());
        initInParam.setMethod(operate.getMethod());
        initInParam.setHandleClassName(getHandleClassName());
        boolean onlyHisVersion = initTemplateDynamicObject.getBoolean("onlyhisversion");
        InitSceneEnum scene = InitTemplateServiceHelper.getSceneByEntityNumber(getEntityCode(), onlyHisVersion);
        initInParam.setScene(scene);
        initInParam.setOther(Maps.newHashMap());
        initInParam.getOther().put("hric$subTaskInitBatchMap",
            handleInfo.getEntityTaskIdMapping());
        initInParam.getOther().put("common$skip.biz.validate",
            BaseConfigServiceHelper.isSkipBizValidate());
        initInParam.getOther().put("InitTemp$groupFields",
            InitTemplateServiceHelper.getGroupFields(getMidTableNumber()));
        return initInParam;
    }

    protected String getRegion() {
        return region;
    }

    protected String getQueueName() {
        return queueName;
    }

    private String getHandleClassName() {
        return handleClassName;
    }

    /**
     * Creates an exec-task record with a new long id, uses that id as its number as well, and
     * gives it status A. The taskinfo JSON stores the serialized filter and the inclusive id
     * range; InitValidateThread reads it back by the keys qfilter, startId and endId.
     */
    public DynamicObject buildTask(int count, long startId, long endId, QFilter qFilter, long pid, Integer pageSize) {
        DynamicObject dy = new HRBaseServiceHelper("hric_exectask").generateEmptyDynamicObject();
        dy.set("id", ORM.create().genLongId(dy.getDataEntityType()));
        dy.set("number", String.valueOf(dy.get("id")));
        dy.set("batchnumber", getTaskId());
        dy.set("count", count);
        dy.set("pid", pid);
        dy.set("taskstatus", "A");
        dy.set("operatetype", getOperateType());
        dy.set("taskstarttime", new Date());
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setBussinessKey(getBussinessKey());
        taskInfo.setGroupByKey(getGroupByKey());
        taskInfo.setStartId(startId);
        taskInfo.setEndId(endId);
        taskInfo.setQfilter(qFilter.toSerializedString());
        taskInfo.setMidTableNumber(getMidTableNumber());
        taskInfo.setEntityNumber(getEntityCode());
        taskInfo.setTaskMapping(handleInfo.getEntityTaskIdMapping());
        taskInfo.setPageSize(pageSize);
        try {
            dy.set("taskinfo", JSONUtils.toString(taskInfo));
        } catch (IOException e) {
            LOG.error(e);
            // A serialization failure is logged and rethrown as a KDHricException, so no task is
            // returned without its taskinfo.
            throw new KDHricException(ResManager.loadKDString("构建任务异常", "AbstractInitHandle_4",
                "hrmp-hric-business"));
        }
        return dy;
    }

    public String getBussinessKey() {
        return bussinessKey;
    }

    public String getGroupByKey() {
        return groupByKey;
    }

    public String getBussinessKeyQuery() {
        return bussinessKeyQuery;
    }

    /**
     * The result joins the comma-separated unique fields and group fields with a comma, for use as
     * one select list.
     */
    public String getBussinessKeyAndGroupByKeyQuery() {
        return bussinessKeyQuery + "," + groupByKeyQuery;
    }

    /**
     * The key strings do not depend on field order because each list is sorted. For example, a
     * uniquestring of "b, a,,c" is trimmed, the empty entry dropped and the rest sorted to a,b,c.
     * That gives a bussinessKey of "a|b|c" and a bussinessKeyQuery of "a,b,c". groupfield goes
     * through the same steps.
     */
    private void initTemplateKey() {
        String uniqueKey = getInitTemplateDynamicObject().getString("uniquestring");
        Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();
        List<String> numberList = Lists.newArrayList(splitter.splitToList(uniqueKey));
        Collections.sort(numberList);
        bussinessKey = Joiner.on("|").skipNulls().join(numberList);
        bussinessKeyQuery = Joiner.on(",").skipNulls().join(numberList);

        String groupByKeyStr = getInitTemplateDynamicObject().getString("groupfield");
        List<String> groupByKeyList = Lists.newArrayList(splitter.splitToList(groupByKeyStr));
        Collections.sort(groupByKeyList);
        groupByKey = Joiner.on("|").skipNulls().join(groupByKeyList);
        groupByKeyQuery = Joiner.on(",").skipNulls().join(groupByKeyList);

    }

    abstract protected String getOperateType();

    abstract protected String getHandleDesc();

    protected QFilter getQFilter() {
        return new QFilter("hrictaskid", "=", getTaskId()).and(getNormalStatusQFilter());
    }

    protected QFilter[] getQFilters() {
        return getQFilter().toArray();
    }

    protected QFilter getNormalStatusQFilter() {
        return new QFilter("initstatus", "in", handleInfo.getHandleStatusList());
    }

    /**
     * The callback record takes the id of the first task in the list.
     */
    protected void saveOtherInfo(List<DynamicObject> taskList) {
        saveCallbackInfo(taskList.get(0));
    }

    /**
     * Nothing is saved when the handle info has no callback object. Otherwise the callback's id
     * becomes the given task's id, or a newly generated id if the task is null.
     */
    protected void saveCallbackInfo(DynamicObject dynamicObject) {
        DynamicObject callbackObject = getHandleInfo().getCallbackObject();
        if(Objects.isNull(callbackObject)){
            return;
        }
        callbackObject.set("id", dynamicObject != null ? dynamicObject.get("id"): ID.genLongId());
        ExecTaskCallbackService.getInstance().save(callbackObject);
    }

    public String getEntityCode() {
        return entityCode;
    }

    abstract protected void doHandle();

    public String getMidTableNumber() {
        return handleInfo.getMidTableNumber();
    }

    public long getTaskId() {
        return handleInfo.getTaskId();
    }

    public DynamicObject getEntityConfig() {
        return entityConfig;
    }

    public DynamicObject getInitTemplateDynamicObject() {
        return initTemplateDynamicObject;
    }

    public MidTableHandleInfo getHandleInfo() {
        return handleInfo;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the entity-level configuration if one was found, and otherwise the app-level
     * configuration, which may also be null.
     */
    protected DynamicObject getMicConfig() {
        if (!Objects.isNull(entityConfig)) {
            return entityConfig;
        }
        return appConfig;
    }
}
