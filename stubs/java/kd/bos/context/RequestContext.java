// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the context of the current request.
package kd.bos.context;

/**
 * The context of the current request: who is signed in, in which org, account and client. Values
 * are 0 / "" until set; tests and the example set them and call {@link #reset()}.
 */
public class RequestContext {
    private static RequestContext current = new RequestContext();

    private long currUserId;
    private long orgId;
    private String accountId = "";
    private String client = "";
    private String loginIP = "";

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    /** Starts a fresh, empty context. */
    public static void reset() {
        current = new RequestContext();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }
}
