/*
 * Fills the description HTML control with the distribution-rule ratio guidance before the form
 * binds its data. It closes the form when the iknow operation completes. Each text line is loaded
 * through ResManager by resource key, wrapped in the same 16px div and span, and joined in a fixed
 * order.
 */
package kd.opmc.pbs.formplugin.web.nordisrule;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Html;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 分布规则提示信息
 *
 */
public final class NordisRuleTipsPlgin extends AbstractFormPlugin {

	/*
	 * 使用html控件
	 * 各等级“比例规则”的“最大比例”之和应大于或等于100%。<tb/>
	 * 1) A等于30%，B等于40%，C等于20% <tb/>
	 * 2) A等于30%，B大于20%小于30%，C小于30% <tb/>
	 * 等级合计最小比例大于100%（如以下2个场景）<tb/>
	 * 1) A大于30%，B大于70%，C大于10% <tb/>
	 * 2) A等于30%，B大于50%小于60%，C大于30%
	 */
	@Override
	public void beforeBindData(EventObject e) {
		Html html = this.getView().getControl("description");
		StringBuilder desc = new StringBuilder();
		String startDiv = "<div><span style='font-size:16px;'>";
		String endDiv = "</span></div>";
		// Each call passes the default text, a key unique within the opmc-pbs-formplugin project,
		// and that project name. The key and project select the localized string.
		String msg1 = ResManager.loadKDString("各等级“比例规则”的“最大比例”之和应大于或等于100%。", "NordisRuleTipsPlgin_0", "opmc-pbs-formplugin");
		String msg2 = ResManager.loadKDString(" 1) A等于30%，B等于40%，C等于20%", "NordisRuleTipsPlgin_1", "opmc-pbs-formplugin");
		String msg3 = ResManager.loadKDString(" 2) A等于30%，B大于20%小于30%，C小于30%", "NordisRuleTipsPlgin_2", "opmc-pbs-formplugin");
		String msg4 = ResManager.loadKDString(" 等级合计最小比例大于100%（如以下2个场景）", "NordisRuleTipsPlgin_3", "opmc-pbs-formplugin");
		String msg5 = ResManager.loadKDString(" 1) A大于30%，B大于70%，C大于10% ", "NordisRuleTipsPlgin_4", "opmc-pbs-formplugin");
		String msg6 = ResManager.loadKDString(" 2) A等于30%，B大于50%小于60%，C大于30%", "NordisRuleTipsPlgin_5", "opmc-pbs-formplugin");
		// The append order sets the display order: the maximum-ratio rule and its two examples
		// come first, then the minimum-ratio rule and its two examples.
		desc.append(startDiv).append(msg1).append(endDiv);
		desc.append(startDiv).append(msg2).append(endDiv);
		desc.append(startDiv).append(msg3).append(endDiv);
		desc.append(startDiv).append(msg4).append(endDiv);
		desc.append(startDiv).append(msg5).append(endDiv);
		desc.append(startDiv).append(msg6).append(endDiv);
		html.setConent(desc.toString());
	}

	/*
	 * 点击“我知道了”后关闭当前页面
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String key = args.getOperateKey();
		// Only the iknow operation closes the view; every other operation gets just the base
		// handling.
		if (HRStringUtils.equals(key, "iknow")) {
			this.getView().invokeOperation("close");
		}
	}

}
