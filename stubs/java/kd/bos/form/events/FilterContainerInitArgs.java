// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): fired when a list's filter panel is built.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

/**
 * The common and scheme filter columns of the list, which plug-ins may adjust.
 */
public class FilterContainerInitArgs {
    private final List<FilterColumn> commonFilterColumns;
    private final List<FilterColumn> schemeFilterColumns;

    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns, List<FilterColumn> schemeFilterColumns) {
        this.commonFilterColumns = commonFilterColumns;
        this.schemeFilterColumns = schemeFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }
}
