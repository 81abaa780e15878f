// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): referenced records about to be queried (import).
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** A reference column's records are about to be queried; the filters limit which may be used. */
public class BeforeQueryRefBdEventArgs extends ImportEventArgs {
    private final String fieldId;
    private final String refEntity;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String extParams, String fieldId, String refEntity, QFilter[] filters) {
        super(extParams);
        this.fieldId = fieldId;
        this.refEntity = refEntity;
        this.filters = filters == null ? new QFilter[0] : filters;
    }

    public String getFieldId() { return fieldId; }
    public String getRefEntity() { return refEntity; }
    public QFilter[] getFilters() { return filters; }
    public void setFilters(QFilter[] filters) { this.filters = filters == null ? new QFilter[0] : filters; }

    /** A modifiable list holding the filters. */
    public List<QFilter> arrayToList(QFilter[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }
}
