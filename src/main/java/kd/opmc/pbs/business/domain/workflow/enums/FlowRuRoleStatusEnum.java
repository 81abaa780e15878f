package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 流程运行角色状态. Codes are the values of the pbs_flowrurole rolestatus combo.
 */
public enum FlowRuRoleStatusEnum {
    NOTSTARTED("10", "未开始", "#999999"),
    PROCESSING("20", "进行中", "#276FF5"),
    FINISHED("30", "已完成", "#1BA854");

    private final String code;
    private final String text;
    private final String colour;

    FlowRuRoleStatusEnum(String code, String text, String colour) {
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
     * Returns the status with this code.
     *
     * @throws IllegalArgumentException when no status has the code
     */
    public static FlowRuRoleStatusEnum getFlowRuRoleStatusByCode(String code) {
        for (FlowRuRoleStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown runtime role status: " + code);
    }
}
