// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): an operation of a form.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/** An operation: its key, type (from the form metadata) and option. */
public abstract class AbstractOperate {
    private final String operateKey;
    private final String operateType;
    private final OperateOption option;

    protected AbstractOperate(String operateKey, String operateType, OperateOption option) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperateType() {
        return operateType;
    }

    public OperateOption getOption() {
        return option;
    }
}
