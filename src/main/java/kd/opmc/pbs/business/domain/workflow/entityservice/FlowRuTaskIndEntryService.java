package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任务指标分录服务 (pbs_flowrutaskind): the indicators a runtime task works on.
 */
public class FlowRuTaskIndEntryService extends HRBaseServiceHelper {

    public FlowRuTaskIndEntryService() {
        super("pbs_flowrutaskind");
    }

    /**
     * Returns the indicator entries of the tasks, in id order; empty for no ids.
     */
    public DynamicObject[] queryRuTaskIndEntrysByTaskIds(List<Long> taskIds) {
        if (taskIds == null || taskIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return query("id,task,indicator", new QFilter[] {new QFilter("task.id", "in", taskIds)});
    }
}
