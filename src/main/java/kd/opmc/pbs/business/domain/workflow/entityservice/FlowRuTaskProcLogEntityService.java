package kd.opmc.pbs.business.domain.workflow.entityservice;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 实时消息队列消费记录实体服务 (pbs_flowrutaskproclog). Loading and saving the logs are the
 * inherited loadDynamicObjectArray and save.
 */
public class FlowRuTaskProcLogEntityService extends HRBaseServiceHelper {

    public FlowRuTaskProcLogEntityService() {
        super("pbs_flowrutaskproclog");
    }
}
