/*
 * Declares lookups for the configuration record of the "hric_micconfig" kind tied to a physical
 * entity code, either with a selected field list or by whether only history-version data is
 * wanted.
 */
package kd.hrmp.hric.bussiness.domain.entityservice.init;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hric.bussiness.common.entityservice.IBaseEntityService;

public interface IMicConfigEntityService extends IBaseEntityService {

    /**
     * 根据实体编码 获取配置单据
     * @param selectProperty 查询字段
     * @param entityCode 物理实体编码
     */
    DynamicObject getMicConfigByEntityCode(String selectProperty, String entityCode);

    /**
     * 根据实体编码 获取配置单据
     * @param entityCode 物理实体编码
     * @param onlyHisVersion 只取历史数据的模式
     * @return 配置单据
     */
    DynamicObject getMicConfigByEntityCode(String entityCode, Boolean onlyHisVersion);
}
