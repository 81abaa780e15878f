// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): result of an admin-org permission lookup.
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

/** Either all orgs are permitted, or the listed org ids are. */
public class AuthorizedOrgResult {
    private Boolean hasAllOrgPerm;
    private List<Long> hasPermOrgs = new ArrayList<>();

    public AuthorizedOrgResult(Boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public AuthorizedOrgResult(Boolean hasAllOrgPerm, List<Long> hasPermOrgs) {
        this(hasAllOrgPerm);
        setHasPermOrgs(hasPermOrgs);
    }

    public boolean isHasAllOrgPerm() { return Boolean.TRUE.equals(hasAllOrgPerm); }
    public void setHasAllOrgPerm(Boolean hasAllOrgPerm) { this.hasAllOrgPerm = hasAllOrgPerm; }
    public List<Long> getHasPermOrgs() { return hasPermOrgs; }
    public void setHasPermOrgs(List<Long> orgs) { this.hasPermOrgs = orgs == null ? new ArrayList<>() : new ArrayList<>(orgs); }
}
