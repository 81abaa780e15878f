// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): HR permission service.
package kd.sdk.hr.hbp.business.helper.permission;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostData;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/** Admin-org permissions and data rules of users, answered from HostData. */
public final class HRPermissionServiceHelper {

    private HRPermissionServiceHelper() {
    }

    /**
     * The admin orgs on which the user holds the permission item for the entity of the app through
     * the org property propKey; all orgs when the user has all-org permission.
     */
    public static AuthorizedOrgResult getUserAdminOrgs(long userId, String appId, String entityNumber,
            String permItemId, String propKey, Map<String, Object> params) {
        if (HostData.hasAllOrgPerm(userId)) {
            return new AuthorizedOrgResult(Boolean.TRUE);
        }
        return new AuthorizedOrgResult(Boolean.FALSE, HostData.getUserAdminOrgs(userId, appId, entityNumber, propKey));
    }

    /** The user's data rule on the entity as a filter, or null when the user has none. */
    public static QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId,
            Map<String, Object> params) {
        return HostData.getDataRule(userId, entityNumber);
    }
}
