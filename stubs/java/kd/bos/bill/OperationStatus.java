// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): status a form is opened in.
package kd.bos.bill;

/** Status a bill is shown in. */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
