// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): buttons of a message box.
package kd.bos.form;

/** Buttons a message box offers. */
public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
