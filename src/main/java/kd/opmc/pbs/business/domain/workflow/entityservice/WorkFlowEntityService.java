package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 流程方案实体服务 (pbs_workflow).
 */
public class WorkFlowEntityService extends HRBaseServiceHelper {

    public WorkFlowEntityService() {
        super("pbs_workflow");
    }

    /**
     * Returns the schemes, in id order, that list any of the flow definitions in their entry;
     * empty when none does.
     */
    public DynamicObject[] getWorkFlowsByDefProcId(Set<Long> defProcIds) {
        if (defProcIds == null || defProcIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return query("id,name,entryentity.flowdefproc",
            new QFilter[] {new QFilter("entryentity.flowdefproc", "in", defProcIds)});
    }
}
