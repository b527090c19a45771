/*
 * Stand-in for the host platform's class of this name: an item-class field controlled by a type
 * field. The metadata files declare none, so nothing creates one.
 */
package kd.bos.entity.property;

public abstract class ItemClassProp extends FieldProp {
    public abstract String getTypePropName();
}
