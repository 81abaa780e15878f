package kd.opmc.pbs.business.application.service.workflow;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.OperationService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;

/**
 * Service of the runtime process list's "restart" operation: resumes each selected paused process
 * and clears its pause type and description.
 */
public class FlowRuProcRestartOpService implements OperationService {
    @Override
    public void execute(OperateOption option, List<Object> pks) {
        FlowRuProcEntityService procService = new FlowRuProcEntityService();
        for (Object pk : pks) {
            DynamicObject proc = procService.loadDynamicObject(pk);
            if (proc == null || !FlowRuProcStatusEnum.PAUSED.getCode().equals(proc.getString("procstatus"))) {
                continue;
            }
            proc.set("procstatus", FlowRuProcStatusEnum.RUNNING.getCode());
            proc.set("pausetype", "");
            proc.set("describe", "");
            procService.saveOne(proc);
        }
    }
}
