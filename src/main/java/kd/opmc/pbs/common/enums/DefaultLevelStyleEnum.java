package kd.opmc.pbs.common.enums;

/**
 * 默认等级转换方式 (values of pbs_nordisrule defaultlevelstyle).
 */
public enum DefaultLevelStyleEnum {
    /** 根据分数段转等级. */
    SCORE_SEGMENT("1"),
    /** 根据排名转等级. */
    RANKING("2"),
    /** No style chosen (blank or unknown value); callers treat it as "any other style". */
    NONE("");

    private final String style;

    DefaultLevelStyleEnum(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Returns the style with this value, or NONE when the value is blank or unknown.
     */
    public static DefaultLevelStyleEnum getDefaultLevelStyleEnum(String style) {
        for (DefaultLevelStyleEnum value : values()) {
            if (value != NONE && value.style.equals(style)) {
                return value;
            }
        }
        return NONE;
    }
}
