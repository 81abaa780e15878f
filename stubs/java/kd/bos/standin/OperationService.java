// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): service run by a custom operation.
package kd.bos.standin;

import java.util.List;

import kd.bos.dataentity.OperateOption;

/**
 * Code of a "custom" operation, named by its "service" in the form metadata. The runtime
 * creates it with its no-argument constructor and passes the option and the pks the operation
 * works on (the bill's pk, or the selected rows of a list).
 */
public interface OperationService {
    void execute(OperateOption option, List<Object> pks);
}
