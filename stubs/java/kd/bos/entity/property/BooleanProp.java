// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a boolean field property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * The property of a boolean field.
 */
public class BooleanProp extends DynamicProperty {

    public BooleanProp(String name) {
        super(name, "boolean");
    }

    /** The default value of the field (false when the metadata gives none). */
    public Object getDefValue() {
        Object def = getDefaultValue();
        return def == null ? Boolean.FALSE : def;
    }
}
