/*
 * Stand-in for the host platform's class of this name: the type of an entity's header, with its
 * app, its entries and its declared history-model relation code.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private String appId;
    private String inhRelation;
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    public void defineApp(String appId, String inhRelation) {
        this.appId = appId;
        this.inhRelation = inhRelation;
    }

    public void addEntry(EntryType entryType) {
        allEntities.put(entryType.getName(), entryType);
    }

    public String getAppId() {
        return appId;
    }

    public String getInhRelation() {
        return inhRelation;
    }

    /**
     * The main entity first, then its entries in declaration order.
     */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        allEntities.values().forEach(entity -> fields.putAll(entity.getFields()));
        return fields;
    }
}
