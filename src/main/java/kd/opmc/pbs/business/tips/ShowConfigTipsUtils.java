package kd.opmc.pbs.business.tips;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 配置提示工具: shows the tip configured for a field or panel of an entity as the control's tips
 * (the "?" icon next to it).
 */
public final class ShowConfigTipsUtils {

    /** Tips per "entity.controlKey". */
    private static final Map<String, String> TIPS = new HashMap<>(8);

    static {
        TIPS.put("pbs_nordisrule.isenorgrelindlevel", ResManager.loadKDString(
            "开启后，组织绩效结果关联指标等级，按组织的绩效等级控制分布比例。", "ShowConfigTipsUtils_0", "opmc-pbs-business"));
        TIPS.put("pbs_nordisrule.isendeflevelrule", ResManager.loadKDString(
            "开启后，可按分数段或排名占比将考核结果默认转换为绩效等级。", "ShowConfigTipsUtils_1", "opmc-pbs-business"));
        TIPS.put("pbs_nordisrule.nordisrulesetap", ResManager.loadKDString(
            "各等级比例合计需满足100%：比例均为“=”时合计等于100%，否则下限合计不超过100%、上限合计不低于100%。",
            "ShowConfigTipsUtils_2", "opmc-pbs-business"));
    }

    private ShowConfigTipsUtils() {
    }

    /**
     * Sets the tips of control or panel controlOrPanelKey from the tip configured for it on
     * entityNumber; the field's caption (read from dataEntity's type) is the tip title. Keys
     * without a configured tip are left unchanged.
     */
    public static void showPanelOrControlTips(IFormView view, String controlOrPanelKey, String entityNumber,
        DynamicObject dataEntity) {
        String content = TIPS.get(entityNumber + "." + controlOrPanelKey);
        if (content == null) {
            return;
        }
        Map<String, Object> tips = new HashMap<>(4);
        tips.put("content", content);
        IDataEntityProperty property = dataEntity.getDataEntityType().getProperty(controlOrPanelKey);
        if (property != null) {
            tips.put("title", property.getDisplayName().getLocaleValue());
        }
        tips.put("showIcon", Boolean.TRUE);
        Map<String, Object> meta = new HashMap<>(2);
        meta.put("tips", tips);
        view.updateControlMetadata(controlOrPanelKey, meta);
    }
}
