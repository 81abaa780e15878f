// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): identifies one set of app parameters.
package kd.bos.entity.param;

/** The key of an app's parameters: app id, org id and view type. */
public class AppParam {
    private String appId;
    private Long orgId;
    private String viewType;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    public String getViewType() { return viewType; }
    public void setViewType(String viewType) { this.viewType = viewType; }
}
