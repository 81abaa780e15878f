// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): fired once per list page before its cells are packaged.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Gives the plug-ins the rows of the page about to be packaged.
 */
public class BeforePackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient DynamicObjectCollection pageData;

    public BeforePackageDataEvent(Object source, DynamicObjectCollection pageData) {
        super(source);
        this.pageData = pageData;
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }
}
