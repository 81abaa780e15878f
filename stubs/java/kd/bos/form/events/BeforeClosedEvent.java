// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): event before a page closes.
package kd.bos.form.events;

import java.util.EventObject;

/** Fired before a page closes; the source is the view. */
public class BeforeClosedEvent extends EventObject {
    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    /** The stand-in never asks to save changes on close, so this and setSkipNoField change nothing. */
    public void setCheckDataChange(boolean checkDataChange) {
    }

    public void setSkipNoField(boolean skipNoField) {
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
