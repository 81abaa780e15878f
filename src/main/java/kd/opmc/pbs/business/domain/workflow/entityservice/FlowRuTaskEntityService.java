package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 流程运行任务实体服务 (pbs_flowrutask).
 */
public class FlowRuTaskEntityService extends HRBaseServiceHelper {

    public FlowRuTaskEntityService() {
        super("pbs_flowrutask");
    }

    /**
     * Returns the co-tasks (协办任务) whose host task is one of the main tasks; empty for no ids.
     */
    public DynamicObject[] loadCoopTasksByMainTaskIds(List<Long> mainTaskIds) {
        if (mainTaskIds == null || mainTaskIds.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("hosttask.id", "in", mainTaskIds).and(new QFilter("iscotask", "=", true));
        return query("id,hosttask,handler,taskstatus", new QFilter[] {filter});
    }

    /**
     * Returns the tasks with the ids, each once, in id order; repeated or unknown ids are ignored.
     */
    public DynamicObject[] queryTaskByPks(List<Long> taskIds) {
        if (taskIds == null || taskIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return query("id,taskstatus", new QFilter[] {new QFilter("id", "in", new LinkedHashSet<>(taskIds))});
    }

    /**
     * Returns the tasks, main and co-tasks, of the roles.
     */
    public DynamicObject[] queryTasksByRoleIds(Collection<Long> roleIds) {
        if (roleIds == null || roleIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return query("id,proc,node,role,handler,iscotask,hosttask,taskstatus,updatestatustime",
            new QFilter[] {new QFilter("role.id", "in", roleIds)});
    }
}
