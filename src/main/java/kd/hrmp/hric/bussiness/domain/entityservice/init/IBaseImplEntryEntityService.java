/*
 * Declares the entity service of the sub item rows of compose implementation items
 * ("hric_baseimplentry"), each linking a sub item to its compose item.
 */
package kd.hrmp.hric.bussiness.domain.entityservice.init;

import kd.hrmp.hric.bussiness.common.entityservice.IBaseEntityService;

public interface IBaseImplEntryEntityService extends IBaseEntityService {
}
