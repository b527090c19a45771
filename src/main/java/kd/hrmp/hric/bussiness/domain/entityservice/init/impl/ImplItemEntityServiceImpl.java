/*
 * Implements the implementation item lookups over the "hric_implitem" entity. Compose items are
 * the items of category "1".
 */
package kd.hrmp.hric.bussiness.domain.entityservice.init.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hric.bussiness.common.entityservice.AbstractBaseEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IImplItemEntityService;
import kd.hrmp.hric.common.util.QFilterUtils;

/**
 * All three lookups go through the inherited query with one combined filter on "hric_implitem".
 */
public class ImplItemEntityServiceImpl extends AbstractBaseEntityService implements IImplItemEntityService {
    public ImplItemEntityServiceImpl() {
        super("hric_implitem");
    }

    @Override
    public DynamicObject[] queryByBizSubArea(String selectProperties, Set<Long> bizSubAreaIdSet) {
        // The set's ids go into an "in" filter on bizsubarea, so an item matches if its sub-area
        // is any of them.
        return query(selectProperties, new QFilter("bizsubarea", "in", bizSubAreaIdSet).toArray());
    }

    @Override
    public DynamicObject[] queryImplItemsByIdList(String selectProperties, List<Long> idList) {
        return query(selectProperties, new QFilter("id", "in", idList).toArray());
    }

    @Override
    public List<Long> queryEnabledComImplItemIdList() {
        // The category condition is joined by "and" to the shared enable filter from QFilterUtils,
        // so disabled compose items are left out.
        QFilter qFilter = new QFilter("category", "=", "1").and(QFilterUtils.getEnableQFilter());
        // Only the id is selected; the ids keep the order in which the query returned them, and no
        // matching item gives an empty list.
        return Arrays.stream(query("id", qFilter.toArray())).map(it -> it.getLong("id")).collect(Collectors.toList());
    }
}
