// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): user permission checks.
package kd.bos.servicehelper.permission;

import kd.bos.permission.model.AdminType;
import kd.bos.standin.HostData;

/** Answers permission questions from the grants recorded in HostData. */
public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** Whether the user is an administrator of the given kind. */
    public static boolean isAdminUser(long userId, AdminType adminType) {
        return HostData.isAdminUser(userId, adminType);
    }

    /** Whether the user holds the permission item on the entity of the app (for the business layer). */
    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return HostData.hasPermission(userId, appId, entityNumber, permItemId);
    }
}
