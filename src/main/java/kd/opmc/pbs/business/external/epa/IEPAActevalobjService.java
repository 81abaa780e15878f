package kd.opmc.pbs.business.external.epa;

import java.util.List;
import java.util.Map;

/**
 * Adapter to the 绩效考核 (epa) app: evaluated objects (考核对象) and their performance files.
 */
public interface IEPAActevalobjService {

    /**
     * Maps each existing evaluated object id to its person info: "name" and "empnumber".
     */
    Map<Long, Map<String, String>> queryActEvalObjPerffilePersonInfo(List<Long> actEvalObjIds);

    /**
     * Maps each existing evaluated object id to its performance-file info: "companyName",
     * "adminOrgName" and "positionName" (String values, "" when absent).
     */
    Map<Long, Map<String, Object>> getActevaobjPerfFileInfo(List<Long> actEvalObjIds);
}
