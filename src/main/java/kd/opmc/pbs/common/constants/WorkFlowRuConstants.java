package kd.opmc.pbs.common.constants;

/**
 * Marker for the flow-runtime (流程运行) plug-ins. The plug-ins declare the keys they use
 * themselves, so the interface holds no member.
 */
public interface WorkFlowRuConstants {
}
