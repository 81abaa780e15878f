package kd.opmc.pbs.business.application.service.workflow;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.standin.OperationService;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcDomainService;

/**
 * Service of the runtime process list's "restart" operation: resumes each selected paused process
 * and clears its pause type and description.
 */
public class FlowRuProcRestartOpService implements OperationService {
    @Override
    public void execute(OperateOption option, List<Object> pks) {
        FlowRuProcDomainService domainService = new FlowRuProcDomainService();
        for (Object pk : pks) {
            domainService.resumeProc(pk, null);
        }
    }
}
