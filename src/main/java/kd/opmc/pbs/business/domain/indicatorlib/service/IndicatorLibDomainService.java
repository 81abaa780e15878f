package kd.opmc.pbs.business.domain.indicatorlib.service;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 指标库领域服务: area fields and libraries.
 */
public class IndicatorLibDomainService {
    /** Value of the enable combo of an enabled record. */
    private static final String ENABLED = "1";

    /**
     * Returns the enabled default area fields (pbs_areafield isdefault), ordered by index, then id:
     * the rows every new library starts with.
     */
    public DynamicObject[] queryDefaultAreaFields() {
        DynamicObject[] fields = new HRBaseServiceHelper("pbs_areafield").query(
            "id,number,name,proptype,ismustinput,index",
            new QFilter[] {new QFilter("isdefault", "=", true).and(new QFilter("enable", "=", ENABLED))});
        return Arrays.stream(fields)
            .sorted(Comparator.comparingInt((DynamicObject field) -> field.getInt("index"))
                .thenComparingLong(field -> field.getLong("id")))
            .toArray(DynamicObject[]::new);
    }

    /**
     * Returns the enabled libraries among the ids, in id order.
     */
    public DynamicObject[] queryEnabledLibsByIds(Set<Long> libIds) {
        if (libIds == null || libIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return new HRBaseServiceHelper("pbs_indicatorlib").query("id,name",
            new QFilter[] {new QFilter("id", "in", libIds).and(new QFilter("enable", "=", ENABLED))});
    }
}
