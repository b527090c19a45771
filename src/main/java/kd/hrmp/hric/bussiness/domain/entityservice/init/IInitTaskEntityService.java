/*
 * Declares the lookup of an initialization task ("hric_inittask") by its id.
 */
package kd.hrmp.hric.bussiness.domain.entityservice.init;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hric.bussiness.common.entityservice.IBaseEntityService;

public interface IInitTaskEntityService extends IBaseEntityService {
    DynamicObject getTaskById(String selectProperties, long taskId);
}
