package kd.opmc.pbs.business.domain.workflow.constants;

import kd.opmc.pbs.common.utils.EntityMetaDataUtils;

/**
 * 流程运行常量: display texts of the runtime process combos.
 */
public final class FlowRuntimeConstants {
    /** Entity of the runtime process. */
    public static final String FLOW_RU_PROC = "pbs_flowruproc";
    /** refobjtype code of 组织 (organisation) process objects. */
    public static final String REF_OBJ_TYPE_ORG = "10";
    /** refobjtype code of 指标 (indicator) process objects. */
    public static final String REF_OBJ_TYPE_METRIC = "20";

    private FlowRuntimeConstants() {
    }

    /**
     * Caption of process-object type 指标 (refobjtype "20").
     */
    public static String getMetricEnumValue() {
        return EntityMetaDataUtils.getEntityComboItemsMap(FLOW_RU_PROC, "refobjtype").get(REF_OBJ_TYPE_METRIC);
    }

    /**
     * Caption of the other process-object type, 组织 (refobjtype "10").
     */
    public static String getNotMetricEnumValue() {
        return EntityMetaDataUtils.getEntityComboItemsMap(FLOW_RU_PROC, "refobjtype").get(REF_OBJ_TYPE_ORG);
    }
}
