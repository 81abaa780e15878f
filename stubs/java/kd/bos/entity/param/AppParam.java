// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): identifies one set of app parameters.
package kd.bos.entity.param;

/** The key of an app's parameters: app id, org id and view type (plus the optional cloud id). */
public class AppParam {
    private String appId;
    private Long orgId;
    private String viewType;
    private String cloudId;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    public String getViewType() { return viewType; }
    public void setViewType(String viewType) { this.viewType = viewType; }
    public String getCloudId() { return cloudId; }
    public void setCloudId(String cloudId) { this.cloudId = cloudId; }
}
