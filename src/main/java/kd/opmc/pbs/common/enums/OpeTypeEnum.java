package kd.opmc.pbs.common.enums;

/**
 * 比例规则运算符 (values of ratioruleentry opeone/opetwo and of the ratio control's rules).
 */
public enum OpeTypeEnum {
    LESSTHAN("<"),
    LESSTHANOREQUAL("<="),
    EQUAL("="),
    GREATERTHAN(">"),
    GREATERTHANOREQUAL(">=");

    private final String value;

    OpeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the operator written as value, e.g. "<=" gives LESSTHANOREQUAL.
     *
     * @throws IllegalArgumentException when the value is no operator
     */
    public static OpeTypeEnum valueToEnum(String value) {
        for (OpeTypeEnum ope : values()) {
            if (ope.value.equals(value)) {
                return ope;
            }
        }
        throw new IllegalArgumentException("Unknown operator: " + value);
    }
}
