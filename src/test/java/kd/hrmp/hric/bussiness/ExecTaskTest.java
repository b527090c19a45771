/*
 * Tests the exec task jobs: starting an operation on a mid-table with the handle, the three retry
 * paths, the task queries, and discarding.
 */
package kd.hrmp.hric.bussiness;

import static kd.hrmp.hric.TestData.messages;
import static kd.hrmp.hric.TestData.midTemplate;
import static kd.hrmp.hric.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.service.InitExecTaskService;
import kd.hrmp.hric.bussiness.service.task.handle.MidTableHandleInfo;
import kd.hrmp.hric.bussiness.service.task.handle.MidTableOperateHandle;
import kd.hrmp.hric.common.OperateEnum;
import kd.hrmp.hric.common.bean.TaskInfo;

class ExecTaskTest {
    /**
     * Shared reader and writer for hric_exectask records, which hold both total tasks and their
     * subtasks.
     */
    private static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("hric_exectask");
    private final InitExecTaskService service = ServiceFactory.getService(InitExecTaskService.class);

    @Test
    void checkSplitsRowsIntoPagesAndSendsOneMessagePerSubtask() throws InterruptedException {
        // Five rows have status A, and one extra row has status B. With a page size of 2, the five
        // A rows make one total task (count 5) and three subtasks (2, 2, 1).
        long batch = batch("N1", "N2", "N3", "N4", "N5");
        assertTrue(handle(batch, OperateEnum.CHECK).handle());

        DynamicObject[] tasks = tasks(batch);
        long total = tasks[0].getLong("id");
        // Index 0 is the total task with pid 0, and each subtask's pid is the total task's id.
        assertEquals(List.of(0L, total, total, total), column(tasks, "pid"));
        assertEquals(List.of(5L, 2L, 2L, 1L), column(tasks, "count"));
        // The row ids are read in ascending order, so indexes 0 to 4 are the five A rows and index
        // 5 is the status B row, which no range uses.
        List<Long> rowIds = Arrays.stream(new HRBaseServiceHelper("test_mid").query("id",
                new QFilter("hrictaskid", "=", batch).toArray(), "id asc")).map(it -> it.getLong("id")).collect(Collectors.toList());
        // Each range is inclusive. The total task spans rows 0 to 4, and the subtasks span 0–1,
        // 2–3 and 4–4, so the last page starts and ends on the same row.
        assertEquals(List.of(rowIds.get(0), rowIds.get(4), rowIds.get(0), rowIds.get(1), rowIds.get(2), rowIds.get(3),
                rowIds.get(4), rowIds.get(4)), Arrays.stream(tasks).flatMap(task -> {
                    TaskInfo info = service.parseTaskInfo(task);
                    return List.of(info.getStartId(), info.getEndId()).stream();
                }).collect(Collectors.toList()));

        assertTrue(messages(execTask(total), 0).isEmpty());
        for (int i = 1; i < 4; i++) {
            // Each subtask sends exactly one message, written as "region/queue " followed by JSON.
            String message = messages(execTask(tasks[i].getLong("id")), 1).get(0);
            assertTrue(message.startsWith("testregion/test_emp_queue "), message);
            // The JSON carries the check method, the LINETIEMSEQ scene, the handler class from the
            // write-service config, and the entity-to-task mapping, here test_emp to the batch id.
            assertTrue(message.contains("\"method\":\"check\"") && message.contains("\"scene\":\"LINETIEMSEQ\"")
                    && message.contains("CommonInitDomainDataByOpServiceImpl") && message.contains("\"test_emp\":" + batch), message);
        }
    }

    @Test
    void otherOperationsGetOneTaskAndNoRowsGiveNone() throws InterruptedException {
        long batch = batch("N1", "N2", "N3");
        // Rollback is the one operation that does not split its rows, so three A rows give a
        // single task with pid 0 and count 3.
        MidTableOperateHandle handle = handle(batch, OperateEnum.ROLLBACK);
        DynamicObject callback = new HRBaseServiceHelper("test_callback").generateEmptyDynamicObject();
        // With a callback object on the handle info, a test_callback record is expected under the
        // exec task's own id.
        handle.getHandleInfo().setCallbackObject(callback);
        assertTrue(handle.handle());
        DynamicObject[] tasks = tasks(batch);
        assertEquals(List.of(0L, 3L), List.of(tasks[0].getLong("pid"), tasks[0].getLong("count")));
        assertEquals(1, tasks.length);
        assertTrue(messages(execTask(tasks[0].getLong("id")), 1).get(0).contains("\"method\":\"rollback\""));
        assertTrue(new HRBaseServiceHelper("test_callback").isExists(new QFilter("id", "=", tasks[0].getLong("id"))));

        // A fresh id matches no rows, so handle() returns false and no task is saved for it.
        long empty = ID.genLongId();
        assertFalse(handle(empty, OperateEnum.CHECK).handle());
        assertEquals(0, tasks(empty).length);
    }

    @Test
    void retryResetsAndResendsSubtasks() throws InterruptedException {
        DynamicObject[] tasks = checkedBatch();
        DynamicObject sub = tasks[1];
        // The subtask is marked as failed first, so the retry has a status, a result and a retry
        // count to reset.
        sub.set("taskstatus", "C");
        sub.set("result", "failed");
        TASKS.saveOne(sub);
        assertTrue(service.retry(List.of(sub)));

        DynamicObject retried = service.queryExecTaskByIdList(List.of(sub.getLong("id")))[0];
        // After the retry, the status is expected back at A, the result empty and retrytime at 1.
        assertEquals(List.of("A", "", 1L), List.of(retried.getString("taskstatus"), retried.getString("result"), retried.getLong("retrytime")));
        // Two messages are expected for this task: the one from the first run and the one the
        // retry sent.
        assertEquals(2, messages(execTask(sub.getLong("id")), 2).size());
    }

    @Test
    void retryWithoutCountingSkipsTheTotalTaskAndSavesNothing() throws InterruptedException {
        DynamicObject[] tasks = checkedBatch();
        // With counting off, the total task in the list sends nothing, the subtask is resent, and
        // its retrytime stays 0 because nothing is saved.
        assertTrue(service.retry(List.of(tasks[0], tasks[2]), false));
        assertEquals(2, messages(execTask(tasks[2].getLong("id")), 2).size());
        assertTrue(messages(execTask(tasks[0].getLong("id")), 0).isEmpty());
        assertEquals(0L, TASKS.queryOne("retrytime", tasks[2].getLong("id")).getLong("retrytime"));
    }

    @Test
    void rollbackOfSelectedRowsIsMarkedInTheMessage() throws InterruptedException {
        long batch = batch("N1");
        handle(batch, OperateEnum.ROLLBACK).handle();
        DynamicObject task = tasks(batch)[0];
        // Setting midtableids to "1,2" before the retry turns the resent rollback message into a
        // rollback of selected rows.
        task.set("midtableids", "1,2");
        TASKS.saveOne(task);
        service.retry(List.of(task));
        List<String> sent = messages(execTask(task.getLong("id")), 2);
        // The first message was sent before midtableids was set, so it has no isSelected flag. The
        // resend has isSelected true.
        assertFalse(sent.get(0).contains("isSelected"));
        assertTrue(sent.get(1).contains("\"isSelected\":true"), sent.get(1));
    }

    @Test
    void retryOfATotalTaskWithoutSubtasksGeneratesThem() throws InterruptedException {
        DynamicObject[] tasks = checkedBatch();
        // Only the total task is left, so a retry of it has to regenerate the subtasks.
        Arrays.stream(tasks).skip(1).forEach(sub -> TASKS.deleteOne(sub.getLong("id")));
        assertTrue(service.retry(List.of(tasks[0])));

        DynamicObject[] regenerated = tasks(tasks[0].getLong("batchnumber"));
        // The subtasks appear later than retry() returns, so this polls for up to ten seconds
        // until all four tasks exist.
        for (int i = 0; i < 100 && regenerated.length < 4; i++) {
            Thread.sleep(100);
            regenerated = tasks(tasks[0].getLong("batchnumber"));
        }
        assertEquals(List.of(5L, 2L, 2L, 1L), column(regenerated, "count"));
        assertEquals(1, messages(execTask(regenerated[3].getLong("id")), 1).size());
        // The total task's own retrytime is counted as well.
        assertEquals(1L, regenerated[0].getLong("retrytime"));
    }

    @Test
    void initCheckRetryReportsEachSubtaskOnTheCallbackQueue() throws InterruptedException {
        // The first row has an empty number, so the subtask holding rows 0–1 is expected to fail
        // init-check, while the other two pass.
        long batch = batch("", "N2", "N3", "N4", "N5");
        assertTrue(handle(batch, OperateEnum.INITCHECK).handle());
        DynamicObject[] tasks = tasks(batch);
        assertEquals(List.of(5L, 2L, 2L, 1L), column(tasks, "count"));
        assertTrue(service.retry(List.of(tasks[1], tasks[2], tasks[3])));

        String failure = messages(callback(tasks[1].getLong("id")), 1).get(0);
        // The failure goes to the callback queue with success false and names the required field
        // number.
        assertTrue(failure.contains("\"success\":false") && failure.contains("必录字段number"), failure);
        for (int i = 2; i < 4; i++) {
            String success = messages(callback(tasks[i].getLong("id")), 1).get(0);
            // Successful subtasks report success true together with the batch number.
            assertTrue(success.contains("\"success\":true") && success.contains("\"batchNumber\":" + batch), success);
        }
    }

    @Test
    void queriesTasksAndBatchTotals() {
        DynamicObject[] tasks = checkedBatch();
        long total = tasks[0].getLong("id");
        long batch = tasks[0].getLong("batchnumber");
        TaskInfo info = service.parseTaskInfo(tasks[1]);
        // The business key is expected as name|number|school, although the template lists it as
        // name,school,number. The page size is the 2 given to the handle.
        assertEquals(List.of("test_mid", "test_emp", "name|number|school", "number", 2), List.of(info.getMidTableNumber(),
                info.getEntityNumber(), info.getBussinessKey(), info.getGroupByKey(), info.getPageSize()));
        // For this batch, the expected id is that of the total task. A batch with no tasks gives
        // null.
        assertEquals(total, service.getLastestTaskId(new QFilter("batchnumber", "=", batch).toArray()));
        assertNull(service.getLastestTaskId(new QFilter("batchnumber", "=", -1L).toArray()));
        assertEquals(2, service.queryExecTaskByIdList(List.of(total, tasks[3].getLong("id"))).length);
        assertEquals(4, service.queryExecTaskByIdList(new QFilter("batchnumber", "=", batch)).length);
        // Whether given a subtask's id or the total task's id, the result is expected to be the
        // batch total of 5. The ids 0 and -1 give null.
        assertEquals(5L, service.getCurrentBatchTotalCount(tasks[2].getLong("id")));
        assertEquals(5L, service.getCurrentBatchTotalCount(total));
        assertNull(service.getCurrentBatchTotalCount(0L));
        assertNull(service.getCurrentBatchTotalCount(-1L));
    }

    @Test
    void discardSendsACallbackPerTask() throws InterruptedException {
        DynamicObject[] tasks = checkedBatch();
        service.discardExecTask(List.of(tasks[1], tasks[2]));
        for (int i = 1; i < 3; i++) {
            String message = messages(callback(tasks[i].getLong("id")), 1).get(0);
            // The discard flag is expected as the string "true", not a boolean.
            assertTrue(message.contains("\"discardTask\":\"true\""), message);
        }
    }

    /**
     * Saves mid-table rows of a new batch with the given numbers and status "A", and one row of
     * another status that no operation takes.
     */
    private static long batch(String... numbers) {
        // Creates the template and test_emp's write-service config before any rows, since the
        // handle reads both.
        midTemplate();
        long batch = ID.genLongId();
        for (String number : numbers) {
            save("test_mid", "number", number, "name", "n", "hrictaskid", batch, "initstatus", "A");
        }
        // Only status A is passed to the handle, so this B row never counts, which keeps the
        // counts at 5 rather than 6.
        save("test_mid", "number", "X", "hrictaskid", batch, "initstatus", "B");
        return batch;
    }

    private static DynamicObject[] checkedBatch(String... numbers) {
        // With no numbers given, five rows N1 to N5 are used, which gives the 5/2/2/1 split.
        long batch = batch(numbers.length == 0 ? new String[]{"N1", "N2", "N3", "N4", "N5"} : numbers);
        handle(batch, OperateEnum.CHECK).handle();
        return tasks(batch);
    }

    private static MidTableOperateHandle handle(long batch, OperateEnum operate) {
        // The arguments are the mid-table, the batch id, the row statuses to take, and the
        // entity-to-task mapping (test_emp to the batch), with 2 as the page size.
        return new MidTableOperateHandle(new MidTableHandleInfo("test_mid", batch, List.of("A"), Map.of("test_emp", batch)), operate, 2);
    }

    private static DynamicObject[] tasks(long batch) {
        // Ascending id order puts the total task at index 0, ahead of its subtasks, as the tests
        // assume.
        return TASKS.query("id", new QFilter("batchnumber", "=", batch).toArray(), "id asc");
    }

    private static String execTask(long id) {
        // The trailing comma stops an id from also matching a longer id that starts with the same
        // digits.
        return "\"execTaskId\":" + id + ",";
    }

    private static String callback(long id) {
        // Callback messages go to hrmp/hric_init_callback_queue, and their JSON begins with the
        // exec task id.
        return "hrmp/hric_init_callback_queue {\"execTaskId\":" + id + ",";
    }

    private static List<Long> column(DynamicObject[] rows, String field) {
        return Arrays.stream(rows).map(row -> row.getLong(field)).collect(Collectors.toList());
    }
}
