// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): kinds of confirm box.
package kd.bos.form;

/** Kind of a confirm box. */
public enum ConfirmTypes {
    Default, Save, Delete
}
