// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): settings for serialising data objects.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Whether only stored properties are written (the type serialised is the object's own).
 */
public class DynamicObjectSerializationBinder {
    private boolean onlyDbProperty = true;

    public DynamicObjectSerializationBinder(DynamicObjectType type) {
    }

    /** True writes only the metadata's properties; false also those added at run time. */
    public void setOnlyDbProperty(boolean onlyDbProperty) {
        this.onlyDbProperty = onlyDbProperty;
    }

    public boolean isOnlyDbProperty() {
        return onlyDbProperty;
    }
}
