// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): one row selected in a list.
package kd.bos.entity.datamodel;

/**
 * A row a user selected in a list: its primary key, name and main org.
 */
public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String name;
    private final Long mainOrgId;

    public ListSelectedRow(Object primaryKeyValue, String name, Long mainOrgId) {
        this.primaryKeyValue = primaryKeyValue;
        this.name = name;
        this.mainOrgId = mainOrgId;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getName() {
        return name;
    }

    /** The row's main (creating) org id, null when the entity has none. */
    public Long getMainOrgId() {
        return mainOrgId;
    }
}
