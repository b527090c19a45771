/*
 * Stand-in for the host platform's class of this name: an entity or entry type whose fields are
 * its properties other than entry collections.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }

    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (DynamicProperty property : getPropertyList()) {
            if (!"entry".equals(property.getKind())) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }
}
