package kd.opmc.pbs.business.application.service.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcDomainService;

/**
 * Service of the runtime process list's "restart" operation: resumes each selected paused process
 * and clears its pause type and description.
 */
public class FlowRuProcRestartOpService extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        FlowRuProcDomainService domainService = new FlowRuProcDomainService();
        for (DynamicObject proc : e.getDataEntities()) {
            domainService.resumeProc(proc.getPkValue(), null);
        }
    }
}
