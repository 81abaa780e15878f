// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the properties of an entity type.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * The ordered properties of an entity type. Properties added here become readable and writable on
 * every object of the type.
 */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    /** Whether a property of this name is present. */
    public boolean containsKey(String name) {
        return get(name) != null;
    }

    /** The property of this name, or null. */
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty p : this) {
            if (p.getName() != null && p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }
}
