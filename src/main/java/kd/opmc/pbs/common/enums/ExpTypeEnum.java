package kd.opmc.pbs.common.enums;

/**
 * 比例规则公式类型 (values of ratioruleentry exptype).
 */
public enum ExpTypeEnum {
    /** 默认: one operator and value on the upper side, e.g. "< 30". */
    DEFAULT("1"),
    /** 区间: numone/opeone to numtwo/opetwo, e.g. "10 < x <= 30". */
    BETWEEN("2"),
    /** 不限制: 0 to 100. */
    NOT_LIMIT("3");

    private final String value;

    ExpTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the formula type with this value; a blank or unknown value is the default formula.
     */
    public static ExpTypeEnum valueToEnum(String value) {
        for (ExpTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return DEFAULT;
    }
}
