// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): org helpers of the coding-rule service.
package kd.bos.coderule.opplugin.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Finds the main org of a bill: its createorg, else its first org-typed basedata field. */
public final class OrgUtil {

    private OrgUtil() {
    }

    /** The main org id of the bill as text, or null when it has no org field or the field is empty. */
    public static String getMainOrgId(DynamicObject bill) {
        String orgKey = null;
        for (IDataEntityProperty p : bill.getDataEntityType().getProperties()) {
            if (p instanceof DynamicProperty dp && "basedata".equals(dp.getType())
                    && ("bos_adminorg".equals(dp.getRefEntity()) || "bos_org".equals(dp.getRefEntity()))) {
                if (orgKey == null || "createorg".equals(p.getName())) {
                    orgKey = p.getName();
                }
            }
        }
        if (orgKey == null) {
            return null;
        }
        DynamicObject org = bill.getDynamicObject(orgKey);
        return org == null ? null : String.valueOf(org.getPkValue());
    }
}
