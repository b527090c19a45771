/*
 * Stand-in for the host platform's class of this name: a query entity joining several entities.
 * The metadata files declare none, so nothing creates one.
 */
package kd.bos.entity;

import java.util.List;

public abstract class QueryEntityType extends MainEntityType {
    protected QueryEntityType(String name) {
        super(name);
    }

    public abstract MainEntityType getMainEntityType();

    public abstract List<MainEntityType> getAllJoinEntityType();
}
