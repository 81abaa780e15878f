// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): common part of import events.
package kd.hr.impt.common.plugin;

/** Base of the import events: carries the ext params (JSON text) set at the start page. */
public abstract class ImportEventArgs {
    private final String extParams;

    protected ImportEventArgs(String extParams) {
        this.extParams = extParams;
    }

    public String getExtParams() { return extParams; }
}
