/*
 * Hides the version change comparison button after the list binds its data, so the button stays
 * hidden whenever the list is shown.
 */
package kd.opmc.pbs.formplugin.web.nordisrule;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 分布规则 列表插件
 *
 */
public final class NordisRuleList extends HRDataBaseList {

	private static final String VERSION_CHANGE_COMPARE_BTN = "versionchangecomparebtn";

	@Override
	public void afterBindData(EventObject eventObject) {
		super.afterBindData(eventObject);
		getView().setVisible(Boolean.FALSE, VERSION_CHANGE_COMPARE_BTN);
	}

}
