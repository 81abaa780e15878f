package kd.opmc.pbs.business.domain.indicatorlib.service;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 指标领域服务 (pbs_indicator).
 */
public class IndicatorDomainService {

    private final HRBaseServiceHelper indicatorHelper = new HRBaseServiceHelper("pbs_indicator");

    /**
     * Returns the distinct ids of the libraries that indicators belong to, limited to permLibIds
     * unless it is null (no restriction).
     */
    public Set<Long> queryReferencedLibIds(Set<Long> permLibIds) {
        Set<Long> libIds = new TreeSet<>();
        if (permLibIds != null && permLibIds.isEmpty()) {
            return libIds;
        }
        QFilter[] filters = permLibIds == null ? new QFilter[0]
            : new QFilter[] {new QFilter("indicatorlib.id", "in", permLibIds)};
        for (DynamicObject indicator : indicatorHelper.query("id,indicatorlib", filters)) {
            DynamicObject lib = indicator.getDynamicObject("indicatorlib");
            if (lib != null && lib.getLong("id") != 0L) {
                libIds.add(lib.getLong("id"));
            }
        }
        return libIds;
    }

    /**
     * Sets the indicator type (pbs_indicatortype) on every listed indicator and saves them; a null
     * type clears it.
     */
    public void batchUpdateIndctrType(List<Long> indicatorIds, Long indicatorTypeId) {
        if (indicatorIds == null || indicatorIds.isEmpty()) {
            return;
        }
        DynamicObject type = indicatorTypeId == null ? null
            : new HRBaseServiceHelper("pbs_indicatortype").loadDynamicObject(indicatorTypeId);
        DynamicObject[] indicators = indicatorHelper.loadDynamicObjectArray(indicatorIds.toArray());
        for (DynamicObject indicator : indicators) {
            indicator.set("indctrtype", type);
        }
        indicatorHelper.save(indicators);
    }
}
