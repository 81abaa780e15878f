// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): fired before a list creates its columns.
package kd.bos.form.events;

import java.util.List;

import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.IListColumn;

/**
 * Lets list plug-ins adjust the columns the list is about to create.
 */
public class BeforeCreateListColumnsArgs {
    private final List<? extends AbstractColumnDesc> columns;

    public BeforeCreateListColumnsArgs(List<? extends AbstractColumnDesc> columns) {
        this.columns = columns;
    }

    /** The column with the field key, or null. */
    public IListColumn getListColumn(String key) {
        return (IListColumn) columns.stream().filter(c -> c.getKey().equals(key)).findFirst().orElse(null);
    }
}
