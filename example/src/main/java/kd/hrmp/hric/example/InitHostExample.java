/*
 * Plays the host platform for one short run of the module's main flow on the stand-in. It seeds a
 * write-service configuration, a base configuration value, an initialization template and five
 * mid-table rows of one batch; then generates the template's import template, starts a check on
 * the mid-table in pages of two, and retries one subtask.
 */
package kd.hrmp.hric.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.service.InitExecTaskService;
import kd.hrmp.hric.bussiness.service.InitTemplateServiceHelper;
import kd.hrmp.hric.bussiness.service.task.handle.MidTableHandleInfo;
import kd.hrmp.hric.bussiness.service.task.handle.MidTableOperateHandle;
import kd.hrmp.hric.common.OperateEnum;
import kd.hrmp.hric.common.bean.TaskInfo;

public class InitHostExample {
    /**
     * One entity number is used three ways: as the write-service configuration's number, as the
     * template's entity scope, and as the only key of the entity-to-task mapping handed to the
     * check.
     */
    private static final String ENTITY = "demo_person";
    /**
     * The mid-table number doubles as the template number, the template's intermediate table, and
     * the bizobject by which the generated import template is found again.
     */
    private static final String MID_TABLE = "demo_person_mid";

    public static void main(String[] args) {
        // This one id is written into hrictaskid on every seeded row and is also the task id of
        // the handle info, so the check works on exactly the five rows seeded here.
        long batch = ID.genLongId();
        seed(batch);
        DynamicObject template = InitTemplateServiceHelper.getInitTemplateByMidNumber(MID_TABLE);

        new InitTemplateServiceHelper().generateInitImportTemplate(template);
        System.out.println("Import template rows (entitynumber isimport ismustinput):");
        DynamicObject importTemplate = new HRBaseServiceHelper("bos_importtemplate")
                .queryOne("treeentryentity", new QFilter("bizobject", "=", MID_TABLE));
        importTemplate.getDynamicObjectCollection("treeentryentity").forEach(row -> System.out.println("  "
                + row.getString("entitynumber") + " " + row.getBoolean("isimport") + " " + row.getBoolean("ismustinput")));

        // The status list holds only "A", the initstatus given to every seeded row, and the
        // mapping sends the entity to the same batch id.
        MidTableHandleInfo handleInfo = new MidTableHandleInfo(MID_TABLE, batch, Collections.singletonList("A"),
                Collections.singletonMap(ENTITY, batch));
        // With five rows and page size 2, doHandle builds a total task with pid 0 over all five
        // ids, then one subtask per page: rows 1-2, 3-4 and 5, so buildTask gets the counts 5, 2,
        // 2 and 1.
        System.out.println("Check started: " + new MidTableOperateHandle(handleInfo, OperateEnum.CHECK, 2).handle());
        InitExecTaskService execTaskService = ServiceFactory.getService(InitExecTaskService.class);
        // Sorting by id is what lets tasks[1] below be taken as a subtask; that holds only while
        // the total task has the lowest id of the batch.
        DynamicObject[] tasks = new HRBaseServiceHelper("hric_exectask")
                .query("id", new QFilter("batchnumber", "=", batch).toArray(), "id asc");
        System.out.println("Exec tasks (id pid count startId-endId):");
        for (DynamicObject task : tasks) {
            // The printed id range comes from the task info stored on each record, not from the
            // record's own fields.
            TaskInfo taskInfo = execTaskService.parseTaskInfo(task);
            System.out.println("  " + task.getLong("id") + " " + task.getLong("pid") + " " + task.getLong("count")
                    + " " + taskInfo.getStartId() + "-" + taskInfo.getEndId());
        }

        // On this run tasks has four entries, so index 1 exists; a batch with no matching rows
        // would give no tasks and this index would fail.
        DynamicObject subTask = tasks[1];
        execTaskService.retry(Collections.singletonList(subTask));
        // The record is read again by its id instead of reusing subTask, so the retry time printed
        // is the one in storage after retry.
        DynamicObject retried = execTaskService.queryExecTaskByIdList(Collections.singletonList(subTask.getLong("id")))[0];
        System.out.println("Retried subtask " + retried.getLong("id") + ": retry time " + retried.getLong("retrytime"));
    }

    /**
     * Seeds through the platform's save calls, as the host's pages would.
     */
    private static void seed(long batch) {
        // The write-service configuration links the entity to a queue topic and is saved as
        // enabled ("1"), like the other seeded records.
        DynamicObject micConfig = new HRBaseServiceHelper("hric_micconfig").generateEmptyDynamicObject();
        micConfig.set("number", ENTITY);
        // Each reference is a bare object whose id and number are both the given string.
        micConfig.set("appscope", reference(ENTITY));
        micConfig.set("apprel", reference("hrpi"));
        micConfig.set("topic", "hrpi@hrpi_init_write_queue");
        micConfig.set("enable", "1");
        new HRBaseServiceHelper("hric_micconfig").saveOne(micConfig);

        DynamicObject baseConfig = new HRBaseServiceHelper("hric_baseconfig").generateEmptyDynamicObject();
        baseConfig.set("number", "common$skip.biz.validate");
        baseConfig.set("value", "true");
        baseConfig.set("enable", "1");
        new HRBaseServiceHelper("hric_baseconfig").saveOne(baseConfig);

        HRBaseServiceHelper templateHelper = new HRBaseServiceHelper("hric_initinducttp");
        DynamicObject template = templateHelper.generateEmptyDynamicObject();
        template.set("number", MID_TABLE);
        template.set("name", "演示人员初始化");
        template.set("entityobjscope", reference(ENTITY));
        template.set("intermediatetable", MID_TABLE);
        // The unique string and the group field are both "number", the field that the mid-table's
        // metadata marks must-input.
        template.set("uniquestring", "number");
        template.set("groupfield", "number");
        template.set("enable", "1");
        // The template page builds its field rows from the mid-table's metadata; "number" is
        // must-input there.
        List<DynamicObject> rows = new ArrayList<>();
        // The helper is given an empty list and the entry type of treeentryentity, and fills the
        // list with field rows built from the mid-table's metadata.
        new InitTemplateServiceHelper(rows, template.getDynamicObjectCollection("treeentryentity").getDynamicObjectType(),
                "hric_initinducttp", "t_hric_initinducttpentry").buildBillTreeFieldsExt(MID_TABLE, null);
        // The rows are added before saveOne so that the template is saved with them; handleData
        // later keeps only the rows flagged isfield and ismustinput.
        template.getDynamicObjectCollection("treeentryentity").addAll(rows);
        templateHelper.saveOne(template);

        HRBaseServiceHelper midTable = new HRBaseServiceHelper(MID_TABLE);
        // The loop gives numbers P001 to P005 and saves each row on its own, all carrying status
        // "A" and the batch id.
        for (int i = 1; i <= 5; i++) {
            DynamicObject row = midTable.generateEmptyDynamicObject();
            row.set("number", "P00" + i);
            row.set("name", "员工" + i);
            row.set("hrictaskid", batch);
            row.set("initstatus", "A");
            midTable.saveOne(row);
        }
    }

    /**
     * Builds the value for a reference field out of a plain string, setting it as both the id and
     * the number.
     */
    private static DynamicObject reference(String id) {
        DynamicObject reference = new DynamicObject();
        reference.set("id", id);
        reference.set("number", id);
        return reference;
    }
}
