package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 流程实例运行状态. Codes are the values of the pbs_flowruproc procstatus combo; the colours are
 * the font and background of the status tag on the process detail form.
 */
public enum FlowRuProcStatusEnum {
    NOTACTIVE("10", "#999999", "#F2F2F2"),
    RUNNING("20", "#276FF5", "#EAF1FE"),
    PAUSED("30", "#FF991C", "#FFF4E8"),
    PENDING("40", "#FB2323", "#FEEAEA"),
    FINISHED("50", "#1BA854", "#E8F7EE");

    private final String code;
    private final String colour;
    private final String backColour;

    FlowRuProcStatusEnum(String code, String colour, String backColour) {
        this.code = code;
        this.colour = colour;
        this.backColour = backColour;
    }

    public String getCode() {
        return code;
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
