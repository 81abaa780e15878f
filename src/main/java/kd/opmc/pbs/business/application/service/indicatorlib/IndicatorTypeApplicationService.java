package kd.opmc.pbs.business.application.service.indicatorlib;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 指标分类应用服务.
 */
public class IndicatorTypeApplicationService {

    /**
     * Loads the indicator type with its applicable-org rows (orgentryentity), or null when the id
     * is null or unknown.
     */
    public DynamicObject queryOrgEntryById(Long id) {
        return new HRBaseServiceHelper("pbs_indicatortype").loadDynamicObject(id);
    }
}
