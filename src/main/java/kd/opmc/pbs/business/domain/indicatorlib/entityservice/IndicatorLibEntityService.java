package kd.opmc.pbs.business.domain.indicatorlib.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 指标库实体服务 (pbs_indicatorlib).
 */
public class IndicatorLibEntityService extends HRBaseServiceHelper {

    public IndicatorLibEntityService() {
        super("pbs_indicatorlib");
    }

    /**
     * Whether a library with the id exists.
     */
    public boolean isExists(Long libId) {
        return libId != null && isExists(new QFilter[] {new QFilter("id", "=", libId)});
    }

    /**
     * Returns the field-configuration rows (entryentity) of the library, empty when the id is null
     * or unknown.
     */
    public DynamicObjectCollection getIndicatorLibEntryColl(Long libId) {
        DynamicObject lib = loadSingle(libId);
        return lib == null ? new DynamicObjectCollection() : lib.getDynamicObjectCollection("entryentity");
    }
}
