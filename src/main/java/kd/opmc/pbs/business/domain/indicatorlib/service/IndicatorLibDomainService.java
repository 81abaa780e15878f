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

    /**
     * Returns the enabled default area fields (pbs_areafield isdefault), ordered by index, then id:
     * the rows every new library starts with.
     */
    public DynamicObject[] queryDefaultAreaFields() {
        DynamicObject[] fields = new HRBaseServiceHelper("pbs_areafield").query(
            "id,number,name,proptype,ismustinput,isdefault,enable,index", new QFilter[0]);
        return Arrays.stream(fields)
            .filter(field -> isTrue(field.get("isdefault")) && isTrue(field.get("enable")))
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
        DynamicObject[] libs = new HRBaseServiceHelper("pbs_indicatorlib").query("id,name,enable",
            new QFilter[] {new QFilter("id", "in", libIds)});
        return Arrays.stream(libs).filter(lib -> isTrue(lib.get("enable"))).toArray(DynamicObject[]::new);
    }

    /** A flag stored as a boolean or as "1"/"true". */
    static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }
}
