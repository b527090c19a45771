/*
 * Stand-in for the host platform's class of this name: hands out ids from the shared counter.
 */
package kd.bos.orm;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.id.ID;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(IDataEntityType type) {
        return ID.genLongId();
    }
}
