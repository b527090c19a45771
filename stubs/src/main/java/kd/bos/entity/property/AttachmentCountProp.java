/*
 * Stand-in for the host platform's class of this name: an attachment-count field. The metadata
 * files declare none, so nothing creates one.
 */
package kd.bos.entity.property;

public abstract class AttachmentCountProp extends FieldProp {
}
