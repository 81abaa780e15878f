// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): administrator kinds.
package kd.bos.permission.model;

/** Kinds of administrator a user can be (recorded in HostData). */
public enum AdminType {
    Administrator
}
