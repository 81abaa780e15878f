// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the rows of a multi-select basedata field.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The rows of a multi-select basedata field; each row holds fbasedataid (the referenced object)
 * and fbasedataid_id.
 */
public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection(DynamicObjectType itemType) {
        super(itemType);
    }
}
