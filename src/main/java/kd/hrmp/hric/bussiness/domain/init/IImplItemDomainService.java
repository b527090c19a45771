/*
 * Declares the domain operations on implementation items: grouping by business sub-area,
 * validating compositions, belong-to links, disabling, and finding entities that already have an
 * enabled item.
 */
package kd.hrmp.hric.bussiness.domain.init;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IImplItemDomainService {
    Map<Long, DynamicObjectCollection> getImplItemByBizSubArea(Set<Long> eBizSubAreaIdSet);

    String validateComposeOperation(List<Long> selectIdList);

    String validateRepeatComposeImplItem(DynamicObject implItemDyn);

    void disableImplItemByIdSet(Set<Long> implItemIdSet);

    Set<String> getEnabledImplItemRelEntitySet(List<DynamicObject> relatedImplItemDynList);

    void updateBelongImplItem(Set<Long> implItemIdSet, DynamicObject implItem);

    DynamicObject[] getImplItemByIds(List<Long> ids);

    void removeBelongImplItem(List<Long> baseIds, DynamicObject implItemById);
}
