// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): an operation invoked on a form.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/** The operation source of BeforeDoOperationEventArgs / AfterDoOperationEventArgs. */
public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, String operateType, OperateOption option) {
        super(operateKey, operateType, option);
    }
}
