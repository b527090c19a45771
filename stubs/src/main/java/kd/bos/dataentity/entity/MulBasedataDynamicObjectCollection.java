/*
 * Stand-in for the host platform's class of this name: the rows of a multi-value basedata field.
 * Each row holds the referenced object under "fbasedataid".
 */
package kd.bos.dataentity.entity;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection() {
    }

    public MulBasedataDynamicObjectCollection(DynamicObjectType dynamicObjectType, List<DynamicObject> rows) {
        super(dynamicObjectType, null, rows);
    }
}
