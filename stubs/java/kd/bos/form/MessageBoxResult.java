// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): answer of a message box.
package kd.bos.form;

/** The button a user answered a message box with. */
public enum MessageBoxResult {
    Yes, No, Cancel, None
}
