package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 流程运行任务状态. Codes are the values of the pbs_flowrutask taskstatus combo.
 */
public enum FlowRuTaskStatusEnum {
    NOTSTARTED("10", "未开始", "#999999"),
    WAITING("20", "待处理", "#FF991C"),
    PROCESSING("30", "处理中", "#276FF5"),
    SUBMITTED("40", "已提交", "#1BA854"),
    EXPIRED("50", "已失效", "#B2B2B2");

    private final String code;
    private final String text;
    private final String colour;

    FlowRuTaskStatusEnum(String code, String text, String colour) {
        this.code = code;
        this.text = text;
        this.colour = colour;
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

    /**
     * True for 待处理 and 处理中, the statuses of a task that still has work to do.
     */
    public static boolean isOpen(String code) {
        return WAITING.code.equals(code) || PROCESSING.code.equals(code);
    }

    /**
     * Returns the status with this code.
     *
     * @throws IllegalArgumentException when no status has the code
     */
    public static FlowRuTaskStatusEnum getFlowRuTaskStatusByCode(String code) {
        for (FlowRuTaskStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown runtime task status: " + code);
    }
}
