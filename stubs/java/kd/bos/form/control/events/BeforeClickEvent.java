// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): event before a button click.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Fired before a button's click; the source is the control. Cancel stops the click. */
public class BeforeClickEvent extends EventObject {
    private boolean cancel;

    public BeforeClickEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
