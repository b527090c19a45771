/*
 * Saves the callback record of an exec task into the callback object's own entity.
 */
package kd.hrmp.hric.bussiness.service.task.exec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExecTaskCallbackService {
    private static final ExecTaskCallbackService INSTANCE = new ExecTaskCallbackService();

    public static ExecTaskCallbackService getInstance() {
        return INSTANCE;
    }

    public void save(DynamicObject callbackObject) {
        new HRBaseServiceHelper(callbackObject.getDataEntityType().getName()).saveOne(callbackObject);
    }
}
