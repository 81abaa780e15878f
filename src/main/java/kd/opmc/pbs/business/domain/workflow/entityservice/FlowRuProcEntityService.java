package kd.opmc.pbs.business.domain.workflow.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 流程实例实体服务 (pbs_flowruproc).
 */
public class FlowRuProcEntityService extends HRBaseServiceHelper {

    public FlowRuProcEntityService() {
        super("pbs_flowruproc");
    }

    /**
     * Loads the runtime process.
     *
     * @throws KDBizException when no process has the id
     */
    public DynamicObject queryRuProcByPk(Long procId) {
        DynamicObject proc = loadDynamicObject(procId);
        if (proc == null) {
            throw new KDBizException("流程实例不存在或已被删除: " + procId);
        }
        return proc;
    }
}
