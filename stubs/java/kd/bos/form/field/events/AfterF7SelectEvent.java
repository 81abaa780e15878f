// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): event after a pick.
package kd.bos.form.field.events;

import java.util.EventObject;

/** Fired after a pick; the source is the BasedataEdit. */
public class AfterF7SelectEvent extends EventObject {
    private final int row;

    public AfterF7SelectEvent(Object source, int row) {
        super(source);
        this.row = row;
    }

    public int getRow() {
        return row;
    }
}
