/*
 * Declares the lookups of implementation items ("hric_implitem"): by business sub-area, by a list
 * of ids, and the ids of the enabled compose items.
 */
package kd.hrmp.hric.bussiness.domain.entityservice.init;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hric.bussiness.common.entityservice.IBaseEntityService;

public interface IImplItemEntityService extends IBaseEntityService {
    DynamicObject[] queryByBizSubArea(String selectProperties, Set<Long> bizSubAreaIdSet);

    DynamicObject[] queryImplItemsByIdList(String selectProperties, List<Long> idList);

    List<Long> queryEnabledComImplItemIdList();
}
