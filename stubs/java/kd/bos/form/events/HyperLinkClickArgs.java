// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a hyperlink click on a bill list.
package kd.bos.form.events;

/**
 * Wraps a list hyperlink click; cancelling it stops the host opening the clicked bill.
 */
public class HyperLinkClickArgs {
    private final HyperLinkClickEvent hyperLinkClickEvent;
    private boolean cancel;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
