/*
 * Reads configuration rows from hric_micconfig, always restricted to enabled records. Single
 * lookups by entity code or app id go through getMicConfig, which loads the fields of the
 * hric_micconfig page via the platform cache. Batch lookups go through getBatchMicConfig.
 * getWriteServiceInfo delegates to WriteServiceHelper, which calls back into the single lookups
 * here to resolve region, queue and handler class.
 */
package kd.hrmp.hric.bussiness.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.common.bean.WriteServiceInfo;
import kd.hrmp.hric.common.util.HricDynamicObjectUtils;
import kd.hrmp.hric.common.util.QFilterUtils;

public class MicConfigServiceHelper {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hric_micconfig");


    @Deprecated
    public static String getImplementNameByAppScope(String appScopeNumber) {
        QFilter qFilter = new QFilter("appscope", "=", appScopeNumber);
        qFilter.and(QFilterUtils.getEnableQFilter());
        DynamicObject dynamicObject = SERVICE_HELPER.queryOne("name,implementname", qFilter);
        return dynamicObject == null ? null : dynamicObject.getString("name") + "-" + dynamicObject.getString("implementname");
    }

    /**
     * The result is "name-implementname", or null when no enabled row matches the app scope and
     * history-version flag.
     */
    public static String getImplementNameByAppScope(String appScopeNumber, boolean onlyHisVersion) {
        QFilter qFilter = new QFilter("appscope", "=", appScopeNumber);
        qFilter.and(QFilterUtils.getEnableQFilter());
        qFilter.and(new QFilter("onlyhisversion", "=", onlyHisVersion));
        DynamicObject dynamicObject = SERVICE_HELPER.queryOne("name,implementname", qFilter);
        return dynamicObject == null ? null : dynamicObject.getString("name") + "-" + dynamicObject.getString("implementname");
    }

    /**
     * 批量查询微服务配置
     */
    public static DynamicObject[] getBatchMicConfig(String selectProperties, QFilter whereFilter) {
        // A null filter returns an empty array instead of querying every enabled row.
        if (whereFilter == null) {
            return new DynamicObject[0];
        }
        // The enabled condition is always enforced here, whatever conditions the caller passes.
        QFilter filter = QFilterUtils.getEnableQFilter();
        filter.and(whereFilter);

        return SERVICE_HELPER.query(selectProperties, filter.toArray());
    }

    public static DynamicObject getMicConfigByEntityCode(String entityCode) {
        QFilter qFilter = new QFilter("appscope.number", "=", entityCode);
        // Without an explicit flag, the not-only-history-version condition from QFilterUtils is
        // applied.
        qFilter.and(QFilterUtils.getNotOnlyHisVersionQFilter());
        return getMicConfig(qFilter);
    }

    public static DynamicObject getMicConfigByEntityCode(String entityCode, boolean onlyHisVersion) {
        QFilter qFilter = new QFilter("appscope.number", "=", entityCode);
        qFilter.and(new QFilter("onlyhisversion", "=", onlyHisVersion));
        return getMicConfig(qFilter);
    }

    private static DynamicObject getMicConfig(QFilter qFilter){
        // Adds the enabled condition to the filter passed in, so the caller's QFilter is modified;
        // every single lookup in this class ends here.
        qFilter.and(QFilterUtils.getEnableQFilter());
        return BusinessDataServiceHelper.loadSingleFromCache("hric_micconfig", HricDynamicObjectUtils.getFieldByPage("hric_micconfig"), qFilter.toArray());
    }

    /**
     * 根据AppId获取微服务配置
     */
    public static DynamicObject getMicConfigByAppId(String appId) {
        // App-level configs are the rows whose appscope id is a single space, matched by the app
        // number in apprel.
        QFilter qFilter = new QFilter("appscope.id", "=", " ");
        qFilter.and(new QFilter("apprel.number", "=", appId));
        return getMicConfig(qFilter);
    }

    /**
     * @Deprecated 使用{@link #getWriteServiceInfo(String, Boolean)}
     */
    @Deprecated
    public static WriteServiceInfo getWriteServiceInfo(String entityCode) {
        return new WriteServiceHelper(entityCode).getWriteServiceInfo();
    }

    public static WriteServiceInfo getWriteServiceInfo(String entityCode, Boolean onlyHisVersion) {
        // Passing null for onlyHisVersion makes WriteServiceHelper use the lookup without an
        // explicit history-version flag.
        return new WriteServiceHelper(entityCode, onlyHisVersion).getWriteServiceInfo();
    }

    public static DynamicObject[] getMicConfigsByEntityNumber(String selectProperties,
                                                              List<String> entityNumberList,List<Long> idList){
        // An empty entity list short-circuits to an empty array, and an empty idList adds no
        // exclusion.
        if(CollectionUtils.isEmpty(entityNumberList)){
            return new DynamicObject[0];
        }
        QFilter qFilter = new QFilter("appscope", "in", entityNumberList);
        if(!CollectionUtils.isEmpty(idList)){
            qFilter.and(new QFilter("id","not in",idList));
        }
        return getBatchMicConfig(selectProperties,qFilter);
    }

    public static DynamicObject[] getMicConfigsByAppId(String selectProperties,
                                                              List<String> appIdList,List<Long> idList){
        if(CollectionUtils.isEmpty(appIdList)){
            return new DynamicObject[0];
        }
        QFilter qFilter = new QFilter("apprel", "in", appIdList);
        // As in getMicConfigByAppId, only rows with a single-space appscope count as app-level
        // configs.
        qFilter.and(new QFilter("appscope","="," "));
        if(!CollectionUtils.isEmpty(idList)){
            qFilter.and(new QFilter("id","not in",idList));
        }
        return getBatchMicConfig(selectProperties,qFilter);
    }

}
