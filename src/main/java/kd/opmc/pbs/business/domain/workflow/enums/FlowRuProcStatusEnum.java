package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 流程实例运行状态. Codes are the values of the pbs_flowruproc procstatus combo; the colours are
 * the font and background of the status tag on the process detail form.
 */
public enum FlowRuProcStatusEnum {
    NOTACTIVE("10", "未激活", "#999999", "#F2F2F2"),
    RUNNING("20", "执行中", "#276FF5", "#EAF1FE"),
    PAUSED("30", "已暂停", "#FF991C", "#FFF4E8"),
    PENDING("40", "挂起", "#FB2323", "#FEEAEA"),
    FINISHED("50", "已完成", "#1BA854", "#E8F7EE");

    private final String code;
    private final String text;
    private final String colour;
    private final String backColour;

    FlowRuProcStatusEnum(String code, String text, String colour, String backColour) {
        this.code = code;
        this.text = text;
        this.colour = colour;
        this.backColour = backColour;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getColour() {
        return colour;
    }

    public String getBackColour() {
        return backColour;
    }

    /**
     * Returns the status with this code, or null when no status has it.
     */
    public static FlowRuProcStatusEnum getFlowRuProcStatusByCode(String code) {
        for (FlowRuProcStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
