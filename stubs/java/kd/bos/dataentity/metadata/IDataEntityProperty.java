// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A property (field, entry or implicit id) of an entity type.
 */
public interface IDataEntityProperty {

    /** The property key, e.g. "number" or "entryentity". */
    String getName();

    /** The caption shown to users (the key when no caption is set). */
    LocaleString getDisplayName();
}
