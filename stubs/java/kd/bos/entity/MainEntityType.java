// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the type of a main entity.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * The type of a main entity (a bill or basedata), loaded from its metadata.
 */
public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    /** All fields by key, those of entries (at any depth) included. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> all) {
        for (IDataEntityProperty p : type.getProperties()) {
            all.putIfAbsent(p.getName(), p);
            if (p instanceof DynamicProperty dp && "entry".equals(dp.getType()) && dp.getItemType() != null) {
                collect(dp.getItemType(), all);
            }
        }
    }
}
