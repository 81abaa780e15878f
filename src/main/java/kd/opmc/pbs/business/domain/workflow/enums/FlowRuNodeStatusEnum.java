package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 流程运行节点状态. Codes are the values of the pbs_flowrunode nodestatus combo.
 */
public enum FlowRuNodeStatusEnum {
    NOTSTARTED("10", "未开始", "#999999"),
    PROCESSING("20", "进行中", "#276FF5"),
    FINISHED("30", "已完成", "#1BA854");

    private final String code;
    private final String text;
    private final String colour;

    FlowRuNodeStatusEnum(String code, String text, String colour) {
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
}
