/*
 * Stand-in for the host platform's class of this name: an attachment field.
 */
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {
}
