// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the type of a dynamic object.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * The type of a {@link kd.bos.dataentity.entity.DynamicObject}: an entity, an entry's rows or the
 * rows of a multi-select basedata field.
 */
public class DynamicObjectType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** The entity key, or the entry key for row types. */
    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The property of this name, or null if the type lacks it. */
    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
