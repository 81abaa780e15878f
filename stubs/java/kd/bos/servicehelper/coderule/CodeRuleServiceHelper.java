// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): coding rules.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.HostData;

/** Tells whether a coding rule numbers an entity's bills (rules are recorded in HostData). */
public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    /** Whether a coding rule exists for the entity and org (a rule without org applies to all orgs). */
    public static boolean isExist(String entityNumber, DynamicObject dataEntity, String orgId) {
        return HostData.hasCodeRule(entityNumber, orgId);
    }
}
