/*
 * Stand-in for the host platform's class of this name: the properties of a type, in declaration
 * order, looked up by name without regard to case.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public DataEntityPropertyCollection(Collection<? extends IDataEntityProperty> properties) {
        super(properties);
    }

    public boolean containsKey(String name) {
        return stream().anyMatch(property -> property.getName().equalsIgnoreCase(name));
    }
}
