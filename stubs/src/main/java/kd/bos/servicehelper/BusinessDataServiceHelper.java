/*
 * Stand-in for the host platform's class of this name: loads from the same in-memory store as
 * HRBaseServiceHelper; there is no separate cache.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper(entityName).query(selectProperties, filters)) {
            rows.put(row.get("id"), row);
        }
        return rows;
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).queryOne(selectProperties, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return new HRBaseServiceHelper(entityName).queryOne(selectProperties, pk);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }
}
