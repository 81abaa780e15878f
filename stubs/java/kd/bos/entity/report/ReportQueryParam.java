// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): parameters of one report query.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries custom parameters from the report form plug-in (beforeQuery) to the data plug-in.
 */
public class ReportQueryParam {
    private final Map<String, Object> customParam = new HashMap<>();

    /** The mutable custom parameter map. */
    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
