/*
 * Node status codes, each with the colour used to display it. FlowRuProcDomainService sets
 * PROCESSING on a node it starts that has open tasks. It sets FINISHED once the node's tasks are
 * submitted, or when the node has no work.
 */
package kd.opmc.pbs.business.domain.workflow.enums;

/**
 * 流程运行节点状态. Codes are the values of the pbs_flowrunode nodestatus combo.
 */
public enum FlowRuNodeStatusEnum {
    NOTSTARTED("10", "#999999"),
    PROCESSING("20", "#276FF5"),
    FINISHED("30", "#1BA854");

    private final String code;
    private final String colour;

    FlowRuNodeStatusEnum(String code, String colour) {
        this.code = code;
        this.colour = colour;
    }

    public String getCode() {
        return code;
    }

    public String getColour() {
        return colour;
    }
}
