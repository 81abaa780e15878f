// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): fired per cell of a list or report grid to give its display value.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One cell being packaged: the source is its column (AbstractColumnDesc in lists, ReportColumn
 * in reports); the plug-in may replace the display value or keep the cell out of merging.
 */
public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient DynamicObject rowData;
    private transient Object formatValue;
    private final List<String> noMergeKey = new ArrayList<>();

    public PackageDataEvent(Object column, DynamicObject rowData, Object formatValue) {
        super(column);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    /** Field keys whose cell in this row must not be merged with the row above. */
    public List<String> getNoMergeKey() {
        return noMergeKey;
    }
}
