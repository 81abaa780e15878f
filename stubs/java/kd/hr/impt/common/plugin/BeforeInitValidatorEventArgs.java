// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): validators about to be set up.
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/** The plug-in adds its validators here. */
public class BeforeInitValidatorEventArgs extends ImportEventArgs {
    private final List<Map.Entry<ValidatorEnum, AbstractValidateHandler>> validators = new ArrayList<>();

    public BeforeInitValidatorEventArgs(String extParams) {
        super(extParams);
    }

    /** Adds a validator of the given kind. */
    public void setValidator(ValidatorEnum kind, AbstractValidateHandler validator) {
        validators.add(Map.entry(kind, validator));
    }

    /** The validators added, in order. */
    public List<Map.Entry<ValidatorEnum, AbstractValidateHandler>> getValidators() { return validators; }
}
