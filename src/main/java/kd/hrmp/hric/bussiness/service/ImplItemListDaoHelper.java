/*
 * Queries the hric_implitem entity through one shared HRBaseServiceHelper, with each method fixing
 * its own filter and selected fields. The methods return raw DynamicObject rows, looked up by id,
 * by business sub-area, by entity scope or by enable state. updateImplItem writes a modified row
 * back through the same helper.
 */
package kd.hrmp.hric.bussiness.service;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.common.util.ConvertUtils;
import kd.hrmp.hric.common.util.QFilterUtils;

public class ImplItemListDaoHelper {
    private static HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hric_implitem");

    public static DynamicObject[] getImplItemObjectByIds(String selectProperties, List<Long> idList){
        DynamicObject[] dys = SERVICE_HELPER.query(selectProperties, new QFilter("id", "in", idList).toArray());
        // Rows come back in query order, so they are mapped by id and laid out again in idList
        // order: idList [3, 1] with rows returned as [1, 3] yields [row 3, row 1]. The merge keeps
        // the first row if an id repeats; an id with no row, or one repeated in idList, is skipped.
        Map<Long, DynamicObject> dyMap = Stream.of(dys).collect(Collectors.toMap(it -> it.getLong("id"), it -> it, (before,after)->before));
        DynamicObject[] newDys = new DynamicObject[dys.length];
        int index = 0;
        for (Long id : idList) {
            DynamicObject dy = dyMap.remove(id);
            if (dy != null) {
                newDys[index++] = dy;
            }
        }
        return newDys;
    }

    public static Map<Object,DynamicObject> getAllFrontImplItem(QFilter[] filters) {
        // Goes through the platform cache rather than the shared helper, returning rows keyed by
        // id with mulfrontimpl as the selected property.
        return BusinessDataServiceHelper.loadFromCache("hric_implitem", "mulfrontimpl", filters);
    }

    public static List<DynamicObject> getImplItemObjectByBizSubArea(String selectProperties, Set<Long> subAreaIDSet, String usescene,
                                                                    boolean isMustExec) {
        // Starts from the enabled filter, and the sub-area, use scene and mandatory conditions are
        // ANDed onto it.
        QFilter qFilter = QFilterUtils.getEnableQFilter();
        qFilter.and(new QFilter("bizsubarea", "in", subAreaIDSet));
        if (HRStringUtils.isNotEmpty(usescene)) {
            // usescene is matched as a substring, so "A" also matches stored values like "AB"; an
            // empty usescene adds no condition.
            qFilter.and(new QFilter("usescene", "like", "%" + usescene + "%"));
        }

        if (isMustExec) {
            qFilter.and(new QFilter("ismandatory", "=", true));
        }

        // Sorted by listseq ascending, so callers get items in their configured sequence.
        DynamicObject[] dyns = SERVICE_HELPER.query(selectProperties, qFilter.toArray(), "listseq asc");

        return ConvertUtils.transferArrayToList(dyns);
    }

    public static void updateImplItem(DynamicObject implItem) {
        SERVICE_HELPER.updateOne(implItem);
    }

    public static DynamicObject getImplItemById(long id) {
        // Selects only isinitlog, so no other field of the returned row is loaded.
        return SERVICE_HELPER.queryOne("isinitlog", new QFilter("id", "=",id));
    }

    public static DynamicObject getImplItemDiEntityById(long id) {
        return SERVICE_HELPER.queryOne("dientryentity.sourcesystem,dientryentity.integrationservicetype,dientryentity.discheme", new QFilter("id", "=",id));
    }

    public static DynamicObject[] getImplByEntityNumber(List<String> entityNumbers,List<Long> ids) {
        // Returns enabled items covering any of the given entity numbers while excluding the given
        // ids.
        return SERVICE_HELPER.query("entityobjscope,onlyhisversion", new QFilter("entityobjscope", "in", entityNumbers)
                .and("id", "not in",ids).and("enable", "=","1").toArray());
    }

    public static DynamicObject[] getImplItemListByIds(List<Long> ids) {
        // Keeps only items whose enable is not "1" and whose initfordatasource is not "C".
        return SERVICE_HELPER.query("name,entityobjscope,enable", new QFilter("id", "in", ids).
                and("enable", "!=","1").and("initfordatasource", "!=","C").toArray());
    }

    public static DynamicObject[] getAvailableAndDisableImplByBizSubArea(Set<Long> idSet){
        // Matches enable "0" or "1" within the sub-areas; rows with any other enable value are
        // left out.
        return SERVICE_HELPER.query("enable,isinitlog",
                new QFilter("bizsubarea", "in", idSet).and(new QFilter("enable", "=","0").or("enable", "=","1")).toArray());
    }
}
