package kd.opmc.pbs.common.enums;

/**
 * 区域字段属性类型 (values of pbs_areafield proptype). The code of each type is its constant name.
 */
public enum FieldTypeEnum {
    MuliLangText,
    MuliLangGlTextProp,
    LargeTextProp,
    TextAreaProp,
    Text,
    Combo,
    Date,
    Boolean,
    Decimal,
    Basedata,
    MulComboProp,
    DateTimeProp,
    Attachment,
    Long,
    Integer,
    /** Any proptype that names no supported type; callers reject it. */
    Unsupported;

    /**
     * Returns the type whose code is proptype, or Unsupported when none is.
     */
    public static FieldTypeEnum getFieldPropEnum(String proptype) {
        for (FieldTypeEnum value : values()) {
            if (value != Unsupported && value.name().equals(proptype)) {
                return value;
            }
        }
        return Unsupported;
    }
}
