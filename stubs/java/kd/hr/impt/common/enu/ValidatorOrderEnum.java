// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): when an import validator runs.
package kd.hr.impt.common.enu;

/** Whether a validator runs before or after the host's own checks (reference resolution). */
public enum ValidatorOrderEnum {
    BEFORE, AFTER
}
