// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a column of the filter scheme area.
package kd.bos.filter;

/**
 * A column of the list's filter scheme area.
 */
public class SchemeFilterColumn extends FilterColumn {
    public SchemeFilterColumn(String fieldName) {
        super(fieldName);
    }
}
