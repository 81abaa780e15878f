// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): referenced records about to be queried (import).
package kd.hr.impt.common.plugin;

import kd.bos.orm.query.QFilter;

/**
 * A reference column's records are about to be queried; the filters limit which may be used. The
 * export event of the same name, plus the ext params of the import.
 */
public class BeforeQueryRefBdEventArgs extends kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs {
    private final String extParams;

    public BeforeQueryRefBdEventArgs(String extParams, String fieldId, String refEntity, QFilter[] filters) {
        super(fieldId, refEntity, filters);
        this.extParams = extParams;
    }

    public String getExtParams() { return extParams; }
}
