// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): data model of a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

/** The data of a form: values of header fields and of entry rows. */
public interface IDataModel extends IEntryOperate {
    void deleteEntryRows(String entryKey, int[] rows);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    int getEntryCurrentRowIndex(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    IDataEntityProperty getProperty(String key);

    /** A header value, or an entry field's value on the entry's current row. */
    Object getValue(String key);

    Object getValue(String key, int row);

    void moveEntryRowsDown(String entryKey, int[] rows);

    void moveEntryRowsUp(String entryKey, int[] rows);

    void setDataChanged(boolean changed);

    /** Sets a value (ids for basedata); a change outside init fires propertyChanged. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);
}
