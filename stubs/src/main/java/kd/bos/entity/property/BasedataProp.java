/*
 * Stand-in for the host platform's class of this name: a field holding one referenced object.
 * When the metadata file names the entity it refers to, a reference reads as that entity's stored
 * row with the same id, as the platform loads it by the id it keeps; with no such row, or no
 * entity named, it reads as the object held.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BasedataProp extends FieldProp implements IBasedataField {
    /**
     * The entity referred to, or null.
     */
    private final String baseEntity;

    public BasedataProp(String baseEntity) {
        this.baseEntity = baseEntity;
    }

    @Override
    public Object read(Object held) {
        if (baseEntity == null || !(held instanceof DynamicObject)) {
            return held;
        }
        DynamicObject stored = new HRBaseServiceHelper(baseEntity).queryOne(null, ((DynamicObject) held).get("id"));
        return stored == null ? held : stored;
    }
}
