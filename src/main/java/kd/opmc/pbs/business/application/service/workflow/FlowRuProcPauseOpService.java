package kd.opmc.pbs.business.application.service.workflow;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.standin.OperationService;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcDomainService;

/**
 * Service of the runtime process list's "pause" operation: pauses each selected running process
 * with the pause type and description the pause dialog returned (option variables pausetype and
 * describe).
 */
public class FlowRuProcPauseOpService implements OperationService {
    @Override
    public void execute(OperateOption option, List<Object> pks) {
        FlowRuProcDomainService domainService = new FlowRuProcDomainService();
        for (Object pk : pks) {
            domainService.pauseProc(pk, option.getVariableValue("pausetype"), option.getVariableValue("describe"));
        }
    }
}
