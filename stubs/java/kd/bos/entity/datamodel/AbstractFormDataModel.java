// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): base of form data models.
package kd.bos.entity.datamodel;

/** Base of form models, adding batch row creation, init mode and row counts. */
public abstract class AbstractFormDataModel implements IDataModel {
    /** Appends one row per row of the setter, without change events. */
    public abstract void batchCreateNewEntryRow(String entryKey, TableValueSetter setter);

    /** Starts init mode: value changes fire no events until endInit. */
    public abstract void beginInit();

    public abstract void endInit();

    public abstract int getEntryRowCount(String entryKey);
}
