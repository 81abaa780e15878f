/*
 * Operators a level-conversion score bound may use: strict less-than or less-than-or-equal, stored
 * as their symbol text.
 */
package kd.opmc.pbs.common.enums;

/**
 * 等级转换区间运算符 (values of levelconvertentry scoreminoperation/scoremaxoperation).
 */
public enum ConvertOperateEnum {
    LESS_THAN("<"),
    LESS_THAN_OR_EQUAL("<=");

    private final String operate;

    ConvertOperateEnum(String operate) {
        this.operate = operate;
    }

    public String getOperate() {
        return operate;
    }
}
