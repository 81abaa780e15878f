package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 流程运行节点实体服务 (pbs_flowrunode).
 */
public class FlowRuNodeEntityService extends HRBaseServiceHelper {

    public FlowRuNodeEntityService() {
        super("pbs_flowrunode");
    }

    /**
     * Loads the runtime node.
     *
     * @throws KDBizException when no node has the id
     */
    public DynamicObject queryRuNodeByPk(Long nodeId) {
        DynamicObject node = loadDynamicObject(nodeId);
        if (node == null) {
            throw new KDBizException("流程节点不存在或已被删除: " + nodeId);
        }
        return node;
    }

    /**
     * Returns the nodes of the process in step order (index, then id).
     */
    public DynamicObject[] queryNodesByProcId(long procId) {
        DynamicObject[] nodes = query("id,name,index,nodeweight,nodestatus",
            new QFilter[] {new QFilter("proc.id", "=", procId)});
        Arrays.sort(nodes, Comparator.comparingInt((DynamicObject node) -> node.getInt("index"))
            .thenComparingLong(node -> node.getLong("id")));
        return nodes;
    }
}
