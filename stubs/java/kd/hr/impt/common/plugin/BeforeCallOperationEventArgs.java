// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): objects about to be saved by an import.
package kd.hr.impt.common.plugin;

/** The objects built from the valid rows, just before the save operation; the plug-in may change them. */
public class BeforeCallOperationEventArgs extends ImportEventArgs {
    private final Object[] dynamicObjects;

    public BeforeCallOperationEventArgs(String extParams, Object[] dynamicObjects) {
        super(extParams);
        this.dynamicObjects = dynamicObjects;
    }

    public Object[] getDynamicObjects() { return dynamicObjects; }
}
