// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): base of import validators.
package kd.hr.impt.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;

/** A validator the import runs over the bills read; problems go to the import log as row logs. */
public abstract class AbstractValidateHandler {

    /** When this validator runs relative to the host's own checks. */
    public abstract ValidatorOrderEnum setValidatorRole();

    /** Checks the bills and writes a row log for each problem. */
    public abstract void validate(List<ImportBillData> billDataList, ImportLog importLog);
}
