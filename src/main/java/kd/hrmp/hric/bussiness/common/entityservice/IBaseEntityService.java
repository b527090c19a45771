/*
 * Declares the queries and the save that every entity service offers over its own entity.
 */
package kd.hrmp.hric.bussiness.common.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {
    DynamicObject[] query(String selectProperties, QFilter[] filters);

    DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy);

    /**
     * Loads the records whose ids are given.
     */
    DynamicObject[] query(String selectProperties, Object[] ids);

    void save(DynamicObject[] dynamicObjects);
}
