// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): controller of a basedata entity's pickers.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

/** Named as "f7controller" in an entity's form metadata; limits every picker of that entity. */
public abstract class AbstractBasedataController {
    /** Adds filters to the event; none here. */
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
    }
}
