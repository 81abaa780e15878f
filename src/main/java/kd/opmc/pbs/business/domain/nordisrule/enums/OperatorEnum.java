/*
 * Four comparison operators, each holding the symbol string that getValue returns for it.
 */
package kd.opmc.pbs.business.domain.nordisrule.enums;

/**
 * 比例规则运算符 (values of ratioruleentry opeone/opetwo).
 */
public enum OperatorEnum {
    LT("<"),
    LTEQ("<="),
    GT(">"),
    GTEQ(">=");

    private final String value;

    OperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
