/*
 * Embeds the "pbs_appconfig" parameter form for the HR root organisation inside this page, then
 * saves its values as system parameters when the "donothing_save" operation runs. When data is
 * created, showAppParamView opens the embedded form and stores its page id in the page cache. It
 * also puts the root organisation into "orgfield". On save, afterDoOperation uses that cached id
 * to find the embedded view. It serialises the view's data to JSON, fills in missing boolean
 * defaults, and writes the result through ParameterWriter. It then clears a cached
 * common-parameter entry when the organisation matches, shows a success notice and records an
 * application log entry.
 */
package kd.opmc.pbs.formplugin.web.paramconfig;

import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IParameterModel;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.utils.LocalCacheUtils;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterWriter;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.permission.model.AdminType;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.opmc.pbs.business.application.service.PerfParamConfigApplicationService;

/**
 *
 * <p>
 * Description: 绩效系统应用参数设置插件
 * </p>
 */
public final class PbsAppParamConfigPlugin extends HRDynamicFormBasePlugin {

    /**
     * 日志记录
     */
    private static final Log LOG = LogFactory.getLog(PbsAppParamConfigPlugin.class);

    /**
     * This runs when the form data is created, so the embedded parameter view exists before any
     * save can look it up.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.showAppParamView();
    }

    /**
     * 显示应用参数设置页面
     */
    private void showAppParamView() {
        ParameterShowParameter showParameter = new ParameterShowParameter();
        showParameter.setFormId("pbs_appconfig");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("paramconfigflex");
        // The same root organisation id is used when showing and when saving, so both read and
        // write the parameters of one organisation.
        long orgId = OrgServiceUtil.getHRRootOrgId();
        // 组装应用参数信息
        final PerfParamConfigApplicationService perfParamConfigApplicationService = new PerfParamConfigApplicationService();
        AppParam appParam = perfParamConfigApplicationService.assembleAppInfo(orgId);

        showParameter.setCustomParam("orgid", orgId);
        showParameter.setCustomParam("paramcloudid", "");

        showParameter.setCustomParam("paramappid", appParam.getAppId());
        showParameter.setCustomParam("viewtype", "15");

        long userId = RequestContext.get().getCurrUserId();
        // Only administrator users get setHasRight(true); for everyone else the flag is left
        // untouched.
        if (PermissionServiceHelper.isAdminUser(userId, AdminType.Administrator)) {
            showParameter.setHasRight(true);
        }
        this.getView().showForm(showParameter);

        // This stores the organisation in the form model, where afterDoOperation later reads it
        // back to fill the log entry's organisation.
        this.getModel().setValue("orgfield", orgId);
        // The page id is kept in the page cache because a later request has no other way to find
        // the embedded view; without it getView(pageId) cannot locate the parameter form.
        this.getPageCache().put("paramviewid", showParameter.getPageId());

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        long orgId = OrgServiceUtil.getHRRootOrgId();
        // Any other operation key is ignored here and gets only the superclass handling.
        if ("donothing_save".equals(operateKey)) {
            String pageId = (String) this.getPageCache().get("paramviewid");
            IFormView parameterView = this.getView().getView(pageId);

            ILogService logService = ServiceFactory.getService(ILogService.class);
            String msg = "";
            // If the embedded view cannot be found, nothing is saved, no notice is shown and no
            // log is written.
            if (parameterView != null) {
                IDataModel parameterModel = parameterView.getService(IDataModel.class);
                DynamicObject dataEntity = parameterModel.getDataEntity();

                DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(
                        dataEntity.getDynamicObjectType());
                binder.setOnlyDbProperty(false);
                // These binder and serializer settings decide which properties appear in the JSON
                // that is later stored.
                DcJsonSerializer jser = new DcJsonSerializer(binder);
                jser.setSerializeComplexProperty(false);
                String jsonString = jser.serializeToString(dataEntity, null);

                // The JSON is turned into a map so that individual keys can be added before it is
                // serialised again.
                Map<String, Object> jsonStringMap = SerializationUtils.fromJsonString(jsonString, Map.class);

                // 找出所有未赋值的布尔属性，补上默认值
                DataEntityPropertyCollection properties = dataEntity.getDynamicObjectType().getProperties();
                Iterator propertyIterator = properties.iterator();
                while (propertyIterator.hasNext()) {
                    IDataEntityProperty p = (IDataEntityProperty) propertyIterator.next();

                    if (p instanceof BooleanProp) {
                        if (((BooleanProp) p).getDefValue() != null) {
                            // 为空时，设定值
                            if (jsonStringMap.get(p.getName()) == null) {
                                if ((Boolean) ((BooleanProp) p).getDefValue()) {
                                    jsonStringMap.put(p.getName(), true);
                                } else {
                                    jsonStringMap.put(p.getName(), false);
                                }

                            }

                        }
                    }
                }
                // The patched map, not the original serialisation, is what gets saved as the
                // parameter value.
                jsonString = SerializationUtils.toJsonString(jsonStringMap);
                IParameterModel model = (IParameterModel) parameterModel;

                // The organisation value is read before it is set again, and the log entry uses
                // this earlier value's id.
                DynamicObject orgfield = (DynamicObject) this.getModel().getValue("orgfield");

                this.getModel().setValue("orgfield", orgId);

                final PerfParamConfigApplicationService perfParamConfigApplicationService = new PerfParamConfigApplicationService();
                // The app info is rebuilt for the root organisation on every save, matching what
                // was used to open the form.
                AppParam appParam = perfParamConfigApplicationService.assembleAppInfo(orgId);
                ParameterWriter.saveSystemParameter(appParam, jsonString);

                // 硬编码，使公共参数生效
                if (null != model.getOrgId() && model.getOrgId().equals(orgId)) {
                    // This removes the local cache entry keyed by account id plus
                    // "_commonparameters", so later reads load the new values. It happens only
                    // when the parameter model's organisation equals the root organisation.
                    LocalCacheUtils.remove(RequestContext.get().getAccountId() + "_commonparameters");
                }
                msg = ResManager.loadKDString("保存成功。", "PbsAppParamConfigPlugin_0", "opmc-pbs-formplugin");
                this.getView().showSuccessNotification(msg);
                // 写日志信息
                AppLogInfo logInfo = buildLogInfo(msg, orgfield.getLong("id"));
                logService.addLog(logInfo);
            }
        }
    }

    /***
     * 构造应用日志
     * 
     * @param msg 操作结果信息
     * @param orgId 应用orgId
     * @return 应用日志信息
     */
    private AppLogInfo buildLogInfo(String msg, Long orgId) {
        // Builds the log entry from the current request context, the form's bound app and entity,
        // the given organisation and the current time.
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        // 获取绑定的应用
        String bizAppNumber = getView().getFormShowParameter().getAppId();
        // The show parameter holds an app number, which is converted to an app id for the log.
        String bizAppid = BizAppServiceHelp.getAppIdByAppNumber(bizAppNumber);
        logInfo.setBizAppID(bizAppid);
        logInfo.setBizObjID(this.getView().getEntityId());
        logInfo.setOrgID(orgId);
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName(ResManager.loadKDString("保存", "PbsAppParamConfigPlugin_1", "opmc-pbs-formplugin"));
        logInfo.setOpDescription(msg);
        return logInfo;
    }
}
