/*
 * Reads the rows of an initialization mid-table: how many match the filters, and the matching
 * rows with all their fields in id order.
 */
package kd.hrmp.hric.bussiness.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.common.util.HricDynamicObjectUtils;

public class InitMidTableServiceHelper {
    public static int queryCount(String midTable, QFilter[] filters) {
        return new HRBaseServiceHelper(midTable).query("id", filters).length;
    }

    public static DynamicObject[] queryPageCollection(String midTable, QFilter[] filters) {
        return new HRBaseServiceHelper(midTable).query(HricDynamicObjectUtils.getFieldByPage(midTable), filters, "id asc");
    }
}
