// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): event before a toolbar item click.
package kd.bos.form.control.events;

/** Fired before a toolbar item's click; cancel stops the click and its operation. */
public class BeforeItemClickEvent extends ItemClickEvent {
    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source, itemKey, operationKey);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
