/*
 * Stand-in for the host platform's class of this name: a field holding rows that each reference
 * one object under "fbasedataid".
 */
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp implements IBasedataField {
}
