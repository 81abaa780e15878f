/*
 * Pause dialog form: when the btnok operation completes, it copies pausetype and describe from its
 * data entity into a two-entry map. It returns the map to the parent view and closes itself.
 * FlowRuntimeMonitorList reads these same two keys in its close callback and passes them to the
 * pause operation.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.common.constants.WorkFlowRuConstants;

/**
 * @Description 设置暂停类型和备注表单类
 */
public final class PauseFlowEdit extends HRDataBaseEdit implements WorkFlowRuConstants {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // 点击按钮确定，传递数据到父页面，
        if ("btnok".equals(operateKey)) {
            Map<String, String> returnDataMap = Maps.newHashMapWithExpectedSize(2);
            DynamicObject dynamicObject = getModel().getDataEntity();
            returnDataMap.put("pausetype", dynamicObject.getString("pausetype"));
            returnDataMap.put("describe", dynamicObject.getString("describe"));
            this.getView().returnDataToParent(returnDataMap);
            this.getView().close();
        }
    }

}
