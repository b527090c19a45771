/*
 * Implements the base entity service over one HRBaseServiceHelper bound to the entity name that
 * the subclass passes in.
 */
package kd.hrmp.hric.bussiness.common.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Each subclass fixes its entity in the constructor, and every inherited query and save goes to
 * that one entity.
 */
public abstract class AbstractBaseEntityService implements IBaseEntityService {
    /**
     * Kept protected so that subclasses can use helper calls outside the interface, such as
     * queryOne in InitTaskEntityServiceImpl.
     */
    protected final HRBaseServiceHelper serviceHelper;

    /**
     * One helper is created per service object, and ServiceFactory builds a new service object on
     * every call.
     */
    protected AbstractBaseEntityService(String entityName) {
        this.serviceHelper = new HRBaseServiceHelper(entityName);
    }

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return serviceHelper.query(selectProperties, filters);
    }

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return serviceHelper.query(selectProperties, filters, orderBy);
    }

    @Override
    public DynamicObject[] query(String selectProperties, Object[] ids) {
        // The ids become a single "id in" filter with no ordering, unlike the overload that takes
        // orderBy.
        return serviceHelper.query(selectProperties, new QFilter("id", "in", ids).toArray());
    }

    @Override
    public void save(DynamicObject[] dynamicObjects) {
        serviceHelper.save(dynamicObjects);
    }
}
