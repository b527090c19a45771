/*
 * Stand-in for the host platform's class of this name: a flex field controlled by another field.
 * The metadata files declare none, so nothing creates one.
 */
package kd.bos.entity.property;

public abstract class FlexProp extends FieldProp {
    public abstract String getBasePropertyKey();
}
