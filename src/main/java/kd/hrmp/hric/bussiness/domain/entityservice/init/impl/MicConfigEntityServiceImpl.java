/*
 * Implements the configuration lookups by building a WriteServiceHelper for the entity code and
 * returning the record it yields. The base class is bound to the "hric_micconfig" entity, and
 * neither lookup reads through that base class.
 */
package kd.hrmp.hric.bussiness.domain.entityservice.init.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hric.bussiness.common.entityservice.AbstractBaseEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IMicConfigEntityService;
import kd.hrmp.hric.bussiness.service.WriteServiceHelper;

public class MicConfigEntityServiceImpl  extends AbstractBaseEntityService implements IMicConfigEntityService {
    public MicConfigEntityServiceImpl() {
        // Binds the inherited base entity service to the "hric_micconfig" entity name.
        super("hric_micconfig");
    }

    @Override
    @Deprecated
    public DynamicObject getMicConfigByEntityCode(String selectProperties, String entityCode) {
        return new WriteServiceHelper(entityCode).getWriteServiceDynamicObject();
    }

    @Override
    public DynamicObject getMicConfigByEntityCode(String entityCode, Boolean onlyHisVersion) {
        // The history-version flag is passed through to the helper, so the same entity code can
        // resolve to a different record per flag.
        return new WriteServiceHelper(entityCode,onlyHisVersion).getWriteServiceDynamicObject();
    }
}
