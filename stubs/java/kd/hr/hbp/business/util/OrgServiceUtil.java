// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): HR org service.
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;
import kd.bos.standin.HostData;

/** HR organisation helpers. */
public final class OrgServiceUtil {

    private OrgServiceUtil() {
    }

    /**
     * The HR root org: the id set by HostData.setHRRootOrgId, else the first stored bos_adminorg
     * without a parent, else 0.
     */
    public static long getHRRootOrgId() {
        if (HostData.getHRRootOrgId() != 0L) {
            return HostData.getHRRootOrgId();
        }
        for (DynamicObject org : DataStore.query("bos_adminorg")) {
            if (org.getDynamicObject("parent") == null) {
                return org.getLong("id");
            }
        }
        return 0L;
    }
}
