/*
 * Looks up the runtime roles belonging to a set of flow nodes in pbs_flowrurole. A null or empty
 * node set returns an empty array without querying. Otherwise the matching rows are sorted in
 * memory by turnover order.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 流程运行角色实体服务 (pbs_flowrurole).
 */
public class FlowRuRoleEntityService extends HRBaseServiceHelper {

    public FlowRuRoleEntityService() {
        super("pbs_flowrurole");
    }

    /**
     * Returns the roles of the nodes in turnover order (turnoversort, then id).
     */
    public DynamicObject[] queryRolesByNodeIds(Collection<Long> nodeIds) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return new DynamicObject[0];
        }
        DynamicObject[] roles = query("id,name,node,roleweight,turnoversort,rolestatus",
            new QFilter[] {new QFilter("node.id", "in", nodeIds)});
        // Roles with the same turnoversort are ordered by id. For example, (turnoversort 1, id 9)
        // comes before (2, 3), and (2, 3) comes before (2, 8).
        Arrays.sort(roles, Comparator.comparingInt((DynamicObject role) -> role.getInt("turnoversort"))
            .thenComparingLong(role -> role.getLong("id")));
        return roles;
    }
}
