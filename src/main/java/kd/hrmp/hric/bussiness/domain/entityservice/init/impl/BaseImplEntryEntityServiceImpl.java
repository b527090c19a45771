/*
 * Implements the entity service of the "hric_baseimplentry" entity with the base queries only.
 */
package kd.hrmp.hric.bussiness.domain.entityservice.init.impl;

import kd.hrmp.hric.bussiness.common.entityservice.AbstractBaseEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IBaseImplEntryEntityService;

public class BaseImplEntryEntityServiceImpl extends AbstractBaseEntityService implements IBaseImplEntryEntityService {
    public BaseImplEntryEntityServiceImpl() {
        super("hric_baseimplentry");
    }
}
