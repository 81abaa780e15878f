// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): kinds of import validators.
package kd.hr.impt.common.enu;

/** Kinds of validator an import plug-in may add. */
public enum ValidatorEnum {
    CUSTOM_VALIDATOR
}
