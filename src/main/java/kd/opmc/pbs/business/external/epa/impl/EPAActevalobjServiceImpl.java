/*
 * Reads evaluated objects from epa_actevalobj through one shared helper. The two interface methods
 * share queryObjs and build one map per object, keyed by object id, so ids matching no row are
 * simply absent. queryObjIndicatorAreaEntry works separately: it finds objects through their
 * indicator entries and returns those entries in the caller's indicator order.
 */
package kd.opmc.pbs.business.external.epa.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;

/**
 * Reads the epa evaluated objects (epa_actevalobj).
 */
public class EPAActevalobjServiceImpl implements IEPAActevalobjService {

    /**
     * Created once per service instance and used by every query here.
     */
    private final HRBaseServiceHelper actEvalObjHelper = new HRBaseServiceHelper("epa_actevalobj");

    @Override
    public Map<Long, Map<String, String>> queryActEvalObjPerffilePersonInfo(List<Long> actEvalObjIds) {
        Map<Long, Map<String, String>> result = new HashMap<>(16);
        for (DynamicObject obj : queryObjs(actEvalObjIds)) {
            Map<String, String> info = new HashMap<>(4);
            info.put("name", obj.getString("name"));
            info.put("empnumber", obj.getString("empnumber"));
            result.put(obj.getLong("id"), info);
        }
        return result;
    }

    @Override
    public Map<Long, Map<String, Object>> getActevaobjPerfFileInfo(List<Long> actEvalObjIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>(16);
        for (DynamicObject obj : queryObjs(actEvalObjIds)) {
            Map<String, Object> info = new HashMap<>(4);
            // nameOf turns an empty company or admin-org reference into "", so the map never holds
            // null for these keys.
            info.put("companyName", nameOf(obj.getDynamicObject("company")));
            info.put("adminOrgName", nameOf(obj.getDynamicObject("adminorg")));
            // The position is read as text, and null becomes "" to keep the same no-null rule.
            String position = obj.getString("position");
            info.put("positionName", position == null ? "" : position);
            result.put(obj.getLong("id"), info);
        }
        return result;
    }

    /**
     * Returns the indicator entries (indicator, indctrname) of the evaluated objects keyed by
     * indicator id, in the order of indicatorIds, for the indicators that are also in
     * scopeIndicatorIds (null: no restriction). The first entry found for an indicator is kept.
     */
    public Map<Long, DynamicObject> queryObjIndicatorAreaEntry(List<Long> indicatorIds, List<Long> scopeIndicatorIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        if (indicatorIds == null || indicatorIds.isEmpty()) {
            return result;
        }
        // The wanted set is the indicator ids limited to the scope; a null scope applies no limit.
        // For example, ids [5,7,9] with scope [7,9,11] give {7,9}.
        Set<Long> wanted = new HashSet<>(indicatorIds);
        if (scopeIndicatorIds != null) {
            wanted.retainAll(scopeIndicatorIds);
        }
        Map<Long, DynamicObject> found = new HashMap<>(16);
        // The filter matches objects with at least one wanted entry, but an object's entry
        // collection may also hold other indicators. That is why each entry is checked again
        // below.
        for (DynamicObject obj : actEvalObjHelper.query("id,indicatorentry",
            new QFilter[] {new QFilter("indicatorentry.indicator", "in", wanted)})) {
            for (DynamicObject entry : obj.getDynamicObjectCollection("indicatorentry")) {
                long indicatorId = entry.getLong("indicator");
                if (wanted.contains(indicatorId)) {
                    // The first matching entry found across the returned objects wins for each
                    // indicator.
                    found.putIfAbsent(indicatorId, entry);
                }
            }
        }
        // Walking indicatorIds keeps the caller's order and skips ids that are out of scope or
        // have no entry. A repeated id appears once, so [9,7,9] with both found yields keys 9 then
        // 7.
        for (Long indicatorId : indicatorIds) {
            DynamicObject entry = found.get(indicatorId);
            if (entry != null) {
                result.putIfAbsent(indicatorId, entry);
            }
        }
        return result;
    }

    private DynamicObject[] queryObjs(List<Long> actEvalObjIds) {
        // Returns early without a query for null or empty ids.
        if (actEvalObjIds == null || actEvalObjIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return actEvalObjHelper.query("id,name,empnumber,company,adminorg,position",
            new QFilter[] {new QFilter("id", "in", actEvalObjIds)});
    }

    private static String nameOf(DynamicObject obj) {
        return obj == null ? "" : obj.getString("name");
    }
}
