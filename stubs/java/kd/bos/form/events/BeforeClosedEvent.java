// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): event before a page closes.
package kd.bos.form.events;

import java.util.EventObject;

/** Fired before a page closes; the source is the view. */
public class BeforeClosedEvent extends EventObject {
    private boolean checkDataChange = true;
    private boolean skipNoField;
    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }

    public boolean isSkipNoField() {
        return skipNoField;
    }

    public void setSkipNoField(boolean skipNoField) {
        this.skipNoField = skipNoField;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
