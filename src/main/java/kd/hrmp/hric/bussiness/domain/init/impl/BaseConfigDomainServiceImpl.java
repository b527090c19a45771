/*
 * Reads platform configuration values by key and interprets two of them. The rollback check walks
 * from a task to its implementation item, then to that item's configuration record. It then picks
 * a config key from the record's type and parses the value as a boolean. The clear-rule getter
 * parses a JSON value into a MidTableMetaDataClearRule.
 */
package kd.hrmp.hric.bussiness.domain.init.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IInitTaskEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IMicConfigEntityService;
import kd.hrmp.hric.bussiness.domain.init.IBaseConfigDomainService;
import kd.hrmp.hric.bussiness.domain.init.IInitTaskDomainService;
import kd.hrmp.hric.bussiness.service.BaseConfigServiceHelper;
import kd.hrmp.hric.common.bean.MidTableMetaDataClearRule;
import kd.hrmp.hric.common.exception.KDHricException;

public class BaseConfigDomainServiceImpl implements IBaseConfigDomainService {
    private IMicConfigEntityService iMicConfigEntityService = ServiceFactory.getService(IMicConfigEntityService.class);
    private IInitTaskDomainService iInitTaskDomainService = ServiceFactory.getService(IInitTaskDomainService.class);

    private final static String MIDDLE_TABLE_CLEAR_RULE = "middle.table.clear.rule";

    @Override
    public boolean isCanRollbackSelect(long taskId) {
        IInitTaskEntityService iInitTaskEntityService = ServiceFactory.getService(IInitTaskEntityService.class);
        // Only the entity scope and history-version flag of the linked implementation item are
        // loaded, which is all the later steps read.
        DynamicObject task = iInitTaskEntityService.getTaskById("implitemrel.entityobjscope,implitemrel.onlyhisversion", taskId);
        DynamicObject implItemDyn = task.getDynamicObject("implitemrel");
        String entityCode = implItemDyn.getString("entityobjscope.number");
        // A task whose implementation item has no entity number can never be rolled back by
        // selection.
        if (HRStringUtils.isEmpty(entityCode)) {
            return false;
        }
        DynamicObject micConfig = iMicConfigEntityService.getMicConfigByEntityCode(entityCode,implItemDyn.getBoolean("onlyhisversion"));
        String configType = micConfig.getString("configtype");
        String configValue = "";
        // Types A and B share the key "rollback.selected.general". Type C builds the key from the
        // task's business sub-area, for example "rollback.selected." plus that sub-area value. Any
        // other type leaves the value empty, so the result is false.
        if (HRStringUtils.equals(configType, "A") || HRStringUtils.equals(configType, "B")) {
            configValue = BaseConfigServiceHelper.get("rollback.selected" + ".general");
        } else if (HRStringUtils.equals(configType, "C")) {
            configValue = BaseConfigServiceHelper.get("rollback.selected" + "."
                    + this.iInitTaskDomainService.getBizSubAreaByTaskId(taskId));
        }
        // Boolean.parseBoolean accepts "true" in any letter case; every other value, including a
        // missing one, gives false.
        return HRStringUtils.isNotEmpty(configValue) && Boolean.parseBoolean(configValue);
    }

    /**
     * 取特定key的配置值
     *
     * @param number : 编码
     * @return : String
     */
    @Override
    public String get(String number) {
        return BaseConfigServiceHelper.get(number);
    }

    @Override
    public MidTableMetaDataClearRule getMidTableDataClearRule() {
        MidTableMetaDataClearRule midTableMetaDataClearRule = new MidTableMetaDataClearRule();
        String ruleStr = get(MIDDLE_TABLE_CLEAR_RULE);
        // No stored rule yields a default-constructed rule rather than null, so callers always get
        // an object.
        if (ruleStr == null) {
            return midTableMetaDataClearRule;
        }
        try {
            midTableMetaDataClearRule = HRJSONUtils.cast(ruleStr, MidTableMetaDataClearRule.class);
        } catch (Exception exception) {
            // A value that is not valid JSON for the rule type is rethrown as KDHricException
            // carrying only the original message.
            throw new KDHricException(exception.getMessage());
        }
        return midTableMetaDataClearRule;
    }
}
