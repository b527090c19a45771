/*
 * Stand-in for the host platform's interface of this name: an entity, entry or row type.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();

    IDataEntityProperty getPrimaryKey();
}
