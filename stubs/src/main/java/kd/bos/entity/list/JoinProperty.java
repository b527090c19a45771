/*
 * Stand-in for the host platform's class of this name: a joined property of a query entity. The
 * metadata files declare none, so nothing creates one.
 */
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public abstract class JoinProperty extends DynamicProperty {
}
