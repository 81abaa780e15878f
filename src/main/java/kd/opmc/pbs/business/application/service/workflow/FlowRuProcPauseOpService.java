package kd.opmc.pbs.business.application.service.workflow;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.OperationService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;

/**
 * Service of the runtime process list's "pause" operation: pauses each selected running process
 * with the pause type and description the pause dialog returned (option variables pausetype and
 * describe).
 */
public class FlowRuProcPauseOpService implements OperationService {
    @Override
    public void execute(OperateOption option, List<Object> pks) {
        FlowRuProcEntityService procService = new FlowRuProcEntityService();
        for (Object pk : pks) {
            DynamicObject proc = procService.loadDynamicObject(pk);
            if (proc == null || !FlowRuProcStatusEnum.RUNNING.getCode().equals(proc.getString("procstatus"))) {
                continue;
            }
            proc.set("procstatus", FlowRuProcStatusEnum.PAUSED.getCode());
            proc.set("pausetype", option.getVariableValue("pausetype"));
            proc.set("describe", option.getVariableValue("describe"));
            procService.saveOne(proc);
        }
    }
}
