// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): entry row operations of a model.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Entry row operations; a sub-entry works under its parent entry's current row. */
public interface IEntryOperate {
    /** Appends a row, makes it current and returns its index. */
    int createNewEntryRow(String entryKey);

    /** Removes every row of the entry. */
    void deleteEntryData(String entryKey);

    DynamicObjectCollection getEntryEntity(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);
}
