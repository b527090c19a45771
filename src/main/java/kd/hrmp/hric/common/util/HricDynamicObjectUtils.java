/*
 * Helpers over data objects: the field list of an entity's page for loading it, and clearing a
 * large-text field together with its "_tag" twin that holds the full text.
 */
package kd.hrmp.hric.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class HricDynamicObjectUtils {
    /**
     * Lists the entity's header fields by name and its entry fields as "entry.field", separated by
     * commas; an unknown entity gives an empty list.
     */
    public static String getFieldByPage(String entityName) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityName);
        if (mainType == null) {
            return "";
        }
        List<String> fields = new ArrayList<>();
        for (EntityType entityType : mainType.getAllEntities().values()) {
            String prefix = entityType == mainType ? "" : entityType.getName() + ".";
            entityType.getFields().keySet().forEach(field -> fields.add(prefix + field));
        }
        return String.join(",", fields);
    }

    public static void clearBigText(DynamicObject dynamicObject, String field) {
        dynamicObject.set(field, "");
        dynamicObject.set(field + "_tag", "");
    }
}
