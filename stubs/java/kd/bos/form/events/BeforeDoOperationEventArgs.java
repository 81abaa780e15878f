// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): event before an operation runs.
package kd.bos.form.events;

import java.util.EventObject;

/** Fired before an operation; the source is its FormOperate. Cancel stops the operation. */
public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
