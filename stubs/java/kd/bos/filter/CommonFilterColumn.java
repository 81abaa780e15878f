// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a column of the common filter area.
package kd.bos.filter;

/**
 * A column of the list's common (quick) filter area.
 */
public class CommonFilterColumn extends FilterColumn {
    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }
}
