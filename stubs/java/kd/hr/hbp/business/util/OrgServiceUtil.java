// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): HR org service.
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;

/** HR organisation helpers. */
public final class OrgServiceUtil {

    private OrgServiceUtil() {
    }

    /** The HR root org: the first stored business unit (bos_org) without a parent, else 0. */
    public static long getHRRootOrgId() {
        for (DynamicObject org : DataStore.query("bos_org")) {
            if (org.getDynamicObject("parent") == null) {
                return org.getLong("id");
            }
        }
        return 0L;
    }
}
