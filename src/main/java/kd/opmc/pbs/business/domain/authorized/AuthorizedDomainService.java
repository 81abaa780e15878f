package kd.opmc.pbs.business.domain.authorized;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 授权数据权限领域服务: which records a user may see through his permitted admin orgs.
 */
public class AuthorizedDomainService {
    /** The admin-org (管理组织) property that data permission is checked on. */
    public static final String ADMIN_ORG_PROP = "adminorgbo";

    /**
     * Returns the ids of the entityNumber records whose admin org (adminorgbo) is one of orgIds;
     * empty when no org is given.
     */
    public Set<Long> getPermittedIdsByOrg(String entityNumber, List<Long> orgIds) {
        Set<Long> ids = new LinkedHashSet<>(16);
        if (entityNumber == null || orgIds == null || orgIds.isEmpty()) {
            return ids;
        }
        DynamicObject[] records = new HRBaseServiceHelper(entityNumber).query("id",
            new QFilter[] {new QFilter(ADMIN_ORG_PROP + ".id", "in", orgIds)});
        for (DynamicObject record : records) {
            ids.add(record.getLong("id"));
        }
        return ids;
    }
}
