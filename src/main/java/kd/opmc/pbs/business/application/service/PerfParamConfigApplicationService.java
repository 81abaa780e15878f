package kd.opmc.pbs.business.application.service;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * 绩效应用参数配置应用服务.
 */
public class PerfParamConfigApplicationService {
    /** Number of this app (绩效基础服务). */
    public static final String APP_NUMBER = "pbs";
    /** View type of the app parameters of an organisation. */
    public static final String VIEW_TYPE_ORG = "15";

    /**
     * Builds the key of this app's parameters for the org: the app id registered for app number
     * "pbs", the org and view type "15".
     */
    public AppParam assembleAppInfo(long orgId) {
        AppParam appParam = new AppParam();
        appParam.setAppId(BizAppServiceHelp.getAppIdByAppNumber(APP_NUMBER));
        appParam.setOrgId(orgId);
        appParam.setViewType(VIEW_TYPE_ORG);
        return appParam;
    }
}
