/*
 * Reads initialization import template rows from hric_initinducttp using four fixed field lists.
 * One list serves a check over every template. A full set with tree entries serves middle table
 * generation. Two lighter sets return the table name alone, or the table name with import-related
 * entry fields. Every query creates a new HRBaseServiceHelper for the entity.
 */
package kd.hrmp.hric.bussiness.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MidTableAutoGenerateExecTaskServiceHelper {

    /**
     * Selects header fields plus every treeentryentity column, so each returned row carries its
     * tree entries with their id and pid.
     */
    private static final String GEN_MIDDLE_TABLE_FIELD = "id, entityobjscope, intermediatetable, generatetabletime, modifytime, ispublish, importtemplateid, " +
            "treeentryentity.id, treeentryentity.pid, treeentryentity.entityname, treeentryentity.entitynumber, treeentryentity.numberalias, " +
            " treeentryentity.isimport, treeentryentity.ismustinput, treeentryentity.importprop, " +
            "treeentryentity.isbasedata, treeentryentity.istablehead, treeentryentity.entitydescription, treeentryentity.defaultvalue";
    private static final String JUDGE_MIDDLE_TABLE_MIDIFY_FIELD = "id, intermediatetable, entityobjscope.number, generatetabletime";

    private static final String MIDDLE_TABLE_FIELD = "id, intermediatetable";

    private static final String MIDDLE_TABLE_ENTRY_FIELD = "id,intermediatetable,treeentryentity.numberalias, treeentryentity.isimport, treeentryentity.ismustinput," +
            "treeentryentity.importprop, treeentryentity.entitydescription";

    private static final String ENTITY_NAME = "hric_initinducttp";

    private MidTableAutoGenerateExecTaskServiceHelper() {
    }

    public static DynamicObject[] getAllTemplateJudgeInfo() {
        // A null filter applies no condition, so every template row is returned.
        return new HRBaseServiceHelper(ENTITY_NAME).query(JUDGE_MIDDLE_TABLE_MIDIFY_FIELD, null);
    }


    public static DynamicObject[] getNeedGenerateMiddleTableInfo(List<Long> needGenerateIdList) {
        // Each id-based query matches ids in the given list; the three differ only in the fields
        // selected.
        QFilter idQFilter = new QFilter("id", "in", needGenerateIdList);
        return new HRBaseServiceHelper(ENTITY_NAME).query(GEN_MIDDLE_TABLE_FIELD, idQFilter.toArray());
    }

    public static DynamicObject[] getMidTableField(List<Long> needGenerateIdList) {
        QFilter idQFilter = new QFilter("id", "in", needGenerateIdList);
        return new HRBaseServiceHelper(ENTITY_NAME).query(MIDDLE_TABLE_FIELD, idQFilter.toArray());
    }

    public static DynamicObject[] getMidTableEntryDetail(List<Long> needGenerateIdList) {
        QFilter idQFilter = new QFilter("id", "in", needGenerateIdList);
        return new HRBaseServiceHelper(ENTITY_NAME).query(MIDDLE_TABLE_ENTRY_FIELD, idQFilter.toArray());
    }
}
