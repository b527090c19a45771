/*
 * Stand-in for the host platform's class of this name: a plain field (text, number, boolean or
 * date).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    public boolean isMustInput() {
        return mustInput();
    }
}
