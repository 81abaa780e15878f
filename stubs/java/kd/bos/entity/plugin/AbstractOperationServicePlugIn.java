// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the base of an operation service plug-in.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * Code of an operation, named by its "service" in the form metadata. The host creates the plug-in
 * with its no-argument constructor, gives it the operation's option, then calls
 * beginOperationTransaction with the data entities the operation works on.
 */
public abstract class AbstractOperationServicePlugIn {
    private OperateOption option;

    /** The option the operation was invoked with. */
    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** Does the operation's work on e's data entities; by default nothing. */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
