/*
 * Stand-in for the host platform's class of this name: a field holding one referenced object.
 */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp implements IBasedataField {
}
