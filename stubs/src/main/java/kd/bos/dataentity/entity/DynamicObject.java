/*
 * Stand-in for the host platform's class of this name: a data object holding values by property
 * name (names compared without regard to case). A dotted name such as "a.b.id" walks referenced
 * objects. A typed object reads an unset property as its type's default and creates entry and
 * multi-value collections on first read; an untyped one holds only what was set. A value held by a
 * property reads as that property gives it (a reference as the referred entity's stored row).
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType dataEntityType;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        String key = name.toLowerCase(Locale.ROOT);
        DynamicProperty property = dataEntityType == null ? null : dataEntityType.getProperty(name);
        if (values.containsKey(key) || dataEntityType == null) {
            return property == null ? values.get(key) : property.read(values.get(key));
        }
        Object value = property == null ? null : property.createDefaultValue();
        if (value instanceof DynamicObjectCollection) {
            values.put(key, value);
        }
        return value;
    }

    public Object get(int index) {
        return get(dataEntityType.getPropertyList().get(index).getName());
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(Locale.ROOT), value);
    }

    public boolean containsProperty(String name) {
        if (dataEntityType == null) {
            return values.containsKey(name.toLowerCase(Locale.ROOT));
        }
        return dataEntityType.getProperty(name) != null;
    }

    /**
     * A referenced object reads as its id.
     */
    public String getString(String name) {
        Object value = getOrId(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = getOrId(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || String.valueOf(value).trim().isEmpty() ? 0L : Long.parseLong(String.valueOf(value).trim());
    }

    /**
     * The value, or the id of a referenced object.
     */
    private Object getOrId(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /**
     * A deep copy: referenced objects, entry rows and dates are copied too, so the copy can be
     * changed without touching this object.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = rows instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType(), new ArrayList<>())
                    : new DynamicObjectCollection(rows.getDynamicObjectType(), null, new ArrayList<>());
            rows.forEach(row -> copy.add(row == null ? null : row.copy()));
            return copy;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }
}
