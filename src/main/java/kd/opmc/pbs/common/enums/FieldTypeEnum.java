package kd.opmc.pbs.common.enums;

/**
 * 区域字段属性类型 (values of pbs_areafield proptype). The code of each type is its constant name.
 */
public enum FieldTypeEnum {
    MuliLangText("多语言文本"),
    MuliLangGlTextProp("多语言多行文本"),
    LargeTextProp("大文本"),
    TextAreaProp("多行文本"),
    Text("文本"),
    Combo("下拉列表"),
    Date("日期"),
    Boolean("复选框"),
    Decimal("小数"),
    Basedata("基础资料"),
    MulComboProp("多选下拉列表"),
    DateTimeProp("日期时间"),
    Attachment("附件"),
    Long("长整数"),
    Integer("整数"),
    /** Any proptype that names no supported type; callers reject it. */
    Unsupported("不支持");

    private final String text;

    FieldTypeEnum(String text) {
        this.text = text;
    }

    /** The proptype code, equal to the constant name. */
    public String getCode() {
        return name();
    }

    public String getText() {
        return text;
    }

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
