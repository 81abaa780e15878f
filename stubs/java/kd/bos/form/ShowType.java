// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): how a form is shown.
package kd.bos.form;

/** Where a shown form appears. */
public enum ShowType {
    InContainer, MainNewTabPage, Modal, NonModal
}
