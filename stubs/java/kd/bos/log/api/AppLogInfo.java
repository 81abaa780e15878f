// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): one application log entry.
package kd.bos.log.api;

import java.util.Date;

/** An application (operation) log entry, written through ILogService. */
public class AppLogInfo {
    private Long userID;
    private Long orgID;
    private String bizAppID;
    private String bizObjID;
    private String clientIP;
    private String clientType;
    private String opName;
    private String opDescription;
    private Date opTime;

    public Long getUserID() { return userID; }
    public void setUserID(Long userID) { this.userID = userID; }
    public Long getOrgID() { return orgID; }
    public void setOrgID(Long orgID) { this.orgID = orgID; }
    public String getBizAppID() { return bizAppID; }
    public void setBizAppID(String bizAppID) { this.bizAppID = bizAppID; }
    public String getBizObjID() { return bizObjID; }
    public void setBizObjID(String bizObjID) { this.bizObjID = bizObjID; }
    public void setClientIP(String clientIP) { this.clientIP = clientIP; }
    public void setClientType(String clientType) { this.clientType = clientType; }
    public void setOpName(String opName) { this.opName = opName; }
    public void setOpDescription(String opDescription) { this.opDescription = opDescription; }
    public Date getOpTime() { return opTime; }
    public void setOpTime(Date opTime) { this.opTime = opTime; }

    @Override
    public String toString() {
        return "AppLogInfo{user=" + userID + ", org=" + orgID + ", app=" + bizAppID + ", obj=" + bizObjID
                + ", client=" + clientType + "@" + clientIP + ", op=" + opName + ", desc=" + opDescription
                + ", time=" + opTime + "}";
    }
}
