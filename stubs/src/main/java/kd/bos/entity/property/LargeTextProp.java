/*
 * Stand-in for the host platform's class of this name: a large-text field.
 */
package kd.bos.entity.property;

public class LargeTextProp extends FieldProp {
}
