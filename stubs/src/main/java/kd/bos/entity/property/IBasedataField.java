/*
 * Stand-in for the host platform's interface of this name: marks fields that reference basedata.
 */
package kd.bos.entity.property;

public interface IBasedataField {
}
