package kd.opmc.pbs.business.application.service.indicatorlib;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 指标库应用服务.
 */
public class IndicatorLibApplicationService {

    /**
     * Loads the library with its applicable-org rows (orgentryentity), or null when the id is null
     * or unknown.
     */
    public DynamicObject queryOrgEntryById(Long id) {
        return new HRBaseServiceHelper("pbs_indicatorlib").loadDynamicObject(id);
    }
}
