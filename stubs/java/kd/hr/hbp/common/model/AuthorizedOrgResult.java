// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): result of an admin-org permission lookup.
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

/** Either all orgs are permitted, or the listed org ids are (the list may be added to). */
public class AuthorizedOrgResult {
    private final boolean hasAllOrgPerm;
    private final List<Long> hasPermOrgs;

    public AuthorizedOrgResult(Boolean hasAllOrgPerm) {
        this(hasAllOrgPerm, List.of());
    }

    public AuthorizedOrgResult(Boolean hasAllOrgPerm, List<Long> hasPermOrgs) {
        this.hasAllOrgPerm = Boolean.TRUE.equals(hasAllOrgPerm);
        this.hasPermOrgs = new ArrayList<>(hasPermOrgs);
    }

    public boolean isHasAllOrgPerm() { return hasAllOrgPerm; }
    public List<Long> getHasPermOrgs() { return hasPermOrgs; }
}
