/*
 * Tests the initialization template jobs: the template lookups and the mid-table generation info,
 * the field tree rows of the template page, the import template generated from a template, and
 * the download with its message for each missing step.
 */
package kd.hrmp.hric.bussiness;

import static kd.hrmp.hric.TestData.midTemplate;
import static kd.hrmp.hric.TestData.row;
import static kd.hrmp.hric.TestData.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitSceneEnum;
import kd.hrmp.hric.bussiness.service.InitTemplateServiceHelper;
import kd.hrmp.hric.bussiness.service.MidTableAutoGenerateExecTaskServiceHelper;

/**
 * Checks the initialization template helpers against seeded data that every test shares, built
 * around one mid-table template whose import template is generated once before any test runs. The
 * setup keeps the template's id, and the lookup, scene, default-value and mid-table tests compare
 * helper results with it. The field tree test builds rows for the test_mid entity into a local
 * list. The import template test checks the rows that generation kept and that generating again
 * reuses the same record. The download test sends a template through each missing step to a
 * RecordingView, which logs every message, notification and download URL as a prefixed string, so
 * the whole sequence is compared as one list.
 */
class InitTemplateTest {
    /**
     * Id of the shared mid template, which the lookups are expected to return.
     */
    private static long templateId;

    @BeforeAll
    static void generateImportTemplate() {
        // The id is read before generation; later tests match lookup results and the import
        // template owner against it.
        templateId = midTemplate().getLong("id");
        // Generating here gives the template an importtemplateid, which the import template and
        // download tests rely on.
        new InitTemplateServiceHelper().generateInitImportTemplate(midTemplate());
    }

    @Test
    void readsTemplateInfoForMidTableGeneration() {
        // The array is wrapped in a list only to stream it; it passes if any judge record carries
        // the template's id.
        assertTrue(List.of(MidTableAutoGenerateExecTaskServiceHelper.getAllTemplateJudgeInfo()).stream()
                .anyMatch(it -> it.getLong("id") == templateId));
        DynamicObject[] info = MidTableAutoGenerateExecTaskServiceHelper.getNeedGenerateMiddleTableInfo(List.of(templateId));
        // Twelve tree entries, the same count as the field rows built from test_mid in
        // buildsFieldTreeRowsOfTheTemplatePage.
        assertEquals(12, info[0].getDynamicObjectCollection("treeentryentity").size());
        assertEquals("test_mid", MidTableAutoGenerateExecTaskServiceHelper.getMidTableField(List.of(templateId))[0]
                .getString("intermediatetable"));
        // One entry detail record is expected for the single template id.
        assertEquals(1, MidTableAutoGenerateExecTaskServiceHelper.getMidTableEntryDetail(List.of(templateId)).length);
    }

    @Test
    void looksUpTemplates() {
        // With id 0 the stored test_mid reads as present; with the template's own id it reads as
        // absent.
        assertTrue(InitTemplateServiceHelper.isInDb("intermediatetable", "test_mid", 0L, "1"));
        assertFalse(InitTemplateServiceHelper.isInDb("intermediatetable", "test_mid", templateId, null));
        assertEquals("test_mid", InitTemplateServiceHelper.getDataByAppScopeNumber("test_emp", false)[0].getString("intermediatetable"));
        assertEquals(1, InitTemplateServiceHelper.getDataByAppScopeNumber("test_emp").length);
        // With the flag set no template is listed for test_emp; without it the shared template is
        // the first result.
        assertEquals(0, InitTemplateServiceHelper.getTemplateListByAppScope("test_emp", true).length);
        assertEquals(templateId, InitTemplateServiceHelper.getTemplateListByAppScope("test_emp")[0].getLong("id"));
        assertEquals(templateId, InitTemplateServiceHelper.getInitTemplateByMidNumber("test_mid").getLong("id"));
        assertEquals(templateId, InitTemplateServiceHelper.getInitTemplateByTemplateID(templateId).getLong("id"));
        // -1 matches no template, so only templateId is a key; the key set is copied to a list to
        // compare it.
        assertEquals(List.of(templateId), new ArrayList<>(InitTemplateServiceHelper.getTemps(List.of(templateId, -1L)).keySet()));
        assertTrue(InitTemplateServiceHelper.getTemps(List.of(-1L)).isEmpty());
        // Group fields of test_mid are expected in this order: name, then number.
        assertEquals(List.of("name", "number"), new ArrayList<>(InitTemplateServiceHelper.getGroupFields("test_mid")));
    }

    @Test
    void defaultValuesSplitLongLargeText() {
        Map<String, String> defaults = InitTemplateServiceHelper.getInitTempDefaultValueMap("test_mid");
        // A 300-character default gives its first 255 characters under remark and the full text
        // under remark_tag; org stays as it is.
        assertEquals(Map.of("remark", "x".repeat(255), "remark_tag", "x".repeat(300), "org", "O1"), defaults);
        assertTrue(InitTemplateServiceHelper.getInitTempDefaultValueMap(unique("none")).isEmpty());
    }

    @Test
    void scenesFollowTheHistoryModelRelation() {
        // The same entity gives a different scene when the version flag is set; an entity with no
        // relation (test_rb_a) gives null.
        assertEquals(InitSceneEnum.LINETIEMSEQ, InitTemplateServiceHelper.getSceneByEntityNumber("test_emp", false));
        assertEquals(InitSceneEnum.LINETIMESEQ_VERSION, InitTemplateServiceHelper.getSceneByEntityNumber("test_emp", true));
        assertEquals(InitSceneEnum.COMMON, InitTemplateServiceHelper.getSceneByEntityNumber("test_post", false));
        assertEquals(InitSceneEnum.NONLINETIMESEQ, InitTemplateServiceHelper.getSceneByEntityNumber("test_org", false));
        assertNull(InitTemplateServiceHelper.getSceneByEntityNumber("test_rb_a", false));
    }

    @Test
    void buildsFieldTreeRowsOfTheTemplatePage() {
        List<DynamicObject> rows = new ArrayList<>();
        // The typed blank object is built only to get the tree entry's row type; reading the entry
        // creates the empty collection.
        DynamicObjectCollection entries = new DynamicObject(EntityMetadataCache.getDataEntityType("hric_initinducttp"))
                .getDynamicObjectCollection("treeentryentity");
        // The helper appends its rows to the list passed in, and each row uses the given row type.
        new InitTemplateServiceHelper(rows, entries.getDynamicObjectType(), "hric_initinducttp", "t_hric_initinducttpentry")
                .buildBillTreeFieldsExt("test_mid", null);
        // Attachments and fields that are not importable are left out; must-input fields come
        // first, after the primary key; a tree entry gets its key and parent key first.
        assertEquals(List.of("test_mid", "billhead", "id", "number", "name", "org", "remark", "hricsourcesys",
                "edu", "edu.id", "edu.pid", "school"), column(rows, "entitynumber"));
        // Rows flagged isfield should match entity numbers from index 2 to 11, minus edu: id
        // through school, nine names.
        assertEquals(column(rows, "entitynumber").subList(2, 12).stream().filter(it -> !"edu".equals(it)).collect(Collectors.toList()),
                rows.stream().filter(it -> it.getBoolean("isfield")).map(it -> it.getString("numberalias")).collect(Collectors.toList()));
        // Only the root row, billhead and the edu entry are table heads; every field row is not.
        assertEquals(List.of(true, true, false, false, false, false, false, false, true, false, false, false), column(rows, "istablehead"));
        DynamicObject number = row(rows, "number");
        // A must-input field shows an asterisk after its display name and is importable.
        assertEquals(List.of("工号*", true, true), List.of(number.getString("entityname"), number.getBoolean("ismustinput"), number.getBoolean("isimport")));
        // org is basedata and is imported by its number.
        assertEquals(List.of(true, "number"), List.of(row(rows, "org").getBoolean("isbasedata"), row(rows, "org").getString("importprop")));
        // Parent links: billhead and edu hang from the root row, and school hangs from edu.
        assertEquals(rows.get(0).getLong("id"), row(rows, "billhead").getLong("pid"));
        assertEquals(rows.get(0).getLong("id"), row(rows, "edu").getLong("pid"));
        assertEquals(row(rows, "edu").getLong("id"), row(rows, "school").getLong("pid"));
    }

    @Test
    void generatesImportTemplateInTemplateOrderWithoutDefaultedFields() {
        DynamicObject template = midTemplate();
        // Set by the generation in the setup method.
        long importTemplateId = template.getLong("importtemplateid");
        DynamicObjectCollection rows = importTemplate(importTemplateId).getDynamicObjectCollection("treeentryentity");
        assertEquals(List.of("test_mid", "billhead", "id", "name", "number", "hricsourcesys", "edu", "edu.id", "edu.pid", "school"),
                column(rows, "entitynumber"));
        // Rows are numbered before the defaulted fields (org, remark) are left out.
        assertEquals(List.of(1, 2, 3, 4, 5, 8, 9, 10, 11, 12), column(rows, "seq"));
        // name is importable and keeps its description.
        assertEquals(List.of(true, "name note"), List.of(row(rows, "name").getBoolean("isimport"), row(rows, "name").getString("entitydescription")));
        assertTrue(row(rows, "number").getBoolean("ismustinput"));

        // Regenerating keeps the same importtemplateid and leaves one bos_importtemplate record
        // for test_mid.
        new InitTemplateServiceHelper().generateInitImportTemplate(template);
        assertEquals(importTemplateId, midTemplate().getLong("importtemplateid"));
        assertEquals(1, new HRBaseServiceHelper("bos_importtemplate").query("id", new QFilter("bizobject", "=", "test_mid").toArray()).length);
    }

    @Test
    void downloadShowsAMessageForEachMissingStep() {
        RecordingView view = new RecordingView();
        // A number that matches no template gives the error; then an empty template, an unknown
        // cache table and test_mid without an import template each give the message for that step.
        InitTemplateServiceHelper.downloadTempExcel(unique("none"), view);
        DynamicObject template = new HRBaseServiceHelper("hric_initinducttp").generateEmptyDynamicObject();
        InitTemplateServiceHelper.downloadTempExcel(template, view);
        template.set("intermediatetable", unique("none"));
        InitTemplateServiceHelper.downloadTempExcel(template, view);
        template.set("intermediatetable", "test_mid");
        InitTemplateServiceHelper.downloadTempExcel(template, view);
        assertEquals(List.of("error 未找到初始化导入模版。", "message 请填写缓存表编码。", "message 请先生成缓存表，然后下载模板。",
                "message 保存导入导出模板后，请下载。"), view.shown);

        // Cleared so the indexes below refer only to the download of the generated template.
        view.shown.clear();
        DynamicObject generated = midTemplate();
        // Set so the download URL ends with routeappid=hric.
        view.getFormShowParameter().setServiceAppId("hric");
        InitTemplateServiceHelper.downloadTempExcel(generated, view);
        assertTrue(view.shown.get(0).startsWith("download http://localhost/ierp/form/export.do?templateid="
                + generated.getLong("importtemplateid") + "&formid=test_mid&filename="), view.shown.get(0));
        assertTrue(view.shown.get(0).endsWith("&routeappid=hric&a=t"), view.shown.get(0));
        // The success notice is the third entry, after the download URL and one more entry.
        assertEquals("success 下载成功", view.shown.get(2));
        // The source-system field of the import template is switched to import before the download.
        assertTrue(row(importTemplate(generated.getLong("importtemplateid")).getDynamicObjectCollection("treeentryentity"),
                "hricsourcesys").getBoolean("isimport"));
    }

    /**
     * Loads only the tree entry of the import template with the given id.
     */
    private static DynamicObject importTemplate(long id) {
        return new HRBaseServiceHelper("bos_importtemplate").queryOne("treeentryentity", id);
    }

    /**
     * Accepts entry collections too, since DynamicObjectCollection is a list of DynamicObject.
     */
    private static List<Object> column(List<DynamicObject> rows, String field) {
        return rows.stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    /**
     * A page that records what it is asked to show.
     */
    private static class RecordingView implements IFormView {
        /**
         * One list for every output keeps their order; the prefix tells the kinds apart.
         */
        private final List<String> shown = new ArrayList<>();
        /**
         * The same parameter object is returned on every call, so the service app id set by a test
         * reaches the download.
         */
        private final FormShowParameter showParameter = new FormShowParameter();

        @Override
        public void showMessage(String message) {
            shown.add("message " + message);
        }

        @Override
        public void showErrorNotification(String message) {
            shown.add("error " + message);
        }

        @Override
        public void showSuccessNotification(String message) {
            shown.add("success " + message);
        }

        @Override
        public void download(String url) {
            shown.add("download " + url);
        }

        @Override
        public void sendFormAction(IFormView view) {
            // Only the call is recorded; the view passed in is ignored.
            shown.add("action");
        }

        @Override
        public FormShowParameter getFormShowParameter() {
            return showParameter;
        }
    }
}
