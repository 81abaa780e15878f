package kd.opmc.pbs.common.utils;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限校验工具: checks function permissions of the current user.
 */
public final class OpmcPermissionUtils {

    private OpmcPermissionUtils() {
    }

    /**
     * Tells whether the current user holds permission item permItemId on entity entityNumber of
     * app appId.
     */
    public static boolean checkPermission(String appId, String entityNumber, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId);
    }
}
