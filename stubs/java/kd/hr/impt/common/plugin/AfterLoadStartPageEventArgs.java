// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): import start page loaded.
package kd.hr.impt.common.plugin;

/** The import start page is open; the plug-in may set the ext params passed to later events. */
public class AfterLoadStartPageEventArgs {
    private final String pageId;
    private String extParams;

    public AfterLoadStartPageEventArgs(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() { return pageId; }
    public String getExtParams() { return extParams; }
    public void setExtParams(String extParams) { this.extParams = extParams; }
}
