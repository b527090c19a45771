/*
 * Test helpers that play the host: saving records through the platform's store, building
 * references, and waiting for queue messages sent from background threads.
 */
package kd.hrmp.hric;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.mq.MQFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class TestData {
    private TestData() {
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
