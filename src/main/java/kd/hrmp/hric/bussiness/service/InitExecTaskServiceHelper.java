/*
 * Reads and saves exec task records ("hric_exectask") by id, and tells whether a total task
 * already has subtasks.
 */
package kd.hrmp.hric.bussiness.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InitExecTaskServiceHelper {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hric_exectask");

    public static boolean isExistSubExecTask(long pid) {
        return SERVICE_HELPER.isExists(new QFilter("pid", "=", pid));
    }

    public static DynamicObject getExecTaskById(long id) {
        return SERVICE_HELPER.queryOne("id, batchnumber, taskstatus, taskinfo, operatetype, pid, count, retrytime, "
                + "lastretrytime, result, result_tag", id);
    }

    public static void save(DynamicObject execTask) {
        SERVICE_HELPER.saveOne(execTask);
    }
}
