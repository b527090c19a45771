/*
 * Stand-in for the host platform's class of this name: one property of a type, read from the
 * metadata files. Its kind (text, largetext, long, int, boolean, date, basedata, mulbasedata,
 * attachment, or entry for a collection of entry rows) gives the value an unset property reads as.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String kind;
    private LocaleString displayName;
    private boolean mustInput;
    private boolean importable;
    private DynamicObjectType parent;
    private DynamicObjectType itemType;

    /**
     * Fills the property in as the metadata file declares it; itemType is the row type of an entry
     * or multi-value field.
     */
    public DynamicProperty define(String name, String kind, LocaleString displayName, boolean mustInput,
                                  boolean importable, DynamicObjectType parent, DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.displayName = displayName;
        this.mustInput = mustInput;
        this.importable = importable;
        this.parent = parent;
        this.itemType = itemType;
        return this;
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

    public String getKind() {
        return kind;
    }

    public boolean isImportable() {
        return importable;
    }

    protected boolean mustInput() {
        return mustInput;
    }

    /**
     * The value that a value held by this property reads as: the held value itself, unless a
     * referencing field reads it from the store.
     */
    public Object read(Object held) {
        return held;
    }

    /**
     * The value an unset property reads as: "" for texts, 0 for numbers, false for booleans, a new
     * empty collection of the row type for entries and multi-value fields, null otherwise.
     */
    public Object createDefaultValue() {
        switch (kind) {
            case "text":
            case "largetext":
                return "";
            case "long":
                return 0L;
            case "int":
                return 0;
            case "boolean":
                return Boolean.FALSE;
            case "entry":
                return new DynamicObjectCollection(itemType, null, new ArrayList<>());
            case "mulbasedata":
                return new MulBasedataDynamicObjectCollection(itemType, new ArrayList<>());
            default:
                return null;
        }
    }
}
