package kd.opmc.pbs.business.application.service.workflow;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcDomainService;

/**
 * Service of the runtime process list's "pause" operation: pauses each selected running process
 * with the pause type and description the pause dialog returned (option variables pausetype and
 * describe).
 */
public class FlowRuProcPauseOpService extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        OperateOption option = getOption();
        FlowRuProcDomainService domainService = new FlowRuProcDomainService();
        for (DynamicObject proc : e.getDataEntities()) {
            domainService.pauseProc(proc.getPkValue(), option.getVariableValue("pausetype"),
                option.getVariableValue("describe"));
        }
    }
}
