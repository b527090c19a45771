/*
 * Test helpers that play the host: saving records through the platform's store, building
 * references, and waiting for queue messages sent from background threads.
 */
package kd.hrmp.hric;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.mq.MQFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.bussiness.service.InitTemplateServiceHelper;

public final class TestData {
    private static DynamicObject midTemplate;

    private TestData() {
    }

    /**
     * The one initialization template of the mid-table test_mid, for the entity test_emp (whose
     * write-service config goes to testregion/test_emp_queue), made once. Its field rows are those
     * the template page builds, with "name" moved before "number" and marked for import, and
     * default values on "remark" (300 chars) and "org".
     */
    public static synchronized DynamicObject midTemplate() {
        if (midTemplate == null) {
            save("hric_micconfig", "appscope", ref("test_emp"), "topic", "testregion@test_emp_queue", "enable", "1");
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hric_initinducttp");
            DynamicObject template = helper.generateEmptyDynamicObject();
            template.set("entityobjscope", ref("test_emp"));
            template.set("intermediatetable", "test_mid");
            template.set("name", "test mid");
            template.set("uniquestring", "name,school,number");
            template.set("groupfield", "number");
            template.set("enable", "1");
            DynamicObjectCollection rows = template.getDynamicObjectCollection("treeentryentity");
            List<DynamicObject> built = new ArrayList<>();
            new InitTemplateServiceHelper(built, rows.getDynamicObjectType(), "hric_initinducttp", "t_hric_initinducttpentry")
                    .buildBillTreeFieldsExt("test_mid", null);
            rows.addAll(built);
            DynamicObject name = row(rows, "name");
            rows.remove(name);
            rows.add(rows.indexOf(row(rows, "number")), name);
            name.set("isimport", true);
            name.set("entitydescription", "name note");
            row(rows, "remark").set("defaultvalue", "x".repeat(300));
            row(rows, "org").set("defaultvalue", "O1");
            midTemplate = helper.saveOne(template);
        }
        return new HRBaseServiceHelper("hric_initinducttp").queryOne("id", midTemplate.getLong("id"));
    }

    public static DynamicObject row(List<DynamicObject> rows, String entityNumber) {
        return rows.stream().filter(row -> entityNumber.equals(row.getString("entitynumber"))).findFirst().orElse(null);
    }

    /**
     * Saves a new record of the entity with the given name-value pairs.
     */
    public static DynamicObject save(String entity, Object... nameValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject object = helper.generateEmptyDynamicObject();
        for (int i = 0; i < nameValues.length; i += 2) {
            object.set((String) nameValues[i], nameValues[i + 1]);
        }
        return helper.saveOne(object);
    }

    public static DynamicObject ref(Object id) {
        DynamicObject reference = new DynamicObject();
        reference.set("id", id);
        reference.set("number", id);
        return reference;
    }

    /**
     * Adds one row per referenced object to a multi-value field.
     */
    public static void addRefs(DynamicObject owner, String field, DynamicObject... references) {
        for (DynamicObject reference : references) {
            DynamicObject row = new DynamicObject(owner.getDynamicObjectCollection(field).getDynamicObjectType());
            row.set("fbasedataid", reference);
            owner.getDynamicObjectCollection(field).add(row);
        }
    }

    public static String unique(String prefix) {
        return prefix + ID.genLongId();
    }

    /**
     * The delivered messages that contain the text, waiting up to ten seconds for at least count.
     */
    public static List<String> messages(String text, int count) throws InterruptedException {
        List<String> found = List.of();
        for (int i = 0; i < 100 && found.size() < count; i++) {
            if (i > 0) {
                Thread.sleep(100);
            }
            found = MQFactory.get().getDelivered().stream().filter(line -> line.contains(text)).collect(Collectors.toList());
        }
        return found;
    }
}
