// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): event on the opener after a child page closed.
package kd.bos.form.events;

import java.util.EventObject;

/** Tells the opener which action closed and what data the child returned. */
public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
