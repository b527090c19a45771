/*
 * Stand-in for the host platform's class of this name: a type of data object with its properties
 * in declaration order, looked up by name without regard to case. "id" is the primary key.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private LocaleString displayName;
    private DynamicObjectType parent;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public void define(LocaleString displayName, DynamicObjectType parent) {
        this.displayName = displayName;
        this.parent = parent;
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName().toLowerCase(Locale.ROOT), property);
    }

    @Override
    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    @Override
    public DynamicProperty getPrimaryKey() {
        return getProperty("id");
    }

    public DynamicProperty getProperty(String propertyName) {
        return properties.get(propertyName.toLowerCase(Locale.ROOT));
    }

    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(properties.values());
    }

    /**
     * Properties in declaration order, for reading a value by its index.
     */
    public List<DynamicProperty> getPropertyList() {
        return new ArrayList<>(properties.values());
    }
}
